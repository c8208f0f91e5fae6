/*
 * Binds a pinned notice row: a fixed background, the pin label, the date and the subject, plus two
 * click actions. Closing posts an ArticleDeletedEvent for the article and stores it as hidden in
 * CafePrefs; tapping the row opens the article.
 */
package com.naver.plug.cafe.ui.board.item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.event.EventBus;

public class NoticeItemHolder {
    private final View root;
    private final TextView typeView;
    private final TextView dateView;
    private final TextView subjectView;
    private final View closeButton;

    public NoticeItemHolder(View view) {
        this.root = view;
        typeView = (TextView) view.findViewById(R.id.notice_type);
        dateView = (TextView) view.findViewById(R.id.notice_date);
        subjectView = (TextView) view.findViewById(R.id.notice_subject);
        closeButton = view.findViewById(R.id.header_notice_close);
    }

    public void bind(final Context context, final Article article) {
        this.root.setBackgroundColor(Color.parseColor("#f8f8f8"));
        typeView.setText(context.getResources().getString(R.string.pin_to_top));
        dateView.setText(article.getFormattedWriteDate());
        subjectView.setText(article.subject);
        // Listeners are replaced on every bind, so a reused row acts on the article it now shows;
        // clicks arrive through SafeClickListener's onSafeClick.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The notice's articleId goes into both the event and the hidden-notice store.
                EventBus.post(new ArticleActions.ArticleDeletedEvent(article.articleId));
                CafePrefs.hideNotice(context, article.articleId);
            }
        });
        this.root.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openArticle(article.articleId);
            }
        });
    }
}
