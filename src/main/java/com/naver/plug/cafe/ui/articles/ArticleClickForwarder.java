/*
 * Adapts a SearchFragments instance to View.OnClickListener: create wraps the fragment, and each
 * click passes the fragment and the clicked view to the static SearchFragments.onSearchClick.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

final /* synthetic */ class ArticleClickForwarder implements View.OnClickListener
{
    private final /* synthetic */ SearchFragments fragment;
    
    private /* synthetic */ ArticleClickForwarder(final SearchFragments searchFragments) {
        this.fragment = searchFragments;
    }
    
    public static View.OnClickListener create(final SearchFragments searchFragments) {
        return new ArticleClickForwarder(searchFragments);
    }
    
    @Override
    public void onClick(final View view) {
        SearchFragments.onSearchClick(this.fragment, view);
    }
}
