package com.naver.plug.cafe.ui.parent.plugfragment.activityresult;

import android.content.Intent;

/**
 * Bus events carrying the host activity's results to the screens that asked for them.
 */
public class ActivityResultEvents {

    public static class ActivityResultEvent {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;
        /**
         * Names the screen that asked, or null when any screen may take the result.
         */
        public final String tag;

        public ActivityResultEvent(int requestCode, int resultCode, Intent data, String tag) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
            this.tag = tag;
        }
    }

    public static class PermissionResultEvent {
        public final int requestCode;
        public final String[] permissions;
        public final int[] grantResults;

        public PermissionResultEvent(int requestCode, String[] permissions, int[] grantResults) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.grantResults = grantResults;
        }
    }
}
