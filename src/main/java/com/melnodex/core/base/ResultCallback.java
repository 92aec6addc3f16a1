package com.melnodex.core.base;

public interface ResultCallback<T> {
    T onResult(T first, T second);
}
