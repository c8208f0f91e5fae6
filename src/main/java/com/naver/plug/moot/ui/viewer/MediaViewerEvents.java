package com.naver.plug.moot.ui.viewer;

/**
 * What the media viewer pages tell the viewer.
 */
public class MediaViewerEvents {

    /**
     * Where the viewer was opened from; a banner video closes the viewer when it ends.
     */
    public enum ViewType {
        ARTICLE, PROFILE, BANNER
    }

    /**
     * Closes the viewer.
     */
    public static class CloseEvent {
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the viewer's top bar; -1 toggles it.
     */
    public static class VisibilityEvent {
        public final int visibility;

        public VisibilityEvent(int visibility) {
            this.visibility = visibility;
        }
    }
}
