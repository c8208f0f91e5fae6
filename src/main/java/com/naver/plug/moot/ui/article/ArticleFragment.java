/*
 * Shows one lounge post with its comments in a pull-to-refresh list or, when opened with a parent
 * comment, the replies to that comment. onViewCreated builds the adapter, comment input and
 * listeners, then calls retry. retry fetches the post in article mode, or the replies around the
 * parent comment in reply mode. Request results come back through lambdas and static handlers,
 * which update the shared fields article, menuId, paging and commentsRequest and pass the data on
 * to the adapter. Actions that need a login are wrapped in a PendingAction, which refreshes the
 * post after a successful login and then replays the action. resume and pause add and remove the
 * plugin-manager listener as a pair.
 */
package com.naver.plug.moot.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.article.ArticleActions;
import com.naver.plug.cafe.ui.article.holder.ArticleImageHolder;
import com.naver.plug.cafe.ui.comment.CommentInputFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.PermissionChecker;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.common.CommentPresenter;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Permissions;
import com.naver.plug.moot.ui.launch.MootLauncher;
import com.naver.plug.moot.ui.post.view.SnippetHolder;
import com.naver.plug.moot.ui.article.view.poll.PollHolder;
import com.naver.plug.moot.ui.article.view.poll.PollListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 1. 글 내용 보기
 * 2. 댓글 화면
 */
public class ArticleFragment extends ListViewFragment implements PollListener, SnippetHolder.SnippetClickCallback {

    /**
     * Bundle keys for the arguments that the newInstance factories set and onCreate reads back.
     */
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";

    private static final String ARG_MENU_ID = "com.naver.glink.ARG_MENU_ID";

    private static final String ARG_PARENT_COMMENT_JSON = "com.naver.glink.ARG_PARENT_COMMENT_JSON";

    private static final String ARG_SHOW_COMMENT_EDIT = "com.naver.glink.ARG_SHOW_COMMENT_EDIT";

    /**
     * Post number of the shown post, taken from the arguments. showPostedComment compares it with
     * a posted comment's post number.
     */
    int articleId;

    /**
     * Loaded post, null until onPostResponse or onPostRefresh stores it. isAuthor dereferences it,
     * and writeComment in article mode waits for it.
     */
    MootResponses.MootBoardPostResponse article;

    /**
     * Board number. It is -1 when no menu id argument was given, and onPostResponse replaces it
     * with the post's board number.
     */
    int menuId = -1;

    SwipeRefreshLayout swipeRefresh;

    View backButton;

    View commentWriteButton;

    /**
     * 답글 화면에서 보여주는 부모 댓글
     */
    private Comment parentComment;

    /**
     * Created in onViewCreated. hideCommentInput dereferences it, so the methods that close the
     * input are only usable once the view exists.
     */
    private CommentInputFragment commentInput;

    /**
     * Receives the comment to write after the permission check passes. Its source type, ARTICLE or
     * REPLIES, follows the mode chosen in onViewCreated.
     */
    CommentPresenter commentSource;

    /**
     * The comment request in flight. While it is non-null, new comment loads are skipped. It is
     * cleared when a load finishes, when resetLoading runs after an error, and when refreshArticle
     * cancels it.
     */
    private MootRequest<MootResponses.MootBoardPostCommentsResponse> commentsRequest;

    /**
     * A new listener is registered in each resume and removed in pause.
     */
    private PlugFragmentManager.PluginCallback loginStateListener;

    /**
     * Makes the first resume open the comment editor. resume clears it, so later resumes do not
     * reopen the editor.
     */
    private boolean showCommentEdit;

    // 수정할 수 있는가여
    final boolean isModifiable() {
        // Always false, so the edit item in showMoreMenu leads to the unsupported-content dialog
        // and never reaches the POST_WRITE permission check.
        return false;
    }

    private boolean isAuthor() {
        // Compares the post author's user number with the logged-in user's number. The post must
        // be loaded; showMoreMenu uses the result to choose which items to hide.
        return article.data.getAuthor().getUserNo() == LoginSession.getUserNo();
    }

    private boolean isAdapterEmpty() {
        // Returns the adapter's current liked state. toggleLike negates it to get the state to
        // request.
        return adapter.isLiked();
    }

    /**
     * Starts at the first page. onCommentsLoaded keeps the response's paging while older pages
     * remain, and loadMoreComments asks for the page before it.
     */
    private Paging paging = Paging.FIRST_PAGE;

    ArticleAdapter adapter;

    public ArticleFragment(Context context) {
        super(context);
    }

    final void toggleLike() {
        // Without login, a LIKE pending action is stored for replay. Otherwise the requested state
        // is the negation of what the adapter shows: a post shown liked requests false. The
        // adapter is set to that value only in the success callback, so a failed request leaves
        // the screen unchanged.
        if (!isLoggedIn()) {
            showLoginRequired(PendingAction.likeAction(this));
        } else if (!hasPermission()) {
            AlertDialogFragment.newMessageBuilder(getContext(), resolveString(R.string.no_permissions)).show();
        } else {
            boolean originLike = !isAdapterEmpty();
            MootApi.likePost(originLike, GlinkSdk.getConfig().getLoungeNo(), menuId, articleId,
                response -> adapter.setLiked(originLike), GlobalErrorListener.get());
        }
    }

    static void setLiked(ArticleFragment fragment, boolean liked) {
        fragment.adapter.setLiked(liked);
    }

    /**
     * Errors of calls whose failure changes nothing on screen.
     */
    static void onGlobalError(PlugError error) {
    }

    static void onNullResponse(MootResponses.NullResponse response) {
    }

    private void showLoginRequired(PendingAction action) {
        // The pending action holds only a weak reference, so a fragment closed during login is
        // not replayed.
        LoginManager.getLoginType().createBuilder(getContext(), action)
            .setAlert(resolveString(R.string.need_login), null)
            .execute();
    }

    public static ArticleFragment newInstance(Context context, int articleId) {
        // Opens in article mode with the editor closed. No menu id is stored, so menuId stays -1
        // until the post detail supplies the board number.
        return newInstance(context, articleId, false);
    }

    public static ArticleFragment newInstance(Context context, int articleId, boolean showCommentEdit) {
        ArticleFragment fragment = new ArticleFragment(context);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        args.putBoolean(ARG_SHOW_COMMENT_EDIT, showCommentEdit);
        fragment.setArguments(args);
        return fragment;
    }

    public static ArticleFragment newInstance(Context context, int articleId, int menuId, Comment comment, boolean showCommentEdit) {
        // A non-null comment is stored as a parcelable, and onCreate then switches the screen to
        // reply mode. A null comment gives article mode with the given menu id already set.
        ArticleFragment fragment = new ArticleFragment(context);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        args.putInt(ARG_MENU_ID, menuId);
        if (comment != null) {
            args.putParcelable(ARG_PARENT_COMMENT_JSON, comment);
        }
        args.putBoolean(ARG_SHOW_COMMENT_EDIT, showCommentEdit);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadCommentsFrom(int userNo, int menuId, int articleId, int replyId) {
        // Requests the replies under replyId and does nothing while another comment request is
        // pending. The result is always handled as a refresh, so the list is cleared and scrolled
        // to its end.
        if (commentsRequest == null) {
            commentsRequest = MootApi.getReplies(userNo, menuId, articleId, replyId, null,
                response -> onCommentsLoaded(true, response), ArticleCommentErrorListener.create(this));
        }
    }

    private void loadCommentPage(int userNo, int menuId, int articleId, Map<String, String> paramMap, final boolean refresh) {
        // Loads one comment page; paramMap chooses the page, and null asks for the default page.
        // Overlapping loads are dropped, not queued, because the call is skipped while
        // commentsRequest is set.
        if (commentsRequest == null) {
            commentsRequest = MootApi.getComments(userNo, menuId, articleId, paramMap,
                response -> onCommentsLoaded(refresh, response), ArticleCommentErrorListener.create(this));
        }
    }

    public static void showLevelIcon(ImageView imageView, int level) {
        // Only levels 99 and 999 show an icon, the staff and master images respectively. Any other
        // level hides the view, so no icon set earlier stays visible.
        switch (level) {
            case 99:
                imageView.setImageResource(R.drawable.pl_icon_pfstaff);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 999:
                imageView.setImageResource(R.drawable.pl_icon_pfmaster);
                imageView.setVisibility(View.VISIBLE);
                break;
            default:
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    static void showCommentError(ArticleFragment fragment, PlugError error) {
        // Clears the pending request so the next load can start, and stops the spinner. No message
        // is shown.
        fragment.resetLoading();
    }

    private void loadArticle(boolean refresh) {
        // Loads the default comment page with no paging parameters. The post itself is fetched by
        // fetchArticle or refreshArticle.
        loadCommentPage(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, null, refresh);
    }

    private void onCommentsLoaded(boolean refresh, MootResponses.MootBoardPostCommentsResponse resp) {
        swipeRefresh.setRefreshing(false);
        // Cleared before the data check, so a response without data still frees the slot for the
        // next load.
        commentsRequest = null;

        if (resp != null && resp.data != null) {
            if (refresh) {
                adapter.clearComments();
            }
            // Before the post is loaded, the total given to the adapter is only this page's size,
            // for example 20. Afterwards it is the post's full comment count.
            if (article == null) {
                adapter.onCommentsLoaded(resp, resp.data.size());
            } else {
                adapter.onCommentsLoaded(resp, article.data.getCommentCount());
            }
            // Keeps the response paging only while older pages remain. Otherwise it resets, so
            // loadMoreComments starts again from the first page.
            if (resp.paging.hasPreviousPage()) {
                paging = resp.paging;
            } else {
                paging = Paging.FIRST_PAGE;
            }

            if (refresh) {
                // 마지막 댓글로 이동
                getListView().postDelayed(() -> getListView().setSelection(getListView().getCount() - 1), 100);
            }
        }
    }

    private void refreshArticle(boolean resetComment, Runnable runnable) {
        // Cancelling frees commentsRequest. Without it, the comment load that follows the new post
        // would be skipped by loadCommentPage.
        if (resetComment && commentsRequest != null) {
            commentsRequest.cancel();
            commentsRequest = null;
        }
        // A post is refetched when resetComment is true or nothing is loaded yet. Otherwise the
        // runnable runs at once against the loaded post.
        if (article != null && !resetComment) {
            if (runnable != null) {
                runnable.run();
            }
            swipeRefresh.setRefreshing(false);
        } else {
            MootApi.getPost(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, PostRefreshListener.create(this, runnable),
                    PostErrorListener.create(this));
        }
    }

    static void onPostRefresh(ArticleFragment fragment, Runnable runnable, MootResponses.MootBoardPostResponse response) {
        // Stores the fetched post and gives it to the adapter before the runnable and the comment
        // load, so a replayed action sees the new post.
        fragment.article = response;
        fragment.adapter.setPost(response);
        // Called again with article now set, so the runnable runs here, after the adapter has
        // received the post.
        fragment.refreshArticle(false, runnable);
        // Loads with refresh false, so the existing comments are not cleared and the list does not
        // jump to its end.
        fragment.loadArticle(false);
        fragment.swipeRefresh.setRefreshing(false);
    }

    static void onPostError(ArticleFragment fragment, PlugError error) {
        // Only stops the spinner; article keeps its previous value.
        fragment.swipeRefresh.setRefreshing(false);
    }

    /**
     * 댓글을 작성하거나 수정한다
     */
    private void writeComment(Comment comment) {
        // In article mode nothing happens until the post is loaded. In reply mode the call goes
        // straight to the login check.
        if (!isArticleMode() || article != null) {
            if (!isLoggedIn()) {
                showLoginRequired(PendingAction.commentAction(this, comment));
            } else {
                // The check answers asynchronously for this board. Only a granted result hands the
                // comment to commentSource.
                PermissionChecker.check(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(), menuId,
                        Permissions.Permission.COMMENT_WRITE, granted -> {
                            if (granted) {
                                commentSource.setComment(comment);
                            } else {
                                showCommentWritePermissionError();
                            }
                        });
            }
        }
    }

    private void showMessage2(String senderNick, boolean myMessage) {
        // Opens the profile without closing the comment input. Replay of a PROFILE pending action
        // calls it directly.
        SdkNavigator.openProfile(senderNick, myMessage);
    }

    /**
     * 글 자체를 신고
     */
    private void reportArticle(boolean confirmed) {
        // Works in two passes. With false it shows a confirmation whose positive button calls it
        // again with true, and only then is the report sent. A replay after login passes false, so
        // the user still confirms.
        if (!isLoggedIn()) {
            showLoginRequired(PendingAction.reportArticleAction(this));
        } else if (!confirmed) {
            ((AlertDialogFragment.ConfirmDialogBuilder) AlertDialogFragment.newConfirmBuilder(getContext(),
                resolveString(R.string.article_report_alert_message)).setListener(new AlertDialogFragment.DialogListener() {
                @Override
                public void onPositive(final DialogInterface dialogInterface, int i) {
                    reportArticle(true);
                }
            }))
                .show();
        } else {
            // The loading indicator stays up until either callback hides it. A failure shows the
            // server's error message.
            showLoading();
            MootApi.reportPost((long) GlinkSdk.getConfig().getLoungeNo(), (long) menuId, (long) articleId,
                response -> {
                    hideLoading();
                    Toast.makeText(getContext(), resolveString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                }, error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
        }
    }

    private void editComment(Comment item) {
        // Hands writeComment the result of copyComment with the original text set on it. The login
        // and permission checks then apply as they do for a new comment.
        Comment copiedComment = item.copyComment();
        copiedComment.setText(item.getText());
        writeComment(copiedComment);
    }

    private void loadCommentsAround(int anchorId) {
        // Used in reply mode, with the parent comment's number as the anchor.
        loadCommentsFrom(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, anchorId);
    }

    private void confirmDeleteComment(final Comment comment) {
        // Closes the comment input before asking. The delete is sent only after confirmation, and
        // its results go to a DeleteHandler bound to this fragment and comment.
        hideCommentInput();
        ((AlertDialogFragment.ConfirmDialogBuilder) AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.delete_confirm_message))
            .setListener(new AlertDialogFragment.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface, int i) {
                    DeleteHandler handler = new DeleteHandler(ArticleFragment.this, comment);
                    MootApi.deleteComment(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, comment.getCommentNo().longValue(),
                            NullCommentResponseListener.create(handler), NullCommentErrorListener.create(handler));
                }
            }))
            .show();
    }

    private void showUnsupportedDialog(int messageId) {
        ((AlertDialogFragment.ConfirmDialogBuilder) AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(messageId))
            .setListener(new AlertDialogFragment.DialogListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface, int i) {
                    // Confirming launches the post through MootLauncher. This dialog is used for
                    // content and edits that this screen does not handle.
                    shareArticle();
                }
            }))
            .show();
    }

    /**
     * 댓글을 신고
     */
    private void reportComment(Comment comment) {
        // Unlike reportArticle, there is no confirmation step: a logged-in user's report is sent
        // at once.
        if (!isLoggedIn()) {
            showLoginRequired(PendingAction.reportCommentAction(this, comment));
        } else {
            showLoading();
            MootApi.reportComment(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId,
                comment.getCommentNo().longValue(), response -> {
                    hideLoading();
                    Toast.makeText(getContext(), resolveString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                }, error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
        }
    }

    private void fetchArticle() {
        // Fetches by post id alone. The board number comes back in the response.
        showLoading();
        MootApi.getPostDetail(articleId, PostResponseListener.create(this), ArticleErrorListener.create(this));
    }

    static void onPostResponse(ArticleFragment fragment, MootResponses.MootBoardPostResponse response) {
        fragment.hideLoading();
        fragment.swipeRefresh.setRefreshing(false);
        // Empty data is treated as a failure and shows the retry error instead of an empty post.
        if (response.data != null) {
            fragment.adapter.setPost(response);
            fragment.article = response;
            // Needed because the two-argument factory leaves menuId at -1, and the comment load
            // and read request that follow use it.
            fragment.menuId = (int) response.data.getBoardNo();
            fragment.loadArticle(false);
            fragment.refreshComments();
        } else {
            fragment.showRetryError("");
        }
    }

    static void handleError(ArticleFragment fragment, PlugError error) {
        // Clears both loading indicators before showing the retry error.
        fragment.hideLoading();
        fragment.swipeRefresh.setRefreshing(false);
        fragment.showRetryError("");
    }

    void loadMoreComments() {
        // Requests with the previous-page parameters and refresh false, so older comments are
        // added without clearing the list. The call is skipped while another comment load runs.
        loadCommentPage(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, paging.getPreviousPageParams(), false);
    }

    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.moot_fragment_article, null, false);
    }

    @Override
    public void retry() {
        // onViewCreated and pull-to-refresh both end here. Article mode fetches the whole post;
        // reply mode reloads the replies around the parent comment, which is non-null in that
        // branch.
        if (isArticleMode()) {
            fetchArticle();
        } else {
            loadCommentsAround((int) parentComment.getCommentNo().longValue());
        }
    }

    private boolean isArticleMode() {
        return !hasParentComment();
    }

    /**
     * 답글로 들어왔으면 답글을 보여줘야 한다.
     */
    final boolean hasParentComment() {
        return parentComment != null;
    }

    private boolean hasPermission() {
        return true;
    }

    /**
     * 댓글 작성 권한
     */
    private boolean hasCommentPermission() {
        return true;
    }

    public void openMenu(int boardNo) {
        // Closes the top child tab first, so the board list takes this screen's place instead of
        // stacking on top of it.
        SdkNavigator.closeLastChildTab();
        SdkNavigator.openArticles(boardNo, true, false);
    }

    /**
     * A content block this version cannot show: offers to open the post in the lounge app.
     */
    void onNotSupportedItemClick() {
        // The dialog's confirm button calls shareArticle.
        showUnsupportedDialog(R.string.moot_not_support_content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments before the view exists. menuId falls back to -1, and parentComment
        // stays null when none was passed, which keeps article mode.
        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(ARG_ARTICLE_ID);
            menuId = args.getInt(ARG_MENU_ID, -1);
            Comment parentComment = args.getParcelable(ARG_PARENT_COMMENT_JSON);
            if (parentComment != null) {
                this.parentComment = parentComment;
            }
            showCommentEdit = args.getBoolean(ARG_SHOW_COMMENT_EDIT, false);
        }
    }

    public void showMoreMenu(View view) {
        // Every handler returns true to mark the item as consumed. The items are hidden after the
        // menu is shown: the author keeps edit and delete, and others keep only report. isAuthor
        // needs the post loaded.
        hideCommentInput();

        PopupMenu popupMenu = PopupMenus.show(view, R.menu.article_more_actions, menuItem -> {
            if (menuItem.getItemId() == R.id.contents_edit) {
                if (isModifiable()) {
                    PermissionChecker.check(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(), menuId,
                        Permissions.Permission.POST_WRITE, granted -> {
                            if (granted) {
                                ArticleActions.editArticle(getContext(), (int) article.data.getPostNo());
                            } else {
                                showWritePermissionError();
                            }
                        });
                } else {
                    showUnsupportedDialog(R.string.moot_not_support_modify);
                }
            } else if (menuItem.getItemId() == R.id.contents_delete) {
                ((AlertDialogFragment.ConfirmDialogBuilder) AlertDialogFragment.newConfirmBuilder(GlinkSdk.getActivity(),
                    GlinkSdk.getActivity().getString(R.string.delete_confirm_message))
                    .setListener(new ArticleDeleteListener(this))).show();
            } else if (menuItem.getItemId() == R.id.contents_report) {
                reportArticle(false);
            }
            return true;
        });

        if (isAuthor()) {
            popupMenu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            popupMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Article mode and reply mode get different background colors.
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
            isArticleMode() ? R.color.white1 : R.color.white2));

        adapter = new ArticleAdapter(getContext(), this, isArticleMode());
        setListAdapter(adapter);
        // Treats a touch that moves less than 5 px on both axes between down and up as a tap, and
        // closes an attached comment input. For example, down at (10,10) and up at (13,12) is a
        // tap. Returning false lets the list still scroll and handle clicks.
        getListView().setOnTouchListener(new View.OnTouchListener() {

            private float downX;

            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (commentInput != null && commentInput.isAttachedToWindow() &&
                        (Math.abs(downX - event.getX()) < 5.0f && Math.abs(downY - event.getY()) < 5.0f)) {
                        hideCommentInput();
                    }
                }
                return false;
            }
        });
        // Resets image holders when their rows go to the scrap heap. Exceptions are logged at
        // debug level and swallowed, so recycling goes on.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            private void resetHolder(View view) {
                if (view != null && view.getTag() instanceof ArticleImageHolder) {
                    ((ArticleImageHolder) view.getTag()).resetView();
                }
            }

            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    resetHolder(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        swipeRefresh.setOnRefreshListener(ArticleRefreshListener.create(this));

        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(ArticleViewClickListener.create(this));
        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkSdk.getTheme().applyFloatingButton(commentWriteButton, R.drawable.cf_btn_flcomment);
        commentWriteButton.setOnClickListener(ArticleActionClickListener.create(this));

        commentInput = CommentInputFragment.newInstance(getContext());
        // The presenter's source follows the mode, so comments are written either to the post or
        // as replies.
        commentSource = new CommentPresenter(commentInput, isArticleMode() ?
            CommentPresenter.Source.ARTICLE : CommentPresenter.Source.REPLIES);

        // Runs last because the load callbacks use swipeRefresh, the adapter and the buttons set
        // up above.
        retry();
    }

    static void handleRefresh(ArticleFragment fragment) {
        // Closes the comment input, then reloads by mode as retry does.
        fragment.hideCommentInput();
        fragment.retry();
    }

    static void handleViewClick(ArticleFragment fragment, View view) {
        // Closes the top child tab; the clicked view is not used.
        SdkNavigator.closeLastChildTab();
    }

    static void handleActionClick(ArticleFragment fragment, View view) {
        // Starts a new comment on this post. writeComment applies the login, loaded-post and
        // permission checks.
        fragment.writeComment(new Comment(GlinkSdk.getConfig().getLoungeNo(), fragment.menuId, fragment.articleId));
    }

    static void onTranslateClick(ArticleFragment fragment, View view) {
        // Has the adapter load comments for this post id.
        fragment.updateArticleId();
    }

    /**
     * A comment written through a request of this screen: shows it.
     */
    static void onPosted(ArticleFragment fragment, Comment comment, MootResponses.MootCommentPostResponse response) {
        fragment.showPostedComment(comment);
    }

    static void onCommentError(ArticleFragment fragment, PlugError error) {
        // Shows a fixed English message; the error details are not shown.
        Toast.makeText(fragment.getContext(), "Failed to upload a comment.", Toast.LENGTH_LONG).show();
    }

    public void showCommentMenu(View view, final Comment item) {
        // Uses the same menu resource as the post menu. For the user's own comments, edit and
        // delete stay visible; for others' comments only report does.
        hideCommentInput();
        if (item.isMine()) {
            PopupMenus.show(view, R.menu.article_more_actions, menuItem -> {
                if (menuItem.getItemId() == R.id.contents_edit) {
                    editComment(item);
                } else if (menuItem.getItemId() == R.id.contents_delete) {
                    confirmDeleteComment(item);
                }
                return true;
            })
                .getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            PopupMenu popupMenu = PopupMenus.show(view, R.menu.article_more_actions, menuItem -> {
                if (menuItem.getItemId() == R.id.contents_report) {
                    reportComment(item);
                }
                return true;
            });
            popupMenu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            popupMenu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    @Override
    public void onSnippetClick(Post.Content.Snippet snippet) {
        // Opens the snippet's URL with an ACTION_VIEW intent started from the fragment's context.
        Uri uri = Uri.parse(snippet.getUrl());
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, uri);
        getContext().startActivity(openLinkIntent);
    }

    public boolean isLoggedIn() {
        return LoginSession.isLoggedIn();
    }

    public void updateComment(Comment comment) {
        // Toggles the translation of the comment in the adapter.
        adapter.toggleTranslation(comment);
    }

    /**
     * 답글을 작성하거나 답글 화면을 연다
     */
    public void replyToComment(final Comment stem, final boolean restrictPermission) {
        // In reply mode, writes a new comment that mentions stem. In article mode, opens a replies
        // screen for stem, unless restrictPermission is set and a logged-in user lacks comment
        // permission.
        if (hasParentComment()) {
            Comment comment = new Comment(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId);
            comment.setMentionCommentNo(stem.getCommentNo());
            writeComment(comment);
        } else {
            final boolean hasPermission = hasCommentPermission();
            if (restrictPermission && !hasPermission && isLoggedIn()) {
                String message = resolveString(R.string.comment_write_permission_error);
                AlertDialogFragment.newMessageBuilder(getContext(), message)
                        .show();
            } else {
                hideCommentInput();
                SdkNavigator.openReplies(articleId, menuId, article, stem, restrictPermission);
            }
        }
    }

    @Override
    public void submitPoll(final PollHolder pollHolder, final boolean newSelection, final long pollNo, final Post.Content.Poll content,
                           final Post.Content.Poll.Subject subject) {
        // Without login, a POLL pending action is stored. Otherwise the vote uses the board and
        // post numbers from the adapter's model, and the adapter applies it only after the request
        // succeeds.
        if (!isLoggedIn()) {
            showLoginRequired(new PendingAction(PendingAction.ActionType.POLL, this, null, null, false));
        } else {
            showLoading();
            ArticleViewData data = this.adapter.getModel();
            MootApi.votePoll(newSelection, GlinkSdk.getConfig().getLoungeNo(), data.getBoardNo(), data.getPostNo(), pollNo, subject.getSubjectNo(),
                response -> {
                    hideLoading();
                    adapter.applyVote(pollHolder.callback, newSelection, data.getPostNo(), content, subject);
                }, error -> {
                    hideLoading();
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                });
        }
    }

    public void showMessage(String senderNick, boolean myMessage) {
        // Closes the comment input before opening the profile.
        hideCommentInput();
        showMessage2(senderNick, myMessage);
    }

    @Override
    public void resume() {
        // Each resume registers a freshly created listener, and pause removes it, so the two calls
        // must stay paired.
        super.resume();
        backButton.setVisibility(View.VISIBLE);
        commentWriteButton.setVisibility(hasParentComment() ? View.GONE : View.VISIBLE);
        PlugFragmentManager plugFragmentManager = PlugFragmentManager.getInstance();
        loginStateListener = FragmentManagerCallback.create(this, plugFragmentManager);
        plugFragmentManager.addListener(loginStateListener);
        // Consumed once. The new comment mentions getParentCommentNo, which is -1 in article mode.
        if (showCommentEdit) {
            showCommentEdit = false;
            Comment comment = new Comment(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId);
            comment.setMentionCommentNo(getParentCommentNo());
            writeComment(comment);
        }

        JackpotLogger.log(JackpotEvent.SCENE_ENTER.ARTICLE_DETAIL, articleId);
    }

    static void onPluginAttached(ArticleFragment fragment, PlugFragmentManager plugFragmentManager) {
        // While a comment input is in the back stack, the back button and the write button are
        // both hidden. In reply mode the write button stays hidden either way.
        boolean inputOpen = CommentInputFragment.isInBackStack(plugFragmentManager);
        fragment.backButton.setVisibility(inputOpen ? View.GONE : View.VISIBLE);
        fragment.commentWriteButton.setVisibility(fragment.hasParentComment() || inputOpen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void pause() {
        super.pause();
        // Closes the input and removes the listener added in resume.
        hideCommentInput();
        PlugFragmentManager.getInstance().removeListener(loginStateListener);
    }

    public void refreshComments() {
        // Sends a read request for this post with shared listeners; no field of this fragment
        // changes.
        MootApi.readPost(GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, NullResponseListener.get(), GlobalErrorListener.get());
    }

    /**
     * {@link #hasParentComment()}가 {@code true}인 경우에만 사용
     */
    long getParentCommentNo() {
        // Returns -1 when there is no parent comment, as resume passes in article mode.
        return parentComment == null ? -1L : parentComment.getCommentNo().longValue();
    }

    final void resetLoading() {
        // Clears the pending request before stopping the spinner, so the next comment load can
        // start.
        commentsRequest = null;
        swipeRefresh.setRefreshing(false);
    }

    final void showCommentWritePermissionError() {
        String message = resolveString(R.string.comment_write_permission_error);
        AlertDialogFragment.newMessageBuilder(getContext(), message).show();
    }

    final void showWritePermissionError() {
        String message = resolveString(R.string.write_permission_error);
        AlertDialogFragment.newMessageBuilder(getContext(), message).show();
    }

    /**
     * 댓글 입력창을 닫는다
     */
    public void hideCommentInput() {
        // Closes the input only when it is visible; otherwise nothing happens.
        if (commentInput.getVisibility() == View.VISIBLE) {
            commentInput.closeInput();
        }
    }

    /**
     * 첫 컨텐츠까지 도달
     */
    void onTopReached() {
        // Always closes the input. Older comments load only in article mode.
        hideCommentInput();

        if (isArticleMode()) {
            loadMoreComments();
        }
    }

    /**
     * Remembers an action that needed a login and holds the fragment weakly. After a successful
     * login it loads the current channel, refetches the post and then replays the action.
     */
    static class PendingAction implements Glink.OnLoggedInListener {

        final ActionType action;

        final WeakReference<ArticleFragment> articleRef;

        final Comment comment;

        /**
         * extra and flag carry the nickname and own-profile flag for PROFILE; the factories here
         * pass null and false.
         */
        final String extra;

        final boolean flag;

        @Override
        public void onLoggedIn(boolean success) {
            // Nothing is replayed if the login failed, the activity is gone or the fragment was
            // collected. A failed channel load is ignored as well.
            if (GlinkSdk.getActivity() != null && success) {
                final ArticleFragment article = articleRef.get();
                if (article != null) {
                    ApiCache.loadCurrentChannel(GlinkSdk.getActivity(), new RequestListener<Response>() {
                        @Override
                        public void onSuccess(final Response response) {
                            // resetComment true forces a fresh fetch of the post and comments
                            // before the action runs.
                            article.refreshArticle(true, ReloadRunnable.create(PendingAction.this));
                        }

                        @Override
                        public void onFailure(PlugError error) {
                        }
                    });
                }
            }
        }

        /**
         * Replays the action once the post is loaded again.
         */
        static void reload(PendingAction pending) {
            // Switches on the stored type. Types without a case, POLL among them, do nothing.
            ArticleFragment fragment = pending.articleRef.get();
            if (fragment != null) {
                switch (pending.action) {
                    case COMMENT:
                        fragment.writeComment(pending.comment);
                        break;
                    case LIKE:
                        fragment.toggleLike();
                        break;
                    case PROFILE:
                        fragment.showMessage2(pending.extra, pending.flag);
                        break;
                    case REPORT_ARTICLE:
                        // Replays with false, so the report confirmation is shown again.
                        fragment.reportArticle(false);
                        break;
                    case REPORT_COMMENT:
                        fragment.reportComment(pending.comment);
                        break;
                    default:
                        break;
                }
            }
        }

        enum ActionType {
            /** 댓글 작성 */
            COMMENT,
            /** 글 좋아요 */
            LIKE,
            /** 프로필을 표시 */
            PROFILE,
            REPORT_ARTICLE,
            REPORT_COMMENT,
            POLL
        }

        private PendingAction(ActionType action, ArticleFragment articleFragment, Comment comment, String extra , boolean flag) {
            this.action = action;
            this.articleRef = new WeakReference<>(articleFragment);
            this.comment = comment;
            this.extra = extra;
            this.flag = flag;
        }

        private static PendingAction reportCommentAction(ArticleFragment article, Comment item) {
            return new PendingAction(ActionType.REPORT_COMMENT, article, item, null, false);
        }

        private static PendingAction commentAction(ArticleFragment article, Comment item) {
            return new PendingAction(ActionType.COMMENT, article, item, null, false);
        }

        private static PendingAction likeAction(ArticleFragment article) {
            return new PendingAction(ActionType.LIKE, article, null, null, false);
        }

        private static PendingAction reportArticleAction(ArticleFragment article) {
            return new PendingAction(ActionType.REPORT_ARTICLE, article, null, null, false);
        }
    }

    /**
     * Deletion of one comment of this screen.
     */
    static final class DeleteHandler {
        /**
         * Binds a comment delete to the fragment that started it, so the result handlers can
         * update that fragment's count and adapter.
         */
        final ArticleFragment fragment;
        final Comment comment;

        DeleteHandler(ArticleFragment fragment, Comment comment) {
            this.fragment = fragment;
            this.comment = comment;
        }

        static void onDeleted(DeleteHandler handler, MootResponses.NullResponse response) {
            ArticleFragment fragment = handler.fragment;
            // Lowers the stored comment count by one when the post is loaded, for example from 5
            // to 4. The adapter then marks the comment deleted; the list is not reloaded.
            if (fragment.article != null && fragment.article.data != null) {
                int commentCount = fragment.article.data.getCommentCount() - 1;
                fragment.article.data.setCommentCount(commentCount);
            }
            fragment.adapter.markDeleted(handler.comment);
        }

        static void onDeleteError(DeleteHandler handler, PlugError error) {
            // Shows a fixed English message; the error details are not shown.
            Toast.makeText(handler.fragment.getContext(), "Failed to delete a comment", Toast.LENGTH_LONG).show();
        }
    }

    public void shareArticle() {
        // Uses the current lounge, board and post numbers; menuId may still be -1 if the post
        // detail has not arrived.
        MootLauncher.launch(GlinkSdk.getActivity(), GlinkSdk.getConfig().getLoungeNo(), menuId, articleId, false);
    }

    public void updateArticleId() {
        // Has the adapter load comments for this post id.
        adapter.loadComments(articleId);
    }

    /**
     * A comment written or edited on this post: reloads the post and its comments so it shows.
     */
    public void onEvent(CommentPresenter.CommentPostEvent event) {
        showPostedComment(event.comment);
    }

    private void showPostedComment(Comment comment) {
        // Ignores null comments and comments on other posts. Article mode refetches the post with
        // a comment reset, which cancels any pending comment load; reply mode runs retry.
        if (comment != null && comment.getPostNo() == articleId) {
            if (isArticleMode()) {
                refreshArticle(true, null);
            } else {
                retry();
            }
        }
    }

    public void onLikeButtonClicked() {
        // Closes the comment input before the like request or the login prompt.
        hideCommentInput();
        toggleLike();
    }
}
