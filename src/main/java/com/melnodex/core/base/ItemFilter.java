package com.melnodex.core.base;

public interface ItemFilter<T> {
    boolean accept(T item);
}
