/*
 * Binds an article's board name, title and action icons into the post's menu row, routing taps to
 * the ArticleFragment or to the system share sheet. The constructor finds the views and applies
 * the SDK theme's compact style to the board name and tint to the translate icon once. bind then
 * sets text, theme colour, visibility and click listeners on each call, and returns at once when
 * the fragment is null.
 */
package com.naver.plug.moot.ui.post.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.moot.ui.article.ArticleFragment;
import com.naver.plug.moot.ui.article.ArticleViewData;

public class PostMenuHolder {
    private final TextView menuName;
    private final TextView subject;
    private final View moreActions;
    private final ImageView translate;
    private final ImageView share;

    public PostMenuHolder(View view) {
        menuName = (TextView) view.findViewById(R.id.menu_name);
        moreActions = view.findViewById(R.id.more_actions);
        subject = (TextView) view.findViewById(R.id.subject);

        translate = (ImageView) view.findViewById(R.id.translate);
        share = (ImageView) view.findViewById(R.id.share);

        GlinkSdk.getTheme().applyCompactStyle(menuName, false);
        GlinkSdk.getTheme().tintImageIcon(translate);
    }

    public void bind(final ArticleFragment fragment, final ArticleViewData article) {
        if (fragment == null) {
            return;
        }

        // The board name is drawn in the theme's primary colour, and tapping it asks the fragment
        // to open that board by its number.
        menuName.setText(article.getBoardName());
        menuName.setTextColor(GlinkSdk.getTheme().primaryColor);
        menuName.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragment.openMenu(article.getBoardNo());
            }
        });

        subject.setText(article.getTitle());

        moreActions.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The tapped view itself is passed on, so the fragment can anchor its menu to it.
                fragment.showMoreMenu(v);
            }
        });

        // The translate icon shows only in plug mode; its activated state mirrors whether the
        // article is currently translated, and a tap delegates to the fragment's updateArticleId.
        translate.setVisibility(GlinkSdk.isPlugMode() ? View.VISIBLE : View.GONE);
        translate.setActivated(article.isTranslated());
        translate.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                fragment.updateArticleId();
            }
        });

        // Share is offered only when the article has a non-empty share URL.
        share.setVisibility(!TextUtils.isEmpty(article.getShareUrl()) ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Builds a plain-text ACTION_SEND carrying the share URL, wraps it in a chooser
                // with no title, and starts it from the fragment's context.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, article.getShareUrl());
                Intent share = Intent.createChooser(sendIntent, null);
                fragment.getContext().startActivity(share);
            }
        });

    }

}
