/*
 * One tab of the media screen: its type, the radio button id that selects it, the fragment it
 * shows, and whether that fragment has been added.
 */
package com.naver.plug.cafe.ui.media.tab;

import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.core.model.BaseModel;

public class MediaTab extends BaseModel {

    public final MediaTabType type;
    public final int tabId;
    public final ErrorViewFragment fragment;
    public boolean attached;

    MediaTab(MediaTabType type, int tabId, ErrorViewFragment fragment) {
        this.type = type;
        this.tabId = tabId;
        this.fragment = fragment;
    }

    public enum MediaTabType {
        PHOTOS,
        VIDEOS,
        NONE;

        /**
         * Constant name plus the enum's class name, used by MediaTabs as the fragment tag.
         */
        public final String label = name() + ":" + getClass().getName();
    }
}
