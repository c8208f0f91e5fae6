package com.naver.plug.cafe.ui.state;

import com.naver.plug.cafe.ui.parent.plugfragment.helper.PlugFragmentHelper;

/**
 * UI state changes around activities the SDK opens outside the host's task.
 */
public class UiStateHelper {

    public static void onExternalActivityStart() {
        PlugFragmentHelper.setOpeningExternalActivity(true);
    }
}
