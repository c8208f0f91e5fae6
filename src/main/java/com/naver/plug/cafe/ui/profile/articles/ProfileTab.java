/*
 * Pairs a tab type with its radio button id and the fragment it shows; ProfileTabs.showTabs sets
 * loaded the first time it adds that fragment.
 */
package com.naver.plug.cafe.ui.profile.articles;

import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.core.model.BaseModel;

public class ProfileTab extends BaseModel {
    public enum TabType {
        WRITE("W"), COMMENT("C"), LIKE("L"), STREAMING("S"), NONE("N");
        public final String key;
        private final String code;

        TabType(String code) {
            // Used as the fragment tag in showTabs, for example WRITE followed by ':' and the
            // enum's class name.
            this.key = this.name() + ":" + getClass().getName();
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** 탭 RadioButton 의 뷰 아이디 */
    public final int tabId;
    public final TabType owner;
    public boolean loaded;
    public final ErrorViewFragment fragment;


    public ProfileTab(TabType owner, int tabId, ErrorViewFragment fragment) {
        this.owner = owner;
        this.tabId = tabId;
        this.fragment = fragment;
    }
}
