/*
 * Holds one loaded article plus an optional second version, the draft detail, and turns each
 * version's contents into list items for the comment list adapter. getAllItems builds the first
 * list. setDetail must run before switchView, which splices one version's items into a caller's
 * list. switchView also records which version is showing, so getSubject and getAttachments read
 * from that same version.
 */
package com.naver.plug.cafe.ui.article;

import android.util.Log;

import com.naver.plug.cafe.api.ConnectionModels.Article2;
import com.naver.plug.cafe.api.ConnectionModels.ArticleDraft;
import com.naver.plug.cafe.ui.article.CommentListAdapter.ListItem;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.AttachmentConverter;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.cafe.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class ArticleViewData {
    /**
     * Set only by switchView, and true only after setDetail has supplied draftItems, so getSubject
     * and getAttachments never read a null detail because of it.
     */
    private boolean showDraft;

    private final Article2 info;
    private final List<ListItem> items;
    private ArticleDraft detail;
    private List<ListItem> draftItems;

    private String dateText;

    ArticleViewData(Article2 info) {
        this.info = info;
        this.items = toItems(info.getContents());
    }

    // Item types: 1 = text, 2 = image, 3 = video
    private List<ListItem> toItems(List<Content> contents) {
        // Content of any other type is logged and dropped, so the result can be shorter than
        // contents; the order is kept.
        List<ListItem> result = new ArrayList<>();
        for (Content content : contents) {
            if (content instanceof Text) {
                Text text = (Text) content;
                result.add(new ListItem(1, text));
            } else if (content instanceof ImageAttachment) {
                ImageAttachment attachment = (ImageAttachment) content;
                result.add(new ListItem(2, attachment));
            } else if (content instanceof VideoAttachment) {
                VideoAttachment attachment = (VideoAttachment) content;
                result.add(new ListItem(3, attachment));
            } else {
                Log.d("ViewArticle", "지원하지 않는 content 입니다.\n" + content);
            }
        }
        return result;
    }

    void setDetail(ArticleDraft detail) {
        this.detail = detail;
        // Precondition for switchView, which uses draftItems in both branches.
        draftItems = toItems(this.detail.getContents());
    }

    // Replaces the items after the header (type 0) with the other version's items
    void switchView(List<ListItem> target, boolean draft) {
        // Only the first type-0 item counts. If the list has none, the list is left alone and
        // showDraft keeps its old value.
        int headerPosition = -1;
        for (ListItem item : target) {
            if (item.type == 0) {
                headerPosition = target.indexOf(item);
                break;
            }
        }

        if (headerPosition != -1) {
            if (draft) {
                // New items go in right after the header before the old ones are removed, so they
                // take the old ones' place; e.g. [header, a, b, footer] switched to draft items x,
                // y becomes [header, x, y, a, b, footer], then [header, x, y, footer].
                target.addAll(headerPosition + 1, draftItems);
                target.removeAll(items);
            } else {
                target.addAll(headerPosition + 1, items);
                target.removeAll(draftItems);
            }
            showDraft = draft;
        }
    }

    boolean hasDetail() {
        return detail != null;
    }

    public boolean isDraft() {
        return showDraft;
    }

    public String getSubject() {
        return showDraft ? detail.subject : info.subject;
    }

    // Header (type 0), content items, footer (type 4)
    List<ListItem> getAllItems() {
        List<ListItem> all = new ArrayList<>();
        all.add(new ListItem(0, null));
        all.addAll(items);
        all.add(new ListItem(4, null));
        return all;
    }

    public String getMenuName() {
        return info.menuName;
    }

    public int getMenuId() {
        return info.menuId;
    }

    public String getWriterProfileImageUrl() {
        return info.writerProfileImageUrl;
    }

    public String getWriterId() {
        return info.writerId;
    }

    public boolean isWriter() {
        return info.isWriter;
    }

    public int getWriterMemberLevel() {
        return info.writerMemberLevel;
    }

    public String getWriterNickname() {
        return info.writerNickname;
    }

    public String getWriterMemberTypeName() {
        return info.writerMemberTypeName;
    }

    public String getWriteDate() {
        // Formatted once and cached; the cache only sticks if the formatter returns non-null.
        if (dateText == null) {
            dateText = DateFormatter.format(info.writeDateTime);
        }
        return dateText;
    }

    public int getReadCount() {
        return info.readCount;
    }

    public String getLinkUrl() {
        return info.linkUrl;
    }

    public List<Attachment> getAttachments() {
        // Converted again on each call, from whichever version is showing.
        return AttachmentConverter.toAttachments(showDraft ? detail.getContents() : info.getContents());
    }
}
