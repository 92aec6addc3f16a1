package com.melnodex.device;

import com.melnodex.core.base.ItemFilter;

import java.util.List;

public class ListUtils {

    /** Index of the first item the filter accepts, or -1. */
    public static <T> int indexOf(List<T> list, ItemFilter<T> filter) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (filter.accept(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
