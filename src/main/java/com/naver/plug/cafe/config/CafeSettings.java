/*
 * Holds the SDK's runtime configuration. fromContext reads the build phase, host names and sdk_*
 * resources, builds the object through Builder, then assigns mode, the Neoid ids and the
 * per-service config objects from the phase's keys. toBuilder carries only the channel, phase,
 * host, lang and channelId values into a new Builder, so a rebuilt copy starts with mode, ids,
 * configs and lounge at their defaults. getLang and isRestricted combine the language and user
 * channels with channelId, and isRestricted also reads LoginPreferences, so their results follow
 * those setters and the stored login values.
 */
package com.naver.plug.cafe.config;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.request.RequestHelper;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.moot.model.lounge.Lounge;

/**
 * The SDK's settings (GlinkSdk.getConfig()). Fields set through the builder are final, while lang,
 * channelCode, channelId, lounge and hosts can change afterwards.
 */
public class CafeSettings extends BaseModel {
    private static final Logger log = Logger.getLogger(CafeSettings.class.getSimpleName());

    /** GLINK: the Naver cafe (CAFE route, Naver login); PLUG: the global cafe (PLUG route); MOOT: lounges. */
    public enum Mode {
        GLINK, PLUG, MOOT
    }

    public final BuildPhase phase;
    private String channelCode;
    public final ChannelInfo languageChannel;
    public final ChannelInfo userChannel;

    public HostConfig hosts;

    // Read from the SDK's resources by fromContext (the host overrides them); empty by default.
    public Mode mode = Mode.PLUG;
    public String version = "";
    /** The Neoid app and client ids (plug identity), the realtime client types. */
    public String appId = "";
    public String clientId = "";
    /** The Neoid service id and key sent with plug requests. */
    public String serviceId = "";
    public String serviceKey = "";
    public final String glinkClientType = "glink-android";
    public final String plugClientType = "plug-android";
    public NaverConfig naverConfig = new NaverConfig(0, "", "");
    public PlugConfig plugConfig = new PlugConfig(0, "");
    public LikeConfig likeConfig = new LikeConfig("", "");
    public LiveConfig liveConfig = new LiveConfig(0);

    private String lang;
    private int channelId;

    private Lounge lounge;

    /**
     * Copies only the seven builder values; mode, version, ids and the config objects keep their
     * field defaults until fromContext or a caller assigns them.
     */
    private CafeSettings(Builder builder) {
        this.channelCode = builder.channelCode;
        this.phase = builder.phase;
        this.hosts = builder.hosts;
        this.userChannel = builder.userChannel;
        this.languageChannel = builder.languageChannel;
        this.lang = builder.lang;
        this.channelId = builder.channelId;
    }

    /**
     * With null the Builder keeps its defaults (REAL phase, channelId -1, everything else null);
     * with existing settings it copies their builder values, which is the only way lang and
     * channelId reach a new instance, since Builder has no setters for them.
     */
    public static Builder toBuilder(CafeSettings self) {
        return new Builder(self);
    }

    public static class Builder {
        private String channelCode;
        private ChannelInfo userChannel;
        private ChannelInfo languageChannel;
        private HostConfig hosts;
        private BuildPhase phase = BuildPhase.REAL;
        private String lang;
        /**
         * -1 stands for no chosen channel id, the value isRestricted tests for.
         */
        private int channelId = -1;

        private Builder(CafeSettings self) {
            if (self != null) {
                this.channelCode = self.channelCode;
                this.phase = self.phase;
                this.hosts = self.hosts;
                this.userChannel = self.userChannel;
                this.languageChannel = self.languageChannel;
                this.lang = self.lang;
                this.channelId = self.channelId;
            }
        }

        public Builder setPhase(BuildPhase phase) {
            this.phase = phase;
            return this;
        }

        public Builder setUserChannel(ChannelInfo userChannel) {
            this.userChannel = userChannel;
            return this;
        }

        public Builder setHosts(HostConfig hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder setChannelCode(String channelCode) {
            this.channelCode = channelCode;
            return this;
        }

        public CafeSettings build() {
            return new CafeSettings(this);
        }

        public Builder setLanguageChannel(ChannelInfo val) {
            languageChannel = val;
            return this;
        }

    }

    /**
     * Phase stays REAL and both channels get code 0, so hasUserChannel and hasLanguageChannel are
     * false, getLang returns "ko" and isRestricted is false.
     */
    public static CafeSettings createDefault() {
        return CafeSettings.toBuilder(null /*self*/)
                .setUserChannel(new ChannelInfo(0, "", ""))
                .setLanguageChannel(new ChannelInfo(0, "", ""))
                .setHosts(HostConfig.createEmpty())
                .build();
    }

    /**
     * The settings of this SDK build: phase from flavor_name, hosts from the hosts_* strings, mode
     * and ids from the sdk_* resources, keys from the phase.
     */
    public static CafeSettings fromContext(Context context) {
        Resources res = context.getResources();
        BuildPhase phase = BuildPhase.fromContext(context);
        CafeSettings settings = toBuilder(null)
                .setPhase(phase)
                .setHosts(HostConfig.fromResources(res))
                .setUserChannel(new ChannelInfo(0, "", ""))
                .setLanguageChannel(new ChannelInfo(res.getInteger(R.integer.sdk_korean_channel), "", ""))
                .build();
        // The resource is upper-cased with Locale.US so "glink" becomes GLINK even under a locale
        // with a different i casing; a value naming no Mode throws IllegalArgumentException.
        settings.mode = Mode.valueOf(res.getString(R.string.sdk_mode).toUpperCase(java.util.Locale.US));
        settings.version = res.getString(R.string.plug_sdk_version);
        // The plug id and key become appId and clientId, the moot pair becomes serviceId and
        // serviceKey, and plugAppKey is reused below as the consumer key of both PlugConfig and
        // LikeConfig.
        settings.appId = phase.plugAppId;
        settings.clientId = phase.plugAppKey;
        settings.serviceId = phase.mootAppId;
        settings.serviceKey = phase.mootAppKey;
        settings.naverConfig = new NaverConfig(res.getInteger(R.integer.sdk_naver_cafe_id), phase.glinkAppId, phase.glinkAppKey);
        settings.plugConfig = new PlugConfig(res.getInteger(R.integer.sdk_plug_cafe_id), phase.plugAppKey);
        settings.likeConfig = new LikeConfig(res.getString(R.string.sdk_like_service_key), phase.plugAppKey);
        settings.liveConfig = new LiveConfig(res.getInteger(R.integer.sdk_live_category_id));
        return settings;
    }

    public static class NaverConfig {
        public final int cafeId;
        public final String clientId;
        public final String clientSecret;

        public NaverConfig(int cafeId, String clientId, String clientSecret) {
            this.cafeId = cafeId;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

    public static class PlugConfig {
        public final int cafeId;
        public final String consumerKey;

        public PlugConfig(int cafeId, String consumerKey) {
            this.cafeId = cafeId;
            this.consumerKey = consumerKey;
        }
    }

    public static class LikeConfig {
        public final String serviceKey;
        public final String consumerKey;

        public LikeConfig(String serviceKey, String consumerKey) {
            this.serviceKey = serviceKey;
            this.consumerKey = consumerKey;
        }
    }

    public static class LiveConfig {
        public final int categoryId;

        public LiveConfig(int categoryId) {
            this.categoryId = categoryId;
        }
    }

    /** Points the SDK at other hosts (e.g. a local replacement server), replacing the hosts_* ones. */
    public void setHosts(HostConfig hosts) {
        this.hosts = hosts;
    }

    public boolean isMoot() {
        return mode == Mode.MOOT;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so an unset channelCode matches a null argument
     * when the ids agree.
     */
    public boolean isSameChannel(String channelCode, int channelId) {
        return TextUtils.equals(this.channelCode, channelCode) && this.channelId == channelId;
    }

    /** True while the overlay is up, so channel changes are shown in its header. */
    public boolean isOverlayEnabled() {
        return GlinkSdk.isShowing();
    }

    /** The selected lounge's number, -1 when none (the cafe) is selected. */
    public int getLoungeNo() {
        return lounge != null ? (int) lounge.loungeNo : -1;
    }

    public void setLounge(Lounge lounge) {
        this.lounge = lounge;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public Lounge getLounge() {
        return lounge;
    }

    public String getLang() {
        // Without a language channel the language is fixed at "ko". With one, an empty lang is
        // filled from the system language and kept in the field, so later system language changes
        // are not seen until setLang is called.
        if (hasLanguageChannel()) {
            if (TextUtils.isEmpty(lang)) {
                lang = RequestHelper.getSystemLangCode();
            }
            return lang;
        } else {
            return "ko";
        }
    }

    public int getChannelId() {
        return channelId;
    }

    public boolean isRestrictedNow() {
        // Passes the current language as the channelCode argument, so with a user channel, lang
        // "ko" and channelId -1 the result is restricted whatever LoginPreferences holds, while
        // lang "en", channelId -1 and a stored login id of 3 is allowed.
        return isRestricted(getLang(), getChannelId());
    }

    public boolean isAllowed() {
        return !isRestrictedNow();
    }

    /**
     * Restricted only when a user channel exists and either no channel id is set here or in
     * LoginPreferences, or the first argument is "ko" and the given id is -1.
     */
    public boolean isRestricted(String channelCode, int channelId) {
        log.debug("channelCode=" + channelCode, new Object[0]);
        log.debug("user channelId=" + channelId, new Object[0]);
        log.debug("channelId=" + this.channelId, new Object[0]);
        return (hasUserChannel() && this.channelId == -1
                && LoginPreferences.getChannelId() == -1)
                || (hasUserChannel() && "ko".equals(channelCode) && channelId == -1);
    }

    public boolean hasUserChannel() {
        // Code 0 means no channel; fromContext and createDefault both set the user channel to code
        // 0, so isRestricted stays false until a user channel is set through the builder.
        return userChannel != null && userChannel.code != 0;
    }

    public boolean hasLanguageChannel() {
        // fromContext takes this code from sdk_korean_channel, so a resource value of 0 pins
        // getLang to "ko".
        return languageChannel != null && languageChannel.code != 0;
    }

    public static class ChannelInfo {
        public final int code;
        public final String name;
        public final String value;

        public ChannelInfo(int code, String name, String value) {
            this.code = code;
            this.name = name;
            this.value = value;
        }
    }

}
