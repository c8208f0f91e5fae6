/*
 * Backs the article screen's ListView with one list of ListItem rows: article rows from
 * ArticleViewData, a comments header (type 5) and comment rows (6 root, 7 reply). getView picks a
 * layout and holder for each type. reset loads the article rows, and appendPage merges each
 * fetched comment page under the header. replaceComment, onCommentDeleted and toggleExpanded edit
 * single comment rows in place, and each comment row carries its CommentState. getEntry adds one
 * footer row past the end of the list. topLevel mode shows roots with their replies; flat mode
 * shows one thread under its parent.
 */
package com.naver.plug.cafe.ui.article;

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
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.api.analytics.CommentRequests;
import com.naver.plug.cafe.api.analytics.CommentRequests.CommentList;
import com.naver.plug.cafe.ui.article.holder.ArticleImageHolder;
import com.naver.plug.cafe.ui.article.holder.ArticleInfoHolder;
import com.naver.plug.cafe.ui.article.holder.ArticleSubjectHolder;
import com.naver.plug.cafe.ui.article.holder.CommentViewHolder;
import com.naver.plug.cafe.ui.article.holder.VideoItemHolder;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private final Context context;

    /**
     * Held weakly so the adapter does not keep the fragment alive; getCallback can return null,
     * and the holders receive that null as is.
     */
    private final WeakReference<ArticleFragment> callbackRef;

    private final boolean topLevel;
    /**
     * Always the inverse of topLevel, so exactly one of the two modes is active.
     */
    private final boolean flat;

    /**
     * Counts from the latest page; null means no page has arrived since the last reset, which
     * appendPage uses in flat mode to rebuild the list.
     */
    private CommentList.CommentCount count;
    private CommentList.CommentPage commentPage;
    /**
     * Running total of comments added by appendPage, used by getPageSize to size the next
     * top-level page.
     */
    private int loadedCount;
    private boolean hasMore;
    private List<ListItem> items;

    /**
     * Set by reset; loadComments and the article-row holders depend on it, so reset must run
     * before them.
     */
    private ArticleViewData listLoader;

    private int highlightIndex = -1;
    private String cafeType;

    /**
     * Non-null while an article translation request is in flight, which makes further loadComments
     * calls return early.
     */
    private Request<ConnectionModels.ArticleDraft> pendingRequest;

    CommentListAdapter(Context context, ArticleFragment callback, boolean topLevel) {
        this.context = context;

        this.callbackRef = new WeakReference<>(callback);

        this.topLevel = topLevel;
        this.flat = !topLevel;
    }

    private ArticleFragment getCallback() {
        return callbackRef.get();
    }

    /**
     * In topLevel mode the page's reversed comment list is used and each root is followed directly
     * by its children. In flat mode the page's list is used as is, without children. For example,
     * roots A (replies a1, a2) and B give rows B, A, a1, a2, provided getReversedComments reverses
     * the order.
     */
    private List<ListItem> buildItems(CommentList.CommentPage commentPage) {
        List<CommentList.Comment2> commentList =
                topLevel ? commentPage.getReversedComments() : commentPage.commentList;

        List<ListItem> items = new ArrayList<>();
        for (CommentList.Comment2 comment : commentList) {
            items.add(new ListItem(comment));

            if (topLevel) {
                for (CommentList.Comment2 reply : comment.getChildren()) {
                    items.add(new ListItem(reply));
                }
            }
        }
        return items;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each type number from 0 to 9, so a recycled view is only handed back
        // to rows of the same type.
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem entry = getEntry(position);
        return entry.type;
    }

    private int indexOfType(int type) {
        for (int index = 0; index < items.size(); index++) {
            if (items.get(index).type == type) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Replaces every row with the article's rows and clears the comment counters. commentPage is
     * kept, so isAllLoaded still reads the last page until appendPage replaces it.
     */
    void reset(ConnectionModels.Article2 article, Responses.ArticleMenuInfo menuInfo) {
        listLoader = new ArticleViewData(article);
        items = listLoader.getAllItems();
        count = null;
        loadedCount = 0;

        notifyDataSetChanged();

        this.cafeType = menuInfo.cafeType;
    }

    /**
     * The footer shows these as the like state and count.
     */
    void setLikeState(boolean isLiked, int likeCount) {
        // The flag is stored in hasMore and the count in highlightIndex; getView passes both to
        // the contents footer holder as they are.
        hasMore = isLiked;
        highlightIndex = likeCount;
        notifyDataSetChanged();
    }

    /**
     * Clears only the counters while a list exists; a new list, seeded with parentComment when
     * given, is made only when items is null.
     */
    void resetComments(CommentList.Comment2 parentComment) {
        count = null;
        loadedCount = 0;

        if (items == null) {
            items = new ArrayList<>();

            if (parentComment != null) {
                items.add(new ListItem(parentComment));
            }
        }
    }

    void replaceComment(CommentList.Comment2 comment) {
        int index = indexOfCommentNo(comment.commentNo);
        if (index == -1) {
            return;
        }

        // Keeps the row's expand and translation state only when the contents are unchanged.
        // Otherwise findState returns null, and the ListItem constructor then supplies a fresh
        // CommentState.
        CommentState state = findState(comment);

        items.remove(index);
        items.add(index, new ListItem(comment, state));

        notifyDataSetChanged();
    }

    /**
     * Returns the comment in the row directly below, or null when that row is not a comment or the
     * comment is last; the comment holder uses it when binding.
     */
    private CommentList.Comment2 findNextComment(int commentNo) {
        int index = indexOfCommentNo(commentNo);
        if (index == -1 || index >= items.size() - 1) {
            return null;
        }

        ListItem entry = items.get(index + 1);
        switch (entry.type) {
            case 6:
            case 7:
                return (CommentList.Comment2) entry.payload;
            default:
                return null;
        }
    }

    /**
     * The context parameter hides the field of the same name and is the one used for the request.
     */
    void toggleExpanded(Context context, CommentList.Comment2 comment) {
        int index = indexOfCommentNo(comment.commentNo);
        if (index == -1) {
            return;
        }

        CommentState state = (CommentState) getEntryState(index);

        // With no cached translation, the first toggle fetches one and only expands when the
        // request succeeds. A failed request leaves the state untouched, so a later toggle tries
        // again. Once text is cached, toggles just flip expanded.
        if (TextUtils.isEmpty(state.text)
                && !TextUtils.isEmpty(comment.getPlainContents())) {
            CafeRequests.getTranslateRequest(comment.getPlainContents())
                    .execute(context, new RequestListener<Responses.TranslationResponse>() {
                        @Override
                        public void onSuccess(Responses.TranslationResponse response) {
                            state.expanded = true;

                            // The first mention prefix is prepended to the translated text, for
                            // example "@name " followed by the result; a null result becomes an
                            // empty string.
                            List<String> mentionPrefixes = comment.getMentionPrefixes();
                            String text = response.result == null ? "" : response.result;
                            state.text = mentionPrefixes.isEmpty()
                                    ? text
                                    : (mentionPrefixes.get(0) + text);

                            notifyDataSetChanged();
                        }
                    });
        } else {
            state.expanded = !state.expanded;

            notifyDataSetChanged();
        }
    }

    // keeps the previous expand state only while the contents are unchanged
    private CommentState findState(CommentList.Comment2 comment) {
        // Looks up the row by commentNo and compares unescaped contents. When getView calls this
        // with a comment taken from the list, it finds the first row with that number, which is
        // normally the same row, so it returns that row's own state.
        CommentList.Comment2 previous = findCommentByNo(comment.commentNo);

        if (previous != null
                && TextUtils.equals(comment.getUnescapedContents(),
                previous.getUnescapedContents())) {
            return (CommentState) getEntryState(indexOfCommentNo(comment.commentNo));
        } else {
            return null;
        }
    }

    /**
     * Before any page arrives this is false. topLevel is done when no comments remain to fetch;
     * flat is done when the page has no pageModel or its prevPage is 0.
     */
    private boolean isAllLoaded() {
        if (commentPage != null) {
            return topLevel ? getPageSize() <= 0
                    : (commentPage.pageModel == null || commentPage.pageModel.prevPage == 0);
        }

        return false;
    }

    /**
     * topLevel asks for at most 20 of the comments not yet loaded. For example, with exposeCount
     * 45 the sizes go 20, 20 and then 5; after that 45 − 45 = 0, so isAllLoaded is true. Flat
     * always reports 20.
     */
    private int getPageSize() {
        return topLevel ? Math.min(commentPage.count.exposeCount - loadedCount, 20)
                : 20;
    }

    void appendPage(CommentList.CommentPage commentPage) {
        if (commentPage == null) {
            return;
        }

        this.commentPage = commentPage;

        // In flat mode the first page after a reset rebuilds the list from the page's parent,
        // dropping any earlier rows.
        if (flat && count == null) {
            items = new ArrayList<>();

            if (commentPage.parent != null) {
                items.add(new ListItem(commentPage.parent));
            }
        }
        count = commentPage.count;
        loadedCount += commentPage.commentList.size();

        // 5: comments header
        int headerIndex = indexOfType(5);
        if (headerIndex == -1) {
            items.add(new ListItem(5, null));
            items.addAll(buildItems(commentPage));
        } else {
            items.addAll(headerIndex + 1, buildItems(commentPage));
        }

        // Once a flat thread is fully loaded, its header row is removed, so no load-more control
        // stays on screen.
        if (flat && isAllLoaded()) {
            headerIndex = indexOfType(5);
            if (headerIndex != -1) {
                items.remove(headerIndex);
            }
        }

        notifyDataSetChanged();
    }

    private int indexOfCommentNo(int commentNo) {
        for (int index = 0; index < items.size(); index++) {
            ListItem item = items.get(index);

            switch (item.type) {
                case 6:
                case 7:
                    if (commentNo == ((CommentList.Comment2) item.payload).commentNo) {
                        return index;
                    }
            }
        }
        return -1;
    }

    /**
     * Despite the name, this toggles the article rows between their two views through listLoader;
     * comment pages are loaded through the fragment's loadCommentsFrom.
     */
    void loadComments(Context context, int articleNo) {
        if (pendingRequest != null) {
            return;
        }

        // With details already fetched it switches locally, to the view opposite isDraft.
        // Otherwise it fetches them once and switches to the translated view.
        if (listLoader.hasDetail()) {
            listLoader.switchView(items, !listLoader.isDraft());
            notifyDataSetChanged();
        } else {
            pendingRequest = CafeRequests.getTranslateArticleRequest(articleNo);
            pendingRequest.execute(context, new RequestListener<ConnectionModels.ArticleDraft>() {
                @Override
                public void onSuccess(ConnectionModels.ArticleDraft response) {
                    listLoader.setDetail(response);
                    listLoader.switchView(items, true);
                    notifyDataSetChanged();
                }

                @Override
                public void onFinally(ConnectionModels.ArticleDraft response, PlugError error) {
                    // Cleared on success and failure alike, so a failed request does not block
                    // later calls.
                    pendingRequest = null;
                }
            });
        }
    }

    void onCommentDeleted(CommentRequests.CommentDetailResponse response) {
        // The count is updated even when the deleted comment is not in the list.
        count = response.result.count;

        CommentList.Comment2 comment = response.result.comment;
        int index = indexOfCommentNo(comment.commentNo);
        if (index == -1) {
            return;
        }

        items.remove(index);

        // Because && binds tighter than ||, this reads (topLevel && replyCount > 0) || flat. A
        // root that still has replies in topLevel mode, or any root in flat mode, is put back at
        // its index as the returned comment with a fresh state, so the thread keeps its parent
        // row.
        if (comment.isRootComment()
                && (topLevel && comment.replyCount > 0
                || flat)) {
            items.add(index, new ListItem(comment));
        }

        notifyDataSetChanged();
    }

    /**
     * Only a fully loaded flat thread yields previews: the first three replies in list order, or
     * fewer when there are fewer. It returns null in every other case.
     */
    List<CommentList.Comment2> getPreviewComments() {
        if (!flat || !isAllLoaded()) {
            return null;
        }

        List<CommentList.Comment2> comments = new ArrayList<>();
        for (ListItem item : items) {
            // 7: reply comment
            if (item.type == 7) {
                comments.add((CommentList.Comment2) item.payload);
            }

            // The size is checked after each add, so the loop stops as soon as three replies are
            // collected.
            if (comments.size() >= 3) {
                break;
            }
        }
        return comments;
    }

    @Override
    public int getCount() {
        // The extra position is the footer row that getEntry builds; with no list there are no
        // rows at all.
        return items == null ? 0 : (items.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position).payload;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // the position after the last item is an empty-comments (8) or empty-space (9) footer
    private ListItem getEntry(int position) {
        ListItem item;

        // Only the position equal to the list size takes this branch. It gives the empty-comments
        // footer when a topLevel list has an exposeCount of 0, and the empty-space footer
        // otherwise, including while count is still null.
        if (items.size() == position) {
            item = new ListItem(
                    isCountZero() && topLevel
                            ? 8
                            : 9, null);
        } else {
            item = items.get(position);
        }
        return item;
    }

    private boolean isCountZero() {
        return count != null && count.exposeCount == 0;
    }

    private Object getEntryState(int position) {
        return getEntry(position).state;
    }

    /**
     * Each case inflates its layout only when no recycled view is given, and keeps its holder in
     * the view's tag so later binds reuse it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        switch (type) {
            case 0: // article header
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_header, parent, false);
                }

                ArticleSubjectHolder holder = (ArticleSubjectHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ArticleSubjectHolder(convertView);
                    convertView.setTag(holder);
                }
                holder.bind(getCallback(), listLoader);
                break;
            case 1: // text
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_text, parent, false);
                }

                Text text = (Text) getItem(position);

                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(text.getText());
                break;
            case 2: // image
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_image, parent, false);
                }

                ArticleImageHolder imageViewHolder = (ArticleImageHolder) convertView.getTag();
                if (imageViewHolder == null) {
                    imageViewHolder = new ArticleImageHolder(convertView);
                    convertView.setTag(imageViewHolder);
                }
                imageViewHolder.bind(getCallback(), (ImageAttachment) getItem(position), listLoader);
                break;
            case 3: // video
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_video, parent, false);
                }

                final VideoAttachment video = (VideoAttachment) getItem(position);
                VideoItemHolder videoViewHolder = (VideoItemHolder) convertView.getTag();
                if (videoViewHolder == null) {
                    videoViewHolder = new VideoItemHolder(convertView);
                    convertView.setTag(videoViewHolder);
                }
                videoViewHolder.bind(getCallback(), video, listLoader);
                break;
            case 4: // contents footer
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_contents_footer, parent, false);
                }

                ArticleInfoHolder footerHolder = (ArticleInfoHolder) convertView.getTag();
                if (footerHolder == null) {
                    footerHolder = new ArticleInfoHolder(convertView);
                    convertView.setTag(footerHolder);
                }
                footerHolder.bind(getCallback(), listLoader, count, hasMore, highlightIndex,
                        cafeType);
                break;
            case 5: // comments header
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_comments_header, parent, false);
                }

                TextView commentsText = (TextView) convertView.findViewById(R.id.comments_text);
                // The comments title shows only in topLevel mode.
                commentsText.setVisibility(topLevel ? View.VISIBLE : View.GONE);

                TextView commentsMore = (TextView) convertView.findViewById(R.id.comments_more);
                // The load-more control hides once everything is loaded, and its label shows the
                // next page size.
                commentsMore.setVisibility(isAllLoaded() ? View.GONE : View.VISIBLE);
                commentsMore.setText(GlinkSdk
                        .getString(R.string.comments_more_view, getPageSize()));
                commentsMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment may already be gone because it is only weakly referenced.
                        if (getCallback() == null) {
                            return;
                        }

                        // topLevel continues after the last comment number it has; flat asks for
                        // the previous page number. The unused argument is -1 in each case.
                        if (topLevel) {
                            getCallback().loadCommentsFrom(
                                    commentPage.getLastCommentNo(),
                                    -1);
                        } else {
                            getCallback().loadCommentsFrom(
                                    -1,
                                    commentPage.pageModel.prevPage);
                        }

                    }
                });

                View commentsHeaderDivider = convertView
                        .findViewById(R.id.comments_header_divider);
                commentsHeaderDivider.setVisibility(topLevel && isAllLoaded()
                        ? View.VISIBLE : View.GONE);
                break;
            case 6: // root comment
            case 7: // reply comment
                // Colour, sizes and margins are set only when the view is inflated. Root and reply
                // rows are separate view types, so a recycled view keeps the look of its own type.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_comment, parent, false);
                    convertView.findViewById(R.id.etc_items).setVisibility(View.VISIBLE);

                    // A flat-mode root, the thread's parent, gets white1; every other comment row
                    // gets white2.
                    convertView.setBackgroundColor(ContextCompat
                            .getColor(context, flat && type == 6
                                    ? R.color.white1 : R.color.white2));

                    // Reply rows shrink the profile image and its stroke to 30 dp.
                    if (type == 7) {
                        DisplayUtil.setSize(convertView.findViewById(R.id.writer_profile_image),
                                DisplayUtil.dpToPx(30),
                                DisplayUtil.dpToPx(30));
                        DisplayUtil.setSize(convertView.findViewById(R
                                        .id.writer_profile_image_stroke),
                                DisplayUtil.dpToPx(30),
                                DisplayUtil.dpToPx(30));

                        // In flat mode the reply divider also gets margins of 48 dp and 12 dp.
                        if (flat) {
                            DisplayUtil.setMargins(convertView.findViewById(R.id.comment_divider),
                                    DisplayUtil.dpToPx(48),
                                    DisplayUtil.dpToPx(12),
                                    -1,
                                    -1);
                        }
                    }
                }

                CommentViewHolder commentViewHolder = (CommentViewHolder) convertView.getTag();
                if (commentViewHolder == null) {
                    commentViewHolder = new CommentViewHolder(convertView);
                    convertView.setTag(commentViewHolder);
                }

                CommentList.Comment2 comment = (CommentList.Comment2) getItem(position);
                CommentList.Comment2 nextComment = findNextComment(comment.commentNo);

                // This state is the same object that toggleExpanded changes, so expansions and
                // translations show up after notifyDataSetChanged.
                CommentState state = findState(comment);

                commentViewHolder.bind(getCallback(), comment, nextComment, topLevel, state);
                break;
            case 8: // empty comments
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_article_empty_comments, parent, false);
                }
                break;
            case 9: // empty space
                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_empty_space, parent, false);
                }
                break;
            default:
                // Any type outside 0 to 9 reaches here, which keeps getViewTypeCount and the item
                // types in step.
                throw new IllegalStateException("지원하지 않는 view type 입니다.");
        }

        return convertView;
    }

    CommentList.Comment2 findCommentByNo(int commentNo) {
        int index = indexOfCommentNo(commentNo);
        return index == -1 ? null : (CommentList.Comment2) items.get(index).payload;
    }

    /**
     * One list row. Non-comment rows have a null state; comment rows always have a CommentState.
     */
    static class ListItem {
        final int type;
        final Object payload;
        final Object state;

        ListItem(int type, Object payload) {
            this.type = type;
            this.payload = payload;
            this.state = null;
        }

        ListItem(CommentList.Comment2 comment) {
            // Reply or root is decided from the comment itself, which sets the row type to 7 or 6.
            this.type = comment.isReply() ? 7 : 6;
            this.payload = comment;
            this.state = new CommentState();
        }

        ListItem(CommentList.Comment2 comment, CommentState state) {
            this.type = comment.isReply() ? 7 : 6;
            this.payload = comment;
            // A null state, as findState returns when the contents changed, is replaced with a
            // fresh one.
            this.state = state == null ? new CommentState() : state;
        }
    }

    /**
     * Per-row display state: expanded toggles the translated view, and text caches the
     * translation, where empty means none has been fetched yet.
     */
    public static class CommentState {
        public boolean expanded;
        public String text;
    }
}
