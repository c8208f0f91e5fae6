/*
 * Adapts a SearchFragments instance to View.OnClickListener: create wraps the fragment, and each
 * click passes the fragment and the clicked view to the static SearchFragments.onMenuClick, so a
 * static handler can serve as a listener.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

final /* synthetic */ class ArticleSecondClickForwarder implements View.OnClickListener
{
    private final /* synthetic */ SearchFragments fragment;
    
    private /* synthetic */ ArticleSecondClickForwarder(final SearchFragments searchFragments) {
        this.fragment = searchFragments;
    }
    
    public static View.OnClickListener create(final SearchFragments searchFragments) {
        return new ArticleSecondClickForwarder(searchFragments);
    }
    
    @Override
    public void onClick(final View view) {
        SearchFragments.onMenuClick(this.fragment, view);
    }
}
