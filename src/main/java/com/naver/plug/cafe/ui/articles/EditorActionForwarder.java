/*
 * Adapts a SearchFragments instance to TextView.OnEditorActionListener. Each editor action passes
 * the fragment, the view, the action id and the key event to SearchFragments.onEditorAction, and
 * its boolean result, which tells the TextView whether the action was consumed, is returned
 * unchanged.
 */
package com.naver.plug.cafe.ui.articles;

import android.view.KeyEvent;
import android.widget.TextView;

final /* synthetic */ class EditorActionForwarder implements TextView.OnEditorActionListener
{
    private final /* synthetic */ SearchFragments fragment;
    
    private /* synthetic */ EditorActionForwarder(final SearchFragments searchFragments) {
        this.fragment = searchFragments;
    }
    
    public static TextView.OnEditorActionListener create(final SearchFragments searchFragments) {
        return new EditorActionForwarder(searchFragments);
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        return SearchFragments.onEditorAction(this.fragment, textView, actionId, keyEvent);
    }
}
