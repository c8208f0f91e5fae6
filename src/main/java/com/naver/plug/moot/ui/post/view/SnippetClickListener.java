/*
 * Click handler that forwards a tapped link snippet to a SnippetHolder.SnippetClickCallback.
 * Instances come only from create, and a null callback is allowed: clicks then do nothing.
 */
package com.naver.plug.moot.ui.post.view;

import android.view.View;

import com.naver.plug.moot.model.Post.Post;

final class SnippetClickListener implements View.OnClickListener {

    private final SnippetHolder.SnippetClickCallback listener;
    private final Post.Content.Snippet snippet;

    private SnippetClickListener(SnippetHolder.SnippetClickCallback listener, Post.Content.Snippet snippet) {
        this.listener = listener;
        this.snippet = snippet;
    }

    public static View.OnClickListener create(SnippetHolder.SnippetClickCallback listener, Post.Content.Snippet snippet) {
        return new SnippetClickListener(listener, snippet);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onSnippetClick(snippet);
        }
    }
}
