package com.ixderex.utils;

import java.util.Collection;

/** Null-safe emptiness checks for collections and arrays. */
public class CollectionUtil {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }
}
