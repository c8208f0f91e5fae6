/*
 * Holds one static flag, written by setEnabled and not read within this class.
 */
package com.naver.plug.cafe.ui.parent.plugfragment.lifecycle;

public class LifecycleFlags {

    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        LifecycleFlags.enabled = enabled;
    }
}
