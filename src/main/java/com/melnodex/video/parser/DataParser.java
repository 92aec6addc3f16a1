package com.melnodex.video.parser;

public interface DataParser<T> {
    /** The cached bytes as a value, or null when they don't parse. */
    T parseEntity(byte[] data);

    /** The server's body as a response, or null when it doesn't parse. */
    Response<T> parseResponse(byte[] body);

    byte[] toBytes(T value);
}
