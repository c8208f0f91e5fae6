/*
 * Adapts a SearchFragments instance to MenuHelper.MenuSelectCallback: create wraps the fragment,
 * and each chosen menu is passed with the fragment to the static SearchFragments.onMenuSelected,
 * so a static handler can serve as the callback.
 */
package com.naver.plug.cafe.ui.articles;

import com.naver.plug.cafe.model.Menu;

final /* synthetic */ class MenuSelectionForwarder implements MenuHelper.MenuSelectCallback
{
    private final /* synthetic */ SearchFragments fragment;
    
    private /* synthetic */ MenuSelectionForwarder(final SearchFragments searchFragments) {
        this.fragment = searchFragments;
    }
    
    public static MenuHelper.MenuSelectCallback create(final SearchFragments searchFragments) {
        return new MenuSelectionForwarder(searchFragments);
    }
    
    @Override
    public void onMenuSelected(final Menu menu) {
        SearchFragments.onMenuSelected(this.fragment, menu);
    }
}
