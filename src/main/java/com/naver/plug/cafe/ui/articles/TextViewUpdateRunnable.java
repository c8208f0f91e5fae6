/*
 * Wraps a SortClickListener and a TextView in a Runnable. Running it calls
 * SortClickListener.selectNewestSort with both, so the newest-first sort selection can be handed
 * to anything that takes a Runnable and run at that point.
 */
package com.naver.plug.cafe.ui.articles;

import android.widget.TextView;

final /* synthetic */ class TextViewUpdateRunnable implements Runnable
{
    private final /* synthetic */ SortClickListener sortClickListener;
    private final /* synthetic */ TextView textView;
    
    private /* synthetic */ TextViewUpdateRunnable(final SortClickListener sortClickListener, final TextView textView) {
        this.sortClickListener = sortClickListener;
        this.textView = textView;
    }
    
    public static Runnable create(final SortClickListener sortClickListener, final TextView textView) {
        return new TextViewUpdateRunnable(sortClickListener, textView);
    }
    
    @Override
    public void run() {
        SortClickListener.selectNewestSort(this.sortClickListener, this.textView);
    }
}
