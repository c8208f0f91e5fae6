package com.naver.plug.cafe.config;

import android.text.TextUtils;

import com.naver.plug.cafe.state.CafeState;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.request.RequestHelper;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.moot.model.lounge.Lounge;

/**
 * Fields set through the builder are final, while lang, channelId and lounge can change
 * afterwards.
 */
public class CafeSettings extends BaseModel {
    private static final Logger log = Logger.getLogger(CafeSettings.class.getSimpleName());

    public final BuildPhase phase;
    public final String channelCode;
    public final ChannelInfo languageChannel;
    public final ChannelInfo userChannel;

    public final HostConfig hosts;

    private String lang;
    private int channelId;

    private Lounge lounge;

    /**
     * Lounge is not carried by the builder, so a copy made through toBuilder starts with lounge
     * null.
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
     * Passing null gives a builder with the defaults: REAL phase and channelId -1.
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
         * -1 means no channel has been chosen, and isRestricted checks for it.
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
     * Both channels have code 0, so neither counts as present. getLang then returns "ko" and
     * isRestricted is false.
     */
    public static CafeSettings createDefault() {
        return CafeSettings.toBuilder(null /*self*/)
                .setUserChannel(new ChannelInfo(0, "", ""))
                .setLanguageChannel(new ChannelInfo(0, "", ""))
                .setHosts(HostConfig.createEmpty())
                .build();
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

    /**
     * Without a language channel the result is always "ko". With one, an empty lang is filled from
     * the system language once and kept.
     */
    public String getLang() {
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
        // The current language is passed as the first argument, so the "ko" check compares the
        // language.
        return isRestricted(getLang(), getChannelId());
    }

    public boolean isAllowed() {
        return !isRestrictedNow();
    }

    /**
     * Restricted only when a user channel exists and either no channel id is set here or in
     * CafeState, or the first argument is "ko" and the given id is -1.
     */
    public boolean isRestricted(String channelCode, int channelId) {
        log.debug("channelCode=" + channelCode, new Object[0]);
        log.debug("user channelId=" + channelId, new Object[0]);
        log.debug("channelId=" + this.channelId, new Object[0]);
        return (hasUserChannel() && this.channelId == -1
                && CafeState.getChannelId() == -1)
                || (hasUserChannel() && "ko".equals(channelCode) && channelId == -1);
    }

    public boolean hasUserChannel() {
        // Code 0 counts as no channel, and so does null.
        return userChannel != null && userChannel.code != 0;
    }

    public boolean hasLanguageChannel() {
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
