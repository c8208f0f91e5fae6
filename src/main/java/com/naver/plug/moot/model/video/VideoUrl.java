/*
 * Describes how one video can be played. videos holds a list of Info entries, and each entry pairs
 * a source with its encoding option and a default flag. The encoding option holds a rendition name
 * and whether its encoding is complete. The fields can only be read through getters, so callers
 * walk getVideos, then getList, then each Info.
 */
package com.naver.plug.moot.model.video;

import com.naver.plug.core.api.Response;

import java.util.List;

/**
 * Play information of one video: the encoded renditions and their sources.
 */
public class VideoUrl extends Response {
    /**
     * Read through getVideos; it is null if it was never filled.
     */
    private Video videos;

    public Video getVideos() {
        return videos;
    }

    public static class Video {
        private List<Info> list;

        public List<Info> getList() {
            return list;
        }

        public static class Info {
            private EncodingOption encodingOption;
            private String source;
            /**
             * Marks one rendition among the list; callers can use it to choose which source to
             * play.
             */
            private boolean isDefault;

            public EncodingOption getEncodingOption() {
                return encodingOption;
            }

            public String getSource() {
                return source;
            }

            public boolean isDefault() {
                return isDefault;
            }
        }

        public static class EncodingOption {
            private String name;
            /**
             * Tells whether this rendition's encoding has finished.
             */
            private boolean isEncodingComplete;

            public String getName() {
                return name;
            }

            public boolean isEncodingComplete() {
                return isEncodingComplete;
            }
        }
    }
}
