/*
 * Shows one article with its comment list or, when a parent comment is supplied, the replies under
 * that comment, and routes every user action on them. newInstance packs the article id, permission
 * flags and parent comment into arguments; onCreate restores them, and onViewCreated builds the
 * adapter, listeners and comment editor before calling retry. retry goes through fetchArticle to
 * loadArticle, which fetches the article when needed, resets the adapter and requests a comment
 * page through loadComments. At most one comment request is tracked at a time, in commentRequest.
 * Actions that need a login hand a LoginCallback to LoginManager; after login it reloads the
 * article and then resumes the action.
 */
package com.naver.plug.cafe.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.api.analytics.CommentRequests;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentDetailResponse;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;
import com.naver.plug.cafe.api.analytics.LikeApi;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.model.Comment;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.article.holder.ArticleImageHolder;
import com.naver.plug.cafe.ui.comment.CommentInputFragment;
import com.naver.plug.cafe.ui.comment.ReplyInputPresenter;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.parent.ListViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.util.PopupMenus;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The same fragment class serves two modes: article view when parentComment is null, replies view
 * otherwise. Colours, buttons, editor target and which comment request is used all depend on that
 * mode.
 */
public class ArticleFragment extends ListViewFragment {
    public ArticleFragment(Context activity) {
        super(activity);
    }

    /**
     * Argument keys written by newInstance and read back in onCreate; the flag keys are written
     * only when an article object was passed in.
     */
    private static final String ARG_PARENT_COMMENT_JSON = "com.naver.glink.ARG_PARENT_COMMENT_JSON";
    private static final String ARG_ARTICLE_ID = "com.naver.glink.ARG_ARTICLE_ID";
    private static final String ARG_IS_LIKEABLE = "com.naver.glink.ARG_IS_LIKEABLE";
    private static final String ARG_IS_COMMENT_WRITABLE = "com.naver.glink.ARG_IS_COMMENT_WRITABLE";
    private static final String ARG_COMMENT_AUTH_DESC = "com.naver.glink.ARG_COMMENT_AUTH_DESC";
    private static final String ARG_CAFE_MEMBER_LEVEL = "com.naver.glink.ARG_CAFE_MEMBER_LEVEL";
    private static final String ARG_SHOW_COMMENT_EDIT = "com.naver.glink.ARG_SHOW_COMMENT_EDIT";

    private ReplyInputPresenter listHelper;
    private CommentInputFragment commentPopup;
    int articleId;
    /**
     * Null until the article request succeeds; while null, the permission and level getters fall
     * back to the flags restored from the arguments.
     */
    ConnectionModels.Article2 article;
    /**
     * Parsed from JSON in onCreate; its presence alone switches the fragment into replies mode.
     */
    private CommentList.Comment2 parentComment;
    /**
     * The comment request in flight. While it is non-null, loadComments ignores new requests, so
     * every completion path must reset it to null.
     */
    private Request<CommentList> commentRequest;
    /**
     * Replies held back from a short last page until the previous page arrives, so that both are
     * appended together.
     */
    private List<CommentList.Comment2> pendingComments;
    private CommentListAdapter adapter;
    private PlugFragmentManager.PluginCallback connectionListener;
    /**
     * Fallback flags from the arguments. Defaults are false, false, -1 and "" when no article was
     * given to newInstance.
     */
    private boolean isLikeable;
    private boolean isCommentWritable;
    private int cafeMemberLevel;
    private String commentAuthDesc;
    private boolean showCommentEdit;
    View backButton;
    View commentWriteButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The article, when given, only supplies its flags and text; the object itself is not kept, so
     * the first load still fetches it. The parent comment is carried as a JSON string and rebuilt
     * with Gson in onCreate.
     */
    public static ArticleFragment newInstance(Context activity, int articleId, ConnectionModels.Article2 article, CommentList.Comment2 parentComment, boolean showCommentEdit) {
        final ArticleFragment fragment = new ArticleFragment(activity);
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        if (article != null) {
            args.putBoolean(ARG_IS_LIKEABLE, article.isLikeable);
            args.putBoolean(ARG_IS_COMMENT_WRITABLE, article.isCommentWritable);
            args.putString(ARG_COMMENT_AUTH_DESC, article.commentAuthDesc);
            args.putInt(ARG_CAFE_MEMBER_LEVEL, article.cafeMemberLevel);
        }
        if (parentComment != null) {
            args.putString(ARG_PARENT_COMMENT_JSON, parentComment.toJsonString());
        }
        args.putBoolean(ARG_SHOW_COMMENT_EDIT, showCommentEdit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the article view with no preloaded flags, no parent comment and no editor.
     */
    public static ArticleFragment newInstance(Context activity, int articleId) {
        return newInstance(activity, articleId, null, null, false);
    }

    /**
     * The back button's click: closes the article tab. It needs no fragment, so one listener
     * serves every article view.
     */
    static void handleViewClick(View view) {
        SdkNavigator.closeLastChildTab();
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent view; the list fragment attaches the result itself.
        return inflater.inflate(R.layout.fragment_article, null, false);
    }

    @Override
    public void retry() {
        // Full reload with a progress bar, which is also the first load started from
        // onViewCreated.
        fetchArticle(true);
    }

    /**
     * Closes the current child tab first, so the list of that user's articles replaces this view
     * instead of stacking on it.
     */
    public void openProfileById(int userIdNo) {
        SdkNavigator.closeLastChildTab();
        SdkNavigator.openArticles(userIdNo, true, false);
    }

    /**
     * Two passes in article view. With no article loaded, or on a forced reload, it fetches the
     * article, stores it and calls itself with both reload flags false, so the second pass resets
     * the adapter and requests comment page -1. Replies view skips the article fetch and asks for
     * the page number given by parentComment.getPageCount().
     */
    private void loadArticle(final Responses.ArticleMenuInfo menuInfo, final boolean isRepliesLoaded, final boolean isForceReload, boolean showProgressBar, final Runnable onComplete) {
        // Cancelling and clearing here lets the fresh page request pass the guard in loadComments.
        // Without it, a reload during a slow request would be dropped.
        if (isForceReload && commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }
        if (isRepliesLoaded) {
            adapter.resetComments(parentComment);
            loadCommentPage(parentComment.getPageCount());
        } else {
            if (article == null || isForceReload) {
                CafeRequests.getArticleRequest(articleId)
                        .showProgress(showProgressBar)
                        .execute(getContext(), new RequestListener() {
                            public void handleArticle(ConnectionModels.Article2 article) {
                                hideErrorView();
                                ArticleFragment.this.article = article;
                                // Second pass: isForceReload is false, so the branch below that
                                // uses the stored article is taken, and no progress bar is shown
                                // again.
                                loadArticle(menuInfo, false, false, false, onComplete);
                            }

                            @Override
                            public void onFailure(PlugError error) {
                                showError(error);
                            }

                            @Override
                            public void onSuccess(Response response) {
                                handleArticle((ConnectionModels.Article2) response);
                            }
                        });
                // Returns early so onComplete and the end of the refresh spinner wait for the
                // second pass. After a failed fetch neither of them runs.
                return;
            } else {
                adapter.reset(article, menuInfo);
                loadCommentsPage(-1);
            }
            // Sent on each article-view load that reaches the adapter reset, including reloads
            // from pull-to-refresh and after login.
            recordView();
        }
        if (onComplete != null) {
            onComplete.run();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Of the two page numbers, only the one for the current mode is used: the article page in
     * article view, the parent page in replies view.
     */
    void loadCommentsFrom(int article, int parent) {
        hideCommentEditor();
        if (isArticleView()) {
            loadCommentsPage(article);
        } else {
            loadCommentPage(parent);
        }
    }

    /**
     * A request passed in while another is pending is never executed.
     */
    private void loadComments(Request<CommentList> request) {
        if (commentRequest != null) return;
        commentRequest = request;
        commentRequest.execute(getContext(), new RequestListener() {
            public void handleComments(CommentList result) {
                if (result.success && result.result != null) {
                    CommentList.CommentPage page = result.result;
                    // A reply page with no next page and fewer than 20 entries is the short tail.
                    // For example, 7 replies are held in pendingComments and the previous page is
                    // requested. If that page holds 20, the 7 are added after them and 27 rows are
                    // appended in one call.
                    if (isReply() && !page.hasNextPage() && page.commentList.size() < 20) {
                        pendingComments = result.result.commentList;
                        // Cleared before the follow-up request, otherwise the guard above would
                        // drop it.
                        commentRequest = null;
                        loadCommentPage(result.result.pageModel.prevPage);
                    } else {
                        if (pendingComments != null) {
                            page.commentList.addAll(pendingComments);
                            pendingComments = null;
                        }
                        adapter.appendPage(page);
                        commentRequest = null;
                    }
                } else {
                    commentRequest = null;
                }
            }

            @Override
            public void onFailure(PlugError error) {
                commentRequest = null;
            }

            @Override
            public void onSuccess(Response response) {
                handleComments((CommentList) response);
            }
        });
    }

    /**
     * Calls LikeApi.ArticleLike.like for this article id on every article-view load. The like
     * button uses toggleLike instead.
     */
    private void recordView() {
        new LikeApi.ArticleLike(articleId).like(getContext());
    }

    /**
     * Three outcomes: not logged in starts a login that calls like again afterwards; no permission
     * shows the article's likeAuthDesc or a default message; otherwise the like is toggled.
     */
    void like() {
        if (!LoginManager.getInstance().isLoggedIn(getContext())) {
            LoginManager.getInstance().login(getContext(), LoginCallback.forLike(ArticleFragment.this))
                    .setAlert(resolveString(R.string.need_login), null).execute();
        } else if (!canLike()) {
            AlertDialogFragment.newMessageBuilder(getContext(), TextUtils.isEmpty(article.likeAuthDesc) ? resolveString(R.string.no_permissions) : article.likeAuthDesc).show();
        } else {
            new LikeApi.ArticleLike(articleId).toggleLike(getContext());
        }
    }

    /**
     * In article view nothing happens until the article has loaded. canWriteComment returns the
     * negation of the writable flag, so its true branch is the refusal. The warning text comes
     * from the article in article view and from the argument text in replies view.
     */
    private void writeComment(Comment comment) {
        if (!isArticleView() || article != null) {
            if (!LoginManager.getInstance().isLoggedIn(getContext())) {
                LoginManager.getInstance().login(getContext(), LoginCallback.forComment(this, comment))
                        .setAlert(getResources().getString(R.string.need_login), null).execute();
            } else if (canWriteComment()) {
                String warningMessage = isArticleView() ? article.commentAuthDesc : commentAuthDesc;
                AlertDialogFragment.newMessageBuilder(getContext(), TextUtils.isEmpty(warningMessage) ? resolveString(R.string.comment_write_permission_error) : warningMessage).show();
            } else {
                listHelper.bind(comment, getCafeMemberLevel());
            }
        }
    }

    /**
     * Reached from the contents_edit menu item. The new Comment carries the chosen comment's
     * number and first mention, and its plain text as content, so the editor opens with that text.
     */
    private void replyToComment(CommentList.Comment2 comment) {
        final Comment newComment = Comment.newComment(comment.commentNo, articleId, getParentCommentNo(), comment.getFirstMentionId(), comment.getFirstMentionNickname());
        newComment.content = comment.getPlainContents();
        writeComment(newComment);
    }

    private void showProfile(String nickId, boolean showWriteButton) {
        if (!LoginManager.getInstance().isLoggedIn(getContext())) {
            LoginManager.getInstance().login(getContext(), LoginCallback.forProfile(ArticleFragment.this, nickId, showWriteButton))
                    .setAlert(resolveString(R.string.need_login), null).execute();
        } else {
            SdkNavigator.openProfile(nickId, showWriteButton);
        }
    }

    /**
     * The channel info from ApiCache is what loadArticle passes to the adapter as the menu info.
     * The reload is always forced, and replies mode is chosen by isReply.
     */
    private void fetchArticle(final boolean showProgressBar) {
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response result) {
                loadArticle((Responses.ArticleMenuInfo) result, isReply(), true, showProgressBar, null);
            }
        });
    }

    /**
     * The editor is closed before the dialog. The request checks the network first, and on an
     * unsuccessful result the server's message is shown as a toast.
     */
    void confirmDeleteComment(final CommentList.Comment2 comment) {
        hideCommentEditor();
        AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.delete_confirm_message)).setListener(new AlertDialogFragment.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                CommentRequests.deleteComment(articleId, comment).checkNetworkConnected(true).execute(getContext(), new RequestListener() {
                    public void handleDelete(CommentDetailResponse result) {
                        if (result.success) {
                            adapter.onCommentDeleted(result);
                            showCommentResult(result);
                        } else {
                            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(Response response) {
                        handleDelete((CommentDetailResponse) response);
                    }
                });
            }
        }).show();
    }

    /**
     * Only replies view acts. The root comment is the one that changed, or its parent when a reply
     * changed. It is replaced in the list and sent with the preview comments and new count through
     * report, and onEvent(CommentState) below reloads an article view of the same article.
     */
    private void showCommentResult(CommentDetailResponse result) {
        if (isReply()) {
            final CommentList.Comment2 comment;
            if (result.result.comment.isRootComment()) {
                comment = result.result.comment;
            } else {
                comment = result.result.parent;
            }
            adapter.replaceComment(comment);
            final CommentState state = new CommentState();
            state.articleId = articleId;
            state.parentComment = comment;
            state.comments = adapter.getPreviewComments();
            state.commentCount = result.result.count;
            report(state);
        }
    }

    private void loadCommentsPage(int pageNo) {
        // Top-level comments of the article. loadArticle passes -1 as the page here.
        final Request<CommentList> request = CommentRequests.listNewComments(articleId, pageNo);
        loadComments(request);
    }

    private void loadCommentPage(int pageNo) {
        // Replies under the parent comment; in article view the parent number is -1.
        final Request<CommentList> request = CommentRequests.listReplies(articleId, getParentCommentNo(), pageNo);
        loadComments(request);
    }

    private int getParentCommentNo() {
        return parentComment == null ? -1 : parentComment.commentNo;
    }

    private int getCafeMemberLevel() {
        // Prefers the loaded article's level and otherwise uses the argument value, which defaults
        // to -1.
        return article == null ? cafeMemberLevel : article.cafeMemberLevel;
    }

    final boolean isReply() {
        return parentComment != null;
    }

    private boolean isArticleView() {
        return !isReply();
    }

    private boolean canLike() {
        return article == null ? isLikeable : article.isLikeable;
    }

    /**
     * Inverted: true means comments may not be written. Callers treat a true result as the refusal
     * case.
     */
    private boolean canWriteComment() {
        return article == null ? !isCommentWritable : !article.isCommentWritable;
    }

    /**
     * Besides closing the editor it calls like, which can start a login, show the permission
     * message or toggle the like.
     */
    public void refreshAll() {
        hideCommentEditor();
        like();
    }

    public void refreshComments() {
        adapter.loadComments(getContext(), articleId);
    }

    /**
     * Reporting takes two calls. false shows a confirmation whose positive button calls back with
     * true. That call checks the login again and then sends the report with a network check,
     * showing a toast on success or with the error message on failure.
     */
    void reportArticle(final boolean isConfirmed) {
        if (!LoginManager.getInstance().isLoggedIn(getContext())) {
            LoginManager.getInstance().login(getContext(), LoginCallback.forReport(this))
                    .setAlert(resolveString(R.string.need_login), null).execute();
        } else if (isConfirmed) {
            CafeRequests.getReportArticleRequest(articleId).checkNetworkConnected(true).execute(getContext(), new RequestListener() {
                public void onReported(Responses.ReportResponse result) {
                    if (result.success) {
                        Toast.makeText(getContext(), resolveString(R.string.article_report_completed), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                    Toast.makeText(getContext(), error.errorMessage, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Response response) {
                    onReported((Responses.ReportResponse) response);
                }
            });
        } else {
            AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.article_report_alert_message))
                    .setListener(new AlertDialogFragment.DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog, int which) {
                            reportArticle(true);
                        }
                    }).show();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Article view and replies view use different background colours.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), isArticleView() ? R.color.white1 : R.color.white2));
        // The adapter must exist before retry at the end of this method, because loadArticle
        // resets it.
        adapter = new CommentListAdapter(getContext(), this, isArticleView());
        setListAdapter(adapter);
        // Remembers where a touch went down so the lift can be judged as a tap or a scroll.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            private float rawX;
            private float rawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rawX = event.getX();
                    rawY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && commentPopup != null && commentPopup.isAttachedToWindow() &&
                        (Math.abs(rawX - event.getX()) < 5.0F && Math.abs(rawY - event.getY()) < 5.0F)
                        ) {
                    // A lift within 5 px of the down point on both axes counts as a tap and
                    // closes an open comment editor.
                    hideCommentEditor();
                }
                // Returning false leaves the event to the list, so scrolling and row clicks still
                // work.
                return false;
            }
        });
        // Rows backed by an ArticleImageHolder are reset as they move to the scrap heap. Any
        // exception there is logged and swallowed so recycling goes on.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            private void releaseView(View view) {
                if (view != null && view.getTag() instanceof ArticleImageHolder) {
                    ArticleImageHolder holder = (ArticleImageHolder) view.getTag();
                    holder.resetView();
                }
            }

            @Override
            public void onMovedToScrapHeap(View view) {
                try {
                    releaseView(view);
                } catch (Exception e) {
                    Log.d(getClass().getSimpleName(), "exception:", e);
                }
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Pull-to-refresh skips the progress bar because the swipe spinner already shows.
        // loadArticle stops the spinner when the reload completes.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            hideCommentEditor();
            fetchArticle(false);
        });
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(ViewClickListener.instance());
        commentWriteButton = view.findViewById(R.id.comment_write);
        GlinkSdk.getTheme().applyFloatingButton(commentWriteButton, R.drawable.cf_btn_flcomment);
        // A new top-level comment has comment number -1; the parent number is -1 in article view
        // and the parent's number in replies view.
        commentWriteButton.setOnClickListener(v -> writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null)));
        commentPopup = CommentInputFragment.newInstance(getContext());
        // The target given to the presenter is echoed in each SendResult, and onEvent(SendResult)
        // uses it to decide which views reload.
        listHelper = new ReplyInputPresenter(commentPopup, isArticleView()
                ? ReplyInputPresenter.CommentTarget.ARTICLE : ReplyInputPresenter.CommentTarget.REPLIES);
        // Called last because loading uses the adapter and the swipe layout set up above.
        retry();
    }

    /**
     * Each resume registers a fresh forwarder, which pause removes again. Without that pairing,
     * callbacks would pile up with each resume.
     */
    @Override
    public void resume() {
        super.resume();
        backButton.setVisibility(View.VISIBLE);
        commentWriteButton.setVisibility(isReply() ? View.GONE : View.VISIBLE);
        final PlugFragmentManager pluginManager = PlugFragmentManager.getInstance();
        connectionListener = PluginCallbackForwarder.create(this, pluginManager);
        pluginManager.addCallback(connectionListener);
        // The flag is cleared before the editor opens, so the request from the arguments opens the
        // editor only on the first resume.
        if (showCommentEdit) {
            showCommentEdit = false;
            writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null));
        }
    }

    void handlePluginCallback(PlugFragmentManager pluginManager) {
        // hide the floating buttons while the comment input is open
        boolean inputOpen = CommentInputFragment.isInBackStack(pluginManager);
        backButton.setVisibility(inputOpen ? View.GONE : View.VISIBLE);
        // In replies view the write button stays hidden whether or not the input is open.
        commentWriteButton.setVisibility(isReply() || inputOpen ? View.GONE : View.VISIBLE);
    }

    @Override
    public void pause() {
        super.pause();
        hideCommentEditor();
        PlugFragmentManager.getInstance().removeCallback(connectionListener);
    }

    /**
     * Only a visible editor is closed, so the many callers may call this freely.
     */
    public void hideCommentEditor() {
        if (commentPopup.getVisibility() == View.VISIBLE) {
            commentPopup.closeInput();
        }
    }

    public void appendComment(CommentList.Comment2 comment) {
        // Delegates to the adapter's toggleExpanded for the given comment.
        adapter.toggleExpanded(getContext(), comment);
    }

    public void showCommentMenu(View anchor, final CommentList.Comment2 comment) {
        hideCommentEditor();
        // Comments share the article's action menu, with the report item hidden.
        PopupMenus.show(anchor, R.menu.article_more_actions, CommentMenuListener.create(this, comment))
                .getMenu().findItem(R.id.contents_report).setVisible(false);
    }

    /**
     * Always returns true, so the menu treats every item as consumed; items other than edit and
     * delete do nothing.
     */
    boolean handleCommentMenu(CommentList.Comment2 comment, MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            replyToComment(comment);
        } else if (item.getItemId() == R.id.contents_delete) {
            confirmDeleteComment(comment);
        }
        return true;
    }

    /**
     * In replies view, a tap on the parent comment opens the editor without a mention, and a tap
     * on another reply mentions its author. In article view, a request with the keyboard is
     * refused with a warning when a logged-in user may not comment. Otherwise a replies view opens
     * for the comment.
     */
    public void handleCommentAction(CommentList.Comment2 comment, boolean openKeyboard) {
        if (isReply()) {
            if (comment.commentNo == getParentCommentNo()) {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), null, null));
            } else {
                writeComment(Comment.newComment(-1, articleId, getParentCommentNo(), comment.userIdNo, comment.userName));
            }
        } else {
            if (openKeyboard && canWriteComment() && LoginManager.getInstance().isLoggedIn(getContext())) {
                String warnMessage = TextUtils.isEmpty(article.commentAuthDesc) ? resolveString(R.string.comment_write_permission_error) : article.commentAuthDesc;
                AlertDialogFragment.newMessageBuilder(getContext(), warnMessage).show();
            } else {
                hideCommentEditor();
                SdkNavigator.openRepliesFor(articleId, article, comment, openKeyboard);
            }
        }
    }

    public void handleCommentAt(int index, boolean openKeyboard) {
        // The index is passed to findCommentByNo as a comment number; when no comment matches,
        // nothing happens.
        final CommentList.Comment2 comment = adapter.findCommentByNo(index);
        if (comment != null) {
            handleCommentAction(comment, openKeyboard);
        }
    }

    public void showProfileDialog(String userIdNo, boolean isWriter) {
        hideCommentEditor();
        showProfile(userIdNo, isWriter);
    }

    /**
     * Snapshot that a replies view reports after a comment changes; the article view only compares
     * its article id before reloading.
     */
    static class CommentState {
        int articleId;
        CommentList.Comment2 parentComment;
        List<CommentList.Comment2> comments;
        CommentList.CommentCount commentCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getInt(ARG_ARTICLE_ID);
            String commentJson = args.getString(ARG_PARENT_COMMENT_JSON);
            if (commentJson != null) {
                // Rebuilds the parent comment from the JSON written by newInstance, which sets
                // replies mode for the fragment's whole life.
                parentComment = new GsonBuilder().create().fromJson(commentJson, CommentList.Comment2.class);
            }
            isLikeable = args.getBoolean(ARG_IS_LIKEABLE, false);
            isCommentWritable = args.getBoolean(ARG_IS_COMMENT_WRITABLE, false);
            // These defaults apply when newInstance got no article: nothing is likeable or
            // writable, and the level is -1.
            commentAuthDesc = args.getString(ARG_COMMENT_AUTH_DESC, "");
            cafeMemberLevel = args.getInt(ARG_CAFE_MEMBER_LEVEL, -1);
            showCommentEdit = args.getBoolean(ARG_SHOW_COMMENT_EDIT, false);
        }
    }

    /**
     * Every value other than the two listed hides the view, so an ImageView reused for another row
     * never keeps an earlier badge.
     */
    public static void setBadgeIcon(ImageView badge, int bestCafeType) {
        // 99: staff badge, 999: master badge
        switch (bestCafeType) {
            case 99:
                badge.setImageResource(R.drawable.pl_icon_pfstaff);
                badge.setVisibility(View.VISIBLE);
                break;
            case 999:
                badge.setImageResource(R.drawable.pl_icon_pfmaster);
                badge.setVisibility(View.VISIBLE);
                break;
            default:
                badge.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the loaded article. Its writer sees edit and delete but no report item; any other user
     * sees report but neither edit nor delete.
     */
    public void showArticleMenu(View anchor) {
        hideCommentEditor();
        PopupMenu menu = PopupMenus.show(anchor, R.menu.article_more_actions, ArticleMenuListener.create(this));
        if (article.isWriter) {
            menu.getMenu().findItem(R.id.contents_report).setVisible(false);
        } else {
            menu.getMenu().findItem(R.id.contents_edit).setVisible(false);
            menu.getMenu().findItem(R.id.contents_delete).setVisible(false);
        }
    }

    boolean handleArticleMenu(MenuItem item) {
        if (item.getItemId() == R.id.contents_edit) {
            ArticleActions.editArticle(getContext(), article.articleId);
        } else if (item.getItemId() == R.id.contents_delete) {
            ArticleActions.deleteArticle(getContext(), this, article.articleId, false);
        } else if (item.getItemId() == R.id.contents_report) {
            reportArticle(false);
        }
        // Always consumes the item, even when none of the three ids matched.
        return true;
    }

    /**
     * A like or its status for this article: the footer shows the new count and state.
     */
    public void onEvent(LikeApi.LikeState state) {
        if (state.articleId == articleId) {
            adapter.setLikeState(state.isReacted, state.count);
        }
    }

    /**
     * A comment written or edited in this view, or a reply in a replies view of this article: the
     * changed comment is reported (reply mode) and the list reloads.
     */
    public void onEvent(ReplyInputPresenter.SendResult result) {
        // An article view takes results from either editor target; a replies view takes only
        // REPLIES results. Results for other articles are ignored.
        if (result.comment.articleId == articleId && (isArticleView() || result.target == ReplyInputPresenter.CommentTarget.REPLIES)) {
            if (result.error != null) {
                showCommentResult(result.error);
            }
            fetchArticle(false);
        }
    }

    /**
     * A reply view changed a comment of this article: the list reloads, so the root comment and
     * the replies shown under it follow.
     */
    public void onEvent(CommentState state) {
        // Replies views ignore these states, and so do article views of other articles.
        if (isArticleView() && state.articleId == articleId) {
            fetchArticle(false);
        }
    }

    /**
     * Keeps what a login-gated action needs so it can run again once the login finishes. The
     * fragment is held only weakly, so a pending login does not keep a closed view alive.
     */
    @SuppressWarnings("WeakerAccess")
    static class LoginCallback implements Glink.OnLoggedInListener {
        enum PendingAction {COMMENT, LIKE, PROFILE, REPORT}

        final PendingAction action;
        final WeakReference<ArticleFragment> activityRef;
        final Comment comment;
        final String profileNickId;
        final boolean showWriteButton;

        private LoginCallback(PendingAction action, ArticleFragment fragment, Comment comment, String profileNickId, boolean showWriteButton) {
            this.action = action;
            activityRef = new WeakReference<>(fragment);
            this.comment = comment;
            this.profileNickId = profileNickId;
            this.showWriteButton = showWriteButton;
        }

        /**
         * One factory per pending action; each fills only the fields its action reads.
         */
        private static LoginCallback forComment(ArticleFragment fragment, Comment comment) {
            return new LoginCallback(PendingAction.COMMENT, fragment, comment, null, false);
        }

        private static LoginCallback forProfile(ArticleFragment fragment, String profileNickId, boolean showWriteButton) {
            return new LoginCallback(PendingAction.PROFILE, fragment, null, profileNickId, showWriteButton);
        }

        private static LoginCallback forLike(ArticleFragment fragment) {
            return new LoginCallback(PendingAction.LIKE, fragment, null, null, false);
        }

        private static LoginCallback forReport(ArticleFragment fragment) {
            return new LoginCallback(PendingAction.REPORT, fragment, null, null, false);
        }

        /**
         * Acts only on a successful login while the SDK activity is present. It forces an article
         * reload with a progress bar and replays the action from onComplete, which loadArticle
         * runs only after the article has loaded. That way like and writeComment see current
         * permissions. A failed channel load drops the action.
         */
        @Override
        public void onLoggedIn(boolean success) {
            if (GlinkSdk.getActivity() != null && success) {
                final ArticleFragment fragment = activityRef.get();
                if (fragment != null) {
                    ApiCache.loadCurrentChannel(GlinkSdk.getActivity(), new RequestListener<Response>() {
                        @Override
                        public void onSuccess(Response result) {
                            fragment.loadArticle((Responses.ArticleMenuInfo) result, fragment.isReply(), true, true, () -> {
                                // resume the action that was waiting for the login
                                final ArticleFragment target = activityRef.get();
                                if (target != null) {
                                    switch (action) {
                                        case COMMENT:
                                            target.writeComment(comment);
                                            break;
                                        case LIKE:
                                            target.like();
                                            break;
                                        case PROFILE:
                                            target.showProfile(profileNickId, showWriteButton);
                                            break;
                                        case REPORT:
                                            target.reportArticle(false);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(PlugError error) {
                        }
                    });
                }
            }
        }
    }
}
