/*
 * Defines the three build phases, each carrying an app id and key for the Glink, Plug and Moot
 * services. The phase for the running app is picked by matching the flavor_name string resource
 * against the constant names, ignoring case.
 */
package com.naver.plug.cafe.config;

import android.content.Context;

import com.naver.glink.android.sdk.R;

public enum BuildPhase {

    DEV(
            // Glink
            "YOUR_DEV_GLINK_APP_ID",
            "YOUR_DEV_GLINK_APP_KEY",
            // Plug
            "YOUR_DEV_PLUG_APP_ID",
            "YOUR_DEV_PLUG_APP_KEY",
            // Moot
            "YOUR_DEV_GLINK_APP_ID", "YOUR_DEV_GLINK_APP_KEY"),

    STAGE(
            // Glink
            "YOUR_STAGE_GLINK_APP_ID",
            "YOUR_STAGE_GLINK_APP_KEY",
            // Plug
            "YOUR_STAGE_PLUG_APP_ID",
            "YOUR_STAGE_PLUG_APP_KEY",
            // Moot
            "YOUR_STAGE_MOOT_APP_ID", "YOUR_STAGE_MOOT_APP_KEY"),

    /**
     * REAL copies all six strings from STAGE through the copying constructor, so STAGE must stay
     * declared above REAL to be already built when it is read here.
     */
    REAL(STAGE);

    public final String glinkAppId;
    public final String glinkAppKey;

    public final String plugAppId;
    public final String plugAppKey;

    public final String mootAppId;
    public final String mootAppKey;

    BuildPhase(BuildPhase phase) {
        this(phase.glinkAppId, phase.glinkAppKey,
                phase.plugAppId, phase.plugAppKey,
                phase.mootAppId, phase.mootAppKey);
    }

    BuildPhase(String glinkAppId, String glinkAppKey,
            String plugAppId, String plugAppKey,
            String mootAppId, String mootAppKey) {
        this.glinkAppId = glinkAppId;
        this.glinkAppKey = glinkAppKey;
        this.plugAppId = plugAppId;
        this.plugAppKey = plugAppKey;
        this.mootAppId = mootAppId;
        this.mootAppKey = mootAppKey;
    }

    /**
     * 현재 런타임에 로딩된 BuildVariant(=Product Flavor) XML값에 매칭되는 값을 반환.
     * 
     * @param context Android Context
     * @return 현재 설정된 productFlavor에 따른 값
     */
    public static BuildPhase fromContext(Context context) {
        return findByName(context.getString(R.string.flavor_name));
    }

    private static BuildPhase findByName(String name) {
        for (BuildPhase phase : values()) {
            if (phase.name().equalsIgnoreCase(name)) {
                return phase;
            }
        }
        // A flavor_name that matches no constant ends here rather than falling back to a default
        // phase, while "stage" or "Stage" both match STAGE.
        throw new IllegalArgumentException(name + "에 해당하는 BuildPhase를 찾지 못했습니다.");
    }

}
