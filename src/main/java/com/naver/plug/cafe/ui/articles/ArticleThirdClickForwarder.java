/*
 * Adapts a SearchFragments instance to View.OnClickListener: create wraps the fragment, and each
 * click passes the fragment and the clicked view to the static SearchFragments.onClearClick, so a
 * static handler can serve as a listener.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.View;

final /* synthetic */ class ArticleThirdClickForwarder implements View.OnClickListener
{
    private final /* synthetic */ SearchFragments fragment;
    
    private /* synthetic */ ArticleThirdClickForwarder(final SearchFragments searchFragments) {
        this.fragment = searchFragments;
    }
    
    public static View.OnClickListener create(final SearchFragments searchFragments) {
        return new ArticleThirdClickForwarder(searchFragments);
    }
    
    @Override
    public void onClick(final View view) {
        SearchFragments.onClearClick(this.fragment, view);
    }
}
