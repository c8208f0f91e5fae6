/*
 * Binds the article title row: menu name, subject, overflow menu, translate toggle and share
 * button. The constructor finds the views and applies the SDK theme's compact style and icon tint
 * once. bind sets text and listeners from ArticleViewData and takes the subject from whichever
 * version that object currently shows.
 */
package com.naver.plug.cafe.ui.article.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.article.ArticleViewData;
import com.naver.plug.cafe.util.SafeClickListener;

public class ArticleSubjectHolder {

    private final TextView menuNameView;
    private final View moreActions;
    private final TextView subjectView;
    private final ImageView translateView;
    private final ImageView shareView;

    public ArticleSubjectHolder(View view) {
        menuNameView = (TextView) view.findViewById(R.id.menu_name);
        moreActions = view.findViewById(R.id.more_actions);
        subjectView = (TextView) view.findViewById(R.id.subject);
        translateView = (ImageView) view.findViewById(R.id.translate);
        shareView = (ImageView) view.findViewById(R.id.share);
        GlinkSdk.getTheme().applyCompactStyle(menuNameView, false);
        GlinkSdk.getTheme().tintImageIcon(translateView);
    }

    public void bind(final ArticleFragment fragment, final ArticleViewData data) {
        // Without a fragment the row is left unbound, since every click target and the share
        // context come from it.
        if (fragment == null) return;

        menuNameView.setText(data.getMenuName());
        menuNameView.setTextColor(GlinkSdk.getTheme().primaryColor);
        menuNameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.openProfileById(data.getMenuId());
            }
        });

        // getSubject follows isDraft, so after switchView the title matches the items shown below
        // it.
        subjectView.setText(data.getSubject());

        moreActions.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.showArticleMenu(view);
            }
        });

        // The translate icon appears only in plug mode; its activated state marks that the draft
        // version is showing.
        translateView.setVisibility(GlinkSdk.isPlugMode() ? View.VISIBLE : View.GONE);
        translateView.setActivated(data.isDraft());
        translateView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                fragment.refreshComments();
            }
        });


        // Sharing needs a link, so the button is hidden when the URL is null or empty.
        shareView.setVisibility(TextUtils.isEmpty(data.getLinkUrl()) ? View.GONE : View.VISIBLE);
        shareView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Plain-text send intent carrying the link, wrapped in a system chooser with no
                // title and started from the fragment's context.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, data.getLinkUrl());
                Intent chooser = Intent.createChooser(intent, null);
                fragment.getContext().startActivity(chooser);
            }
        });

    }

}
