/*
 * Fills a popular-article row with its subject and writer nickname, and sets the right margin of
 * the row's layout.
 */
package com.naver.plug.cafe.ui.board.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.articles.BoardListAdapter;
import com.naver.plug.cafe.util.DisplayUtil;

public class PopularItemHolder {
    private final TextView titleView;
    private final TextView nickView;
    private final ViewGroup layout;

    public PopularItemHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.popular_title_text);
        nickView = (TextView) view.findViewById(R.id.popular_nick_name);
        layout = (ViewGroup) view.findViewById(R.id.popular_layout);
    }

    public void bind(Context context, BoardListAdapter.ListEntry entry, boolean isLast, boolean hasMore) {
        titleView.setText(entry.article.subject);
        nickView.setText(entry.article.writerNickname);
        // The margin is 16dp only for the list's final entry when no footer follows (isLast true,
        // hasMore false), and 0dp otherwise. Example: 2 articles give the entries header, a, b; b
        // is last and hasMore is false, so b gets 16dp.
        if (!isLast || hasMore) {
            ((RelativeLayout.LayoutParams) layout.getLayoutParams()).rightMargin = DisplayUtil.dpToPx(0.0f);
        } else {
            ((RelativeLayout.LayoutParams) layout.getLayoutParams()).rightMargin = DisplayUtil.dpToPx(16.0f);
        }
    }
}
