/*
 * Deletes the post shown by an ArticleFragment once the user confirms the dialog. On success it
 * closes the top child tab and reports the deletion; on failure it shows the write-permission
 * error.
 */
package com.naver.plug.moot.ui.article;

import android.content.DialogInterface;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.moot.api.request.MootApi;

class ArticleDeleteListener extends AlertDialogFragment.DialogListener {
  final ArticleFragment fragment;

  ArticleDeleteListener(ArticleFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onPositive(DialogInterface dialogInterface, int i) {
    // Reads the post number from the loaded article, so fragment.article must be set before the
    // dialog is confirmed.
    MootApi.deletePost(GlinkSdk.getConfig().getLoungeNo(), fragment.menuId, fragment.article.data.getPostNo(),
      response -> {
        SdkNavigator.closeLastChildTab();
        fragment.report(new ArticleActions.ArticleDeletedEvent(fragment.articleId));
      },
      error -> fragment.showWritePermissionError());
  }
}
