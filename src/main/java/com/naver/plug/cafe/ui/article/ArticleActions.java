/*
 * Static entry points for the article screen's actions: starting a new post in a board, reopening
 * a post in the writer, and deleting a post. Opening the writer goes through SdkNavigator with a
 * WritingArticle built from either a menu id or an article id. Deletion runs as two passes of the
 * same method. The first pass shows a confirmation dialog whose positive button re-enters with
 * confirmed set. The second pass calls the delete API and, on success, closes the last child tab
 * and reports an ArticleDeletedEvent through the given fragment.
 */
package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.DialogInterface;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.model.BaseModel;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.RequestListener;

public class ArticleActions {
    public static void openWriter(Context context, int menuId) {
        // Without a connection the writer is never opened; the user only gets a message dialog.
        if (!NetworkUtils.isConnected(context)) {
            AlertDialogFragment.newMessageBuilder(context,
                    context.getString(R.string.internet_not_connected_error)).show();
            return;
        }

        // For a new post the menu id fills the first argument of WritingArticle.create and -1 the
        // second; editArticle passes them the other way round.
        SdkNavigator.openWriting(WritingArticle.create(menuId, -1).build());
    }

    /**
     * Opens the writer on the saved article; it loads the board, subject and body itself.
     */
    public static void editArticle(Context context, int articleId) {
        SdkNavigator.openWritingWith(WritingArticle.create(-1, articleId).build(), false, true);
    }

    public static void deleteArticle(final Context context, final ErrorViewFragment fragment,
            final int articleNo, boolean confirmed) {
        // The unconfirmed pass only shows the dialog and returns, so nothing is sent until the
        // positive button calls back with confirmed true.
        if (!confirmed) {
            AlertDialogFragment.newConfirmBuilder(context,
                    context.getString(R.string.delete_confirm_message))
                    .setListener(new AlertDialogFragment.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            deleteArticle(context, fragment, articleNo, true);
                        }
                    }).show();
            return;
        }

        CafeApi.deleteArticle(articleNo).showProgress(true).execute(context,
                new RequestListener<Responses.ResultResponse>() {
            @Override
            public void onSuccess(Responses.ResultResponse response) {
                // The tab is closed first, and the event is then reported through the fragment
                // captured by this listener.
                SdkNavigator.closeLastChildTab();
                fragment.report(new ArticleDeletedEvent(articleNo));
            }

            @Override
            public void onFailure(PlugError error) {
                // On failure only the error message is shown; no tab is closed and no event is
                // reported.
                AlertDialogFragment.newMessageBuilder(context, error.errorMessage).show();
            }
        });
    }

    /**
     * Event reported to the fragment after a successful delete; it carries the number of the
     * deleted article.
     */
    public static class ArticleDeletedEvent extends BaseModel {
        public final int articleNo;

        public ArticleDeletedEvent(int articleNo) {
            this.articleNo = articleNo;
        }
    }
}
