package com.melnodex.video.parser;

public class Response<T> {
    public T data;
    public int code = 200;
    public String sign;
}
