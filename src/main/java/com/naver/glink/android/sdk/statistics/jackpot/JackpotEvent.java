/*
 * Names the log events as two enums implementing one interface. Each constant's code is its own
 * name lowercased, and its type comes from the enum it sits in, so adding a constant adds an event
 * with no further mapping.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/**
 * The events sent to the log host: screens entered and items clicked.
 */
public interface JackpotEvent {
    /** "scene_enter" or "click". */
    String getType();

    /** The event's code, e.g. "article_list_all". */
    String getCode();

    enum SCENE_ENTER implements JackpotEvent {
        ARTICLE_DETAIL, ARTICLE_LIST_ALL, ARTICLE_LIST_EVENT, ARTICLE_LIST_NOTICE, ARTICLE_LIST_TIP,
        HOME_LAND_TYPE1, HOME_LAND_TYPE2, HOME_PORTRAIT_TYPE1, HOME_PORTRAIT_TYPE2, HOME_PORTRAIT_TYPE3,
        MEDIA_IMAGE_LIST, MEDIA_VIDEO_LIST, PROFILE_LOGIN, PROFILE_USER,
        STREAMING_DETAIL_ONAIR, STREAMING_DETAIL_VOD, STREAMING_LIST;

        @Override
        public String getType() {
            return "scene_enter";
        }

        @Override
        public String getCode() {
            // Locale.US keeps the lowercasing independent of the device locale, so HOME_LAND_TYPE1
            // always gives "home_land_type1".
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    enum CLICK implements JackpotEvent {
        ARTICLE_LIST_ALL_POST, ARTICLE_LIST_EVENT_POST, ARTICLE_LIST_NOTICE_POST, ARTICLE_LIST_TIP_POST,
        MEDIA_IMAGE_LIST_POST, MEDIA_VIDEO_LIST_POST, STREAMING_LIST_LIVE_START;

        @Override
        public String getType() {
            return "click";
        }

        @Override
        public String getCode() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }
}
