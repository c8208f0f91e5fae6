/*
 * Boolean callback that passes a like result to ArticleFragment.setLiked for the fragment captured
 * at creation.
 */
package com.naver.plug.moot.ui.article;

import com.naver.plug.cafe.util.CallbackUtil;

/**
 * Holds the fragment strongly until the callback is released.
 */
final class LikeStateListener implements CallbackUtil.BooleanCallback {
    private final ArticleFragment fragment;

    private LikeStateListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    public static CallbackUtil.BooleanCallback create(ArticleFragment fragment) {
        return new LikeStateListener(fragment);
    }

    @Override
    public void onResult(boolean liked) {
        ArticleFragment.setLiked(this.fragment, liked);
    }
}
