/*
 * Backs a ListView that shows one post: its content rows from ArticleViewData, then an optional
 * comments header and comment rows, then one extra trailing row that is never stored. items holds
 * every stored row, getCount reports items.size() + 1, and itemAt builds the trailing row on
 * demand as either an empty-comments view or an empty-space view. setPost must run first because
 * it creates model and items and sets loadedCount to 0. onCommentsLoaded then appends comments,
 * either under a comments header (paged) or at the end (inline). Network results come back through
 * the static methods that take the adapter, and the fragment is reached only through a
 * WeakReference, so fragment calls are skipped once it has been collected.
 */
package com.naver.plug.moot.ui.article;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.request.MootRequest;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.article.holder.CommentViewHolder;
import com.naver.plug.moot.ui.article.holder.DeletedCommentViewHolder;
import com.naver.plug.moot.ui.article.view.poll.PollHolder;
import com.naver.plug.moot.ui.post.view.PostHeaderHolder;
import com.naver.plug.moot.ui.post.view.PostMenuHolder;
import com.naver.plug.moot.ui.post.view.PostPhotoHolder;
import com.naver.plug.moot.ui.post.view.SnippetHolder;
import com.naver.plug.moot.ui.post.view.VideoHolder;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    /**
     * View type ids. ListView also uses them as recycling buckets, so getViewTypeCount must stay
     * above the largest id.
     */
    private final static int VIEW_HEADER = 0;
    private final static int VIEW_TEXT = 1; // 본문 텍스트
    private final static int VIEW_IMAGE_MOOT = 2; // 본문 사진
    private final static int VIEW_VIDEO_MOOT = 3; // 본문 동영상
    private final static int VIEW_FOOTER_MOOT = 4; // 본문 좋아요 등
    private final static int VIEW_COMMENTS_HEADER = 5; // 댓글 갯수, 더보기 등 페이징 관련
    private final static int VIEW_COMMENT_MOOT = 6; // 일반 댓글
    private final static int VIEW_COMMENT_DELETED_MOOT = 7; // 삭제된 댓글
    private final static int VIEW_COMMENT_EXTERNAL_MOOT = 8;
    private final static int VIEW_EMPTY_COMMENTS = 9; // 댓글 없음
    private final static int VIEW_EMPTY_SPACE = 10;
    private final static int VIEW_VOTE = 11; // 투표
    private final static int VIEW_SNIPPET_SMALL = 12;
    private final static int VIEW_NOT_SUPPORT = 13; // 지원하지 않는 뷰

    /**
     * Row model for every position except the trailing one. It is null until setPost or
     * appendComments creates it, and getCount reports 0 while it is null.
     */
    List<ListItem> items;
    /**
     * Always the opposite of paged. It only decides whether an external comment's divider margin
     * is moved in getView.
     */
    private final boolean inline;
    private final boolean paged;

    /**
     * A value of -1 means unknown. setPost sets loadedCount to 0, and each paged load adds the
     * page size and stores the server total. For example, with a total of 25 and a first page of
     * 10, loadedCount becomes 10, remainingCount is 15 and the "more" button shows.
     */
    private int loadedCount = -1;
    private int totalCount = -1;
    /**
     * Cached like state for the footer row. setPost reads it from the response and setLiked
     * adjusts it locally without a request.
     */
    private boolean liked;
    private int likeCount = -1;

    ArticleViewData model;


    /**
     * Non-null while a post translation request is in flight. loadComments returns early while it
     * is set, and both onTranslatePost and onTranslatePostError clear it.
     */
    MootRequest<MootResponses.MootTranslatePost> pendingRequest;

    private final Context context;
    /**
     * Weak, so the adapter and its pending request callbacks do not keep the fragment alive. Each
     * use checks for null or goes through getArticleView, which may return null.
     */
    final WeakReference<ArticleFragment> viewRef;

    /**
     * Mode is fixed here: paged puts comments under a header with counts, and otherwise comments
     * are appended inline.
     */
    ArticleAdapter(Context context, ArticleFragment fragment, boolean paged) {
        this.context = context;
        this.viewRef = new WeakReference<>(fragment);
        this.paged = paged;
        this.inline = !paged;
    }

    /**
     * Inline mode only. It appends comments in response order at the end and creates the list if
     * needed, but leaves loadedCount and totalCount untouched.
     */
    private void appendComments(MootResponses.MootBoardPostCommentsResponse res) {
        if (items == null) {
            items = new ArrayList<>();
        }
        List<ListItem> appended = toItems(res);
        items.addAll(appended);
    }

    /**
     * Asks the fragment to fetch the next comment page, and does nothing if the fragment is gone.
     */
    static void onCommentsMoreClick(ArticleAdapter adapter, View view) {
        ArticleFragment a = adapter.viewRef.get();
        if (a != null) a.loadMoreComments();
    }

    /**
     * Only hides the loading indicator that toggleTranslation showed. The comment's
     * TranslationState is left empty, so the next tap requests the translation again.
     */
    static void onTranslateTextError(ArticleAdapter adapter, PlugError error) {
        adapter.notifyTranslationStart();
    }

    /**
     * Clears the in-flight marker, stores the translation in the model, has the model rewrite
     * items with the flag true, and refreshes the list.
     */
    static void onTranslatePost(ArticleAdapter adapter, MootResponses.MootTranslatePost post) {
        adapter.pendingRequest = null;
        adapter.model.applyTranslation(post);
        adapter.model.switchContent(adapter.items, true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches the result in the comment's own TranslationState and switches it to translated. Null
     * data is stored as "", which toggleTranslation treats as not yet fetched.
     */
    static void onTranslateText(ArticleAdapter adapter, TranslationState state, MootResponses.MootTranslateText text) {
        adapter.notifyTranslationStart();
        state.translated = true;
        state.translatedText = text.data == null ? "" : text.data;
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards a tap on an unsupported content row to the fragment, if it still exists.
     */
    static void onNotSupportClick(ArticleAdapter adapter, View view) {
        if (adapter.getArticleView() != null) {
            adapter.getArticleView().onNotSupportedItemClick();
        }
    }

    /**
     * Only clears pendingRequest, so a later loadComments call can send the request again. The
     * model keeps whatever content it had.
     */
    static void onTranslatePostError(ArticleAdapter adapter, PlugError error) {
        adapter.pendingRequest = null;
    }

    /**
     * True when the comment sits in the last stored row. The trailing synthetic row is not
     * counted, so the final comment before it still counts as last.
     */
    private boolean isLastComment(long commentId) {
        return indexOfComment(commentId) >= items.size() - 1;
    }

    /**
     * Linear scan that matches only live comment rows (normal or external). Deleted rows never
     * match, so lookups for deleted comments return -1. The first match wins.
     */
    private int indexOfComment(long commentId) {
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = items.get(i);
            if (item.type != VIEW_COMMENT_MOOT && item.type != VIEW_COMMENT_EXTERNAL_MOOT) continue;
            Comment c = (Comment) item.data;
            if (commentId == c.getCommentNo()) return i;
        }
        return -1;
    }

    // 마지막 위치는 댓글 없음 또는 빈 여백 뷰
    private ListItem itemAt(int position) {
        // The position equal to items.size() is the extra row that getCount adds. It becomes the
        // empty-comments view only in paged mode while a header exists, zero comments are loaded
        // and the total is known; otherwise it is empty space. A fresh ListItem is built on each
        // call, so its extra is null.
        if (items.size() == position) {
            int viewType = hasPagedHeader() && paged
                    ? VIEW_EMPTY_COMMENTS : VIEW_EMPTY_SPACE;

            return new ListItem(viewType, null);
        } else {
            return items.get(position);
        }
    }

    /**
     * Wraps each comment in a ListItem, which picks live or deleted type and gives it a fresh
     * TranslationState. response.data must be non-null.
     */
    private List<ListItem> toItems(MootResponses.MootBoardPostCommentsResponse response) {
        List<Comment> comments = response.data;
        List<ListItem> ret = new ArrayList<>();
        for (Comment c : comments) {
            ListItem item = new ListItem(c);
            ret.add(item);
        }
        return ret;
    }

    /**
     * The first page adds a header at the end, followed by its comments. Later pages are inserted
     * directly after the header, so newer pages appear above earlier ones. For example, with the
     * header at 5 and ten comments at 6–15, the next ten go to 6–15 and the older ones shift to
     * 16–25. A null response changes nothing, including the counts.
     */
    private void appendPagedComments(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        if (response != null) {
            int headerIndex = indexOfHeader();
            if (headerIndex == -1) {
                items.add(new ListItem(VIEW_COMMENTS_HEADER, null));
                items.addAll(toItems(response));
            } else {
                items.addAll(headerIndex + 1, toItems(response));
            }
            this.totalCount = totalCount;
            this.loadedCount += response.data.size();
        }
    }

    /**
     * Returns the TranslationState for comment rows, and null for content rows and the trailing
     * row.
     */
    private Object extraAt(int position) {
        return itemAt(position).extra;
    }

    /**
     * Shows the fragment's loading indicator, and is skipped if the fragment is gone.
     */
    private void notifyLoading() {
        ArticleFragment a = viewRef.get();
        if (a != null) a.showLoading();
    }

    /**
     * Hides the fragment's loading indicator. Both translate-text callbacks call it to end the
     * indicator that notifyLoading started.
     */
    final void notifyTranslationStart() {
        ArticleFragment a = viewRef.get();
        if (a != null) a.hideLoading();
    }

    final ArticleFragment getArticleView() {
        return viewRef.get();
    }

    private int indexOfHeader() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).type == VIEW_COMMENTS_HEADER) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Decides whether the "more" button hides. With loaded 10 and total 10 it returns true. It is
     * also true when both counts are -1.
     */
    private boolean allLoaded() {
        return loadedCount >= totalCount;
    }

    /**
     * The number shown on the "more" button. For example, a total of 25 with 10 loaded gives 15.
     */
    private int remainingCount() {
        return totalCount - loadedCount;
    }

    /**
     * True only while a comments header is in the list, nothing is loaded yet and the total is
     * known. itemAt uses it to choose the empty-comments row.
     */
    private boolean hasPagedHeader() {
        return loadedCount == 0 && totalCount != -1 && indexOfHeader() != -1;
    }

    ArticleViewData getModel() {
        return model;
    }

    /**
     * Ignored while a translation request is pending. If the model already holds a translation, it
     * switches items between the two versions locally with no network call. Otherwise it sends
     * page, cast to long, to translatePost, with listeners bound to this adapter whose results
     * arrive in onTranslatePost or onTranslatePostError.
     */
    void loadComments(int page) {
        if (pendingRequest != null) return;
        if (model.hasTranslation()) {
            model.switchContent(items, !model.isTranslated());
            this.notifyDataSetChanged();
            return;
        }
        pendingRequest = MootApi.translatePost((long) page, TranslatePostListener.create(this),
                TranslatePostErrorListener.create(this));
    }

    /**
     * Routes by mode and then refreshes. totalCount is used only in paged mode.
     */
    void onCommentsLoaded(MootResponses.MootBoardPostCommentsResponse response, int totalCount) {
        if (paged) {
            appendPagedComments(response, totalCount);
        } else {
            appendComments(response);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Replaces model and items wholesale and sets loadedCount to 0, leaving totalCount as it was.
     * liked stays unchanged when the response has no viewer.
     */
    void setPost(MootResponses.MootBoardPostResponse response) {
        model = new ArticleViewData(response);
        items = model.getDisplayContents();
        loadedCount = 0;
        if (response.data != null) {
            if (response.data.getViewer() != null) {
                liked = response.data.getViewer().getEmotion() == Post.Viewer.EMOTION.LIKE;
            }
            likeCount = response.data.getLikeCount();
        }
        this.notifyDataSetChanged();
    }

    /**
     * The first tap on a comment shows the loading indicator and fetches its translation. Later
     * taps only flip the cached state. The cast is valid because indexOfComment returns only
     * comment rows, whose extra is a TranslationState. Deleted comments are not found, so nothing
     * happens for them.
     */
    void toggleTranslation(Comment comment) {
        int position = indexOfComment(comment.getCommentNo());
        if (position != -1) {
            TranslationState state = (TranslationState) extraAt(position);
            if (TextUtils.isEmpty(state.translatedText)) {
                notifyLoading();
                MootApi.translateText(comment.getText(), TranslateTextListener.create(this, state),
                        TranslateTextErrorListener.create(this));
            } else {
                state.translated = !state.translated;
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Optimistic local update: it toggles the user's vote on the subject, moves its count by one
     * (4 becomes 5 on add), then tells the callback. The list is not refreshed here.
     */
    void applyVote(PollHolder.Callback callback, boolean isAdd, long postId, Post.Content.Poll poll, Post.Content.Poll.Subject subject) {
        poll.toggleMyVote(subject.getSubjectNo());
        if (isAdd) {
            subject.setVoteCount(subject.getVoteCount() + 1);
        } else {
            subject.setVoteCount(subject.getVoteCount() - 1);
        }

        callback.onVote(getArticleView(), postId, poll, subject);
    }

    /**
     * Liking adds one to the count. Unliking subtracts one but never goes below 0, so a count of 0
     * stays 0.
     */
    void setLiked(boolean val) {
        liked = val;
        if (liked) likeCount++;
        else if (likeCount > 0) likeCount--;
        this.notifyDataSetChanged();

    }

    /**
     * Switches the row's view type in place and flags the comment as user-deleted, so rebuilding
     * its ListItem would yield the same type. Both counts drop by one whenever they are positive,
     * even if the comment was not found. With loaded 10 and total 25, remainingCount stays 15.
     */
    void markDeleted(Comment comment) {
        int index = indexOfComment(comment.getCommentNo());
        if (index != -1) {
            ListItem item = items.get(index);
            item.type = VIEW_COMMENT_DELETED_MOOT;

            Comment data = (Comment) item.data;
            data.setUserDeletion(true);
        }
        if (loadedCount > 0) loadedCount--;
        if (totalCount > 0) totalCount--;
        this.notifyDataSetChanged();
    }

    boolean isLiked() {
        return liked;
    }

    /**
     * Paged mode cuts items back to the rows before the header, dropping the header and all
     * comments, and resets loadedCount to 0. Inline mode empties the whole list. totalCount
     * returns to unknown in both modes.
     */
    void clearComments() {
        if (paged) {
            int headerIndex = indexOfHeader();
            if (headerIndex != -1) {
                items = items.subList(0, headerIndex);
            }
            loadedCount = 0;
        } else if (items != null && items.size() > 0) {
            items.clear();
        }
        totalCount = -1;
    }

    @Override
    public int getCount() {
        // One more than the stored rows, for the trailing empty row. It is 0 when no post has been
        // set.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row payload. It is null for the trailing row and for the comments header.
        return itemAt(position).data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return itemAt(position).type;
    }

    /**
     * Returns 15, one above the largest type id 13, so every id is a valid bucket.
     */
    @Override
    public int getViewTypeCount() {
        // 0~13
        return VIEW_NOT_SUPPORT + 2;
    }

    /**
     * Each case inflates its layout only when convertView is null, relying on ListView to recycle
     * views only within the same type. Holders are cached in the view tag and rebound on every
     * call. An unknown type throws IllegalStateException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TEXT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_text, parent, false);
                }
                MootText moot = (MootText) getItem(position);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(moot.getStyledCharSequence());

            break;
            case VIEW_NOT_SUPPORT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_not_support_moot, parent, false);
                }
                // The listener is set again on each bind, including on recycled views.
                convertView.setOnClickListener(NotSupportClickListener.create(this));
                break;
            case VIEW_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_header, parent, false);
                }
                PostMenuHolder postMenuHolder = (PostMenuHolder) convertView.getTag();
                if (postMenuHolder == null) {
                    postMenuHolder = new PostMenuHolder(convertView);
                    convertView.setTag(postMenuHolder);
                }
                postMenuHolder.bind(getArticleView(), model);
                break;
            case VIEW_IMAGE_MOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_image_moot, parent, false);
                }
                PostPhotoHolder photoHolder = (PostPhotoHolder) convertView.getTag();
                if (photoHolder == null) {
                    photoHolder = new PostPhotoHolder(convertView);
                    convertView.setTag(photoHolder);
                }

                // Takes the photo content from whichever of the three wrappers the row holds, and
                // marks memes. A row of any other class leaves photo null, and the holder is not
                // bound.
                Post.Content.Photo photo = null;
                boolean isMeme = false;
                Object item = getItem(position);
                if (item instanceof MootPhoto) {
                    photo = ((MootPhoto) getItem(position)).photoObject.getContent();
                } else if (item instanceof MootGiphy) {
                    photo = ((MootGiphy) getItem(position)).giphyContent.getContent();
                } else if (item instanceof MootMeme) {
                    photo = ((MootMeme) getItem(position)).memeContent.getContent();
                    isMeme = true;
                }
                if (photo != null)
                    photoHolder.bind(getArticleView(), photo, model, isMeme);

                break;
            case VIEW_VIDEO_MOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_video_moot, parent, false);
                }
                VideoAttachment attachment = (VideoAttachment) getItem(position);
                VideoHolder videoHolder = (VideoHolder) convertView.getTag();
                if (videoHolder == null) {
                    videoHolder = new VideoHolder(convertView);
                    convertView.setTag(videoHolder);
                }
                videoHolder.bind(getArticleView(), attachment, model);
                break;
            case VIEW_FOOTER_MOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_contents_footer, parent, false);
                }
                PostHeaderHolder headerHolder = (PostHeaderHolder) convertView.getTag();
                if (headerHolder == null) {
                    headerHolder = new PostHeaderHolder(convertView);
                    convertView.setTag(headerHolder);
                }
                headerHolder.bind(getArticleView(), model, liked, likeCount, null);

                break;
            case VIEW_COMMENTS_HEADER:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comments_header, parent, false);
                }

                // The count text shows only in paged mode. The "more" button hides once everything
                // is loaded, and its label uses remainingCount. The divider shows only in paged
                // mode after everything is loaded.
                convertView.findViewById(R.id.comments_text).setVisibility(paged ? View.VISIBLE : View.GONE);
                TextView more = (TextView) convertView.findViewById(R.id.comments_more);
                more.setVisibility(allLoaded() ? View.GONE : View.VISIBLE);
                more.setText(GlinkSdk.getString(R.string.comments_more_view, new Object[]{remainingCount()}));
                more.setOnClickListener(CommentsMoreClickListener.create(this));

                convertView.findViewById(R.id.comments_header_divider).setVisibility(paged && allLoaded() ? View.VISIBLE : View.GONE);
                break;
            case VIEW_COMMENT_MOOT:
            case VIEW_COMMENT_EXTERNAL_MOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_moot, parent, false);
                    // This setup runs only on inflation. That holds because external and normal
                    // comments recycle in separate buckets. External comments get 30dp profile
                    // images, and in inline mode their divider margins move.
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                    if (type == VIEW_COMMENT_EXTERNAL_MOOT) {
                        View profileImage = convertView.findViewById(R.id.writer_profile_image);
                        DisplayUtil.setSize(profileImage, DisplayUtil.dpToPx(30.0F), DisplayUtil.dpToPx(30.0F));

                        View profileStroke = convertView.findViewById(R.id.writer_profile_image_stroke);
                        DisplayUtil.setSize(profileStroke, DisplayUtil.dpToPx(30.0F), DisplayUtil.dpToPx(30.0F));

                        if (inline) {
                            View divider = convertView.findViewById(R.id.comment_divider);
                            DisplayUtil.setMargins(divider, DisplayUtil.dpToPx(48.0F), DisplayUtil.dpToPx(12.0F), -1, -1);
                        }
                    }
                }

                CommentViewHolder holder = (CommentViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new CommentViewHolder(convertView);
                    convertView.setTag(holder);
                }
                Comment comment = (Comment) getItem(position);
                boolean isLast = isLastComment(comment.getCommentNo());
                TranslationState state = (TranslationState) extraAt(position);
                holder.bind(getArticleView(), comment, isLast, paged, state);

                break;
            case VIEW_COMMENT_DELETED_MOOT:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_comment_deleted_moot, parent, false);
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.white1));
                }

                DeletedCommentViewHolder deletedHolder = (DeletedCommentViewHolder) convertView.getTag();
                if (deletedHolder == null) {
                    deletedHolder = new DeletedCommentViewHolder(convertView);
                    convertView.setTag(deletedHolder);
                }
                Comment comment2 = (Comment) getItem(position);
                // Deleted rows cannot be found by indexOfComment, so "last" is decided from the
                // position directly.
                boolean isLast2 = position >= items.size() - 1;
                deletedHolder.bind(getArticleView(), comment2, isLast2);

                break;
            case VIEW_EMPTY_COMMENTS:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_empty_comments, parent, false);
                }
                break;
            case VIEW_EMPTY_SPACE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_space, parent, false);
                }
                break;
            case VIEW_VOTE:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_vote, parent, false);
                }
                MootPoll poll = (MootPoll) getItem(position);
                PollHolder pollHolder = (PollHolder) convertView.getTag();
                if (pollHolder == null) {
                    pollHolder = new PollHolder(convertView);
                    convertView.setTag(pollHolder);
                }
                pollHolder.bind(getArticleView(), poll, model, getArticleView());
                break;
            case VIEW_SNIPPET_SMALL:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_article_snippet_small, parent, false);
                }
                MootSnippet snippet = (MootSnippet) getItem(position);
                SnippetHolder snippetHolder = (SnippetHolder) convertView.getTag();
                if (snippetHolder == null) {
                    snippetHolder = new SnippetHolder(convertView);
                    convertView.setTag(snippetHolder);
                }
                snippetHolder.bind(snippet.getSnippet(), getArticleView());
                break;
            default:
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }
        return convertView;
    }

    /**
     * Per-comment translation state, created for each comment row by ListItem(Comment). translated
     * picks which text shows, and translatedText caches the fetched result; empty means not
     * fetched yet.
     */
    public static class TranslationState {
        public boolean translated;
        public String translatedText;
    }

    /**
     * One list row. type is mutable so markDeleted can switch a comment's view in place. extra is
     * null except on comment rows.
     */
    public static class ListItem {
        public int type;
        public final Object data;
        final Object extra;

        ListItem(int type, Object data) {
            this.type = type;
            this.data = data;
            this.extra = null;
        }

        ListItem(Comment comment) {
            this.type = computeType(comment);
            this.data = comment;
            this.extra = new TranslationState();
        }

        /**
         * Any of the three deletion flags gives the deleted type; otherwise the row gets the
         * normal comment type.
         */
        private int computeType(Comment comment) {
            boolean deleted = comment.isDeleted() || comment.isForcedDeletion() || comment.isUserDeletion();
            return deleted ? VIEW_COMMENT_DELETED_MOOT : VIEW_COMMENT_MOOT;
        }
    }
}
