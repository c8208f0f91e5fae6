/*
 * Wraps a SortClickListener and a TextView in a Runnable. Running it calls
 * SortClickListener.selectAccuracySort with both, so the accuracy-sort selection can be handed to
 * anything that takes a Runnable and run at that point.
 */
package com.naver.plug.cafe.ui.articles;

import android.widget.TextView;

final /* synthetic */ class TextViewClearRunnable implements Runnable
{
    private final /* synthetic */ SortClickListener sortClickListener;
    private final /* synthetic */ TextView textView;
    
    private /* synthetic */ TextViewClearRunnable(final SortClickListener sortClickListener, final TextView textView) {
        this.sortClickListener = sortClickListener;
        this.textView = textView;
    }
    
    public static Runnable create(final SortClickListener sortClickListener, final TextView textView) {
        return new TextViewClearRunnable(sortClickListener, textView);
    }
    
    @Override
    public void run() {
        SortClickListener.selectAccuracySort(this.sortClickListener, this.textView);
    }
}
