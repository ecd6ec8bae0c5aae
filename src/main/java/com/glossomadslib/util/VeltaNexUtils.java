/*
 * Null-tolerant emptiness checks: a null or empty collection counts as empty, and a null or
 * whitespace-only string such as "  " counts as trim-empty.
 */
package com.glossomadslib.util;

import java.util.Collection;

public class VeltaNexUtils {

    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isTrimEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isTrimNotEmpty(String value) {
        return !isTrimEmpty(value);
    }
}
