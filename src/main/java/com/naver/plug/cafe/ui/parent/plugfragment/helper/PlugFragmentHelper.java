package com.naver.plug.cafe.ui.parent.plugfragment.helper;

/**
 * Remembers that the SDK itself opened an activity outside the host's task (the sign-in screen),
 * so the host's pause that follows is not the user leaving the game.
 */
public class PlugFragmentHelper {

    private static boolean openingExternalActivity;

    public static void setOpeningExternalActivity(boolean opening) {
        openingExternalActivity = opening;
    }

    public static boolean isOpeningExternalActivity() {
        return openingExternalActivity;
    }
}
