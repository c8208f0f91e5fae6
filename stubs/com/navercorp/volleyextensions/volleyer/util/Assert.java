/*
 * Stand-in for the volley extensions library (not taken from a registry): a small working
 * replacement written from its callers. Argument checks.
 */
package com.navercorp.volleyextensions.volleyer.util;

public final class Assert {
    private Assert() {
    }

    public static void notNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }
}
