package com.naver.plug;

import com.naver.glink.android.sdk.R;

/**
 * Art the SDK ships for its own screens.
 */
public class PlugResources {

    /**
     * The plug logo shown as copyright on the cafe info and profile screens.
     */
    public static final int cafeLogo = R.drawable.plug_logo;
}
