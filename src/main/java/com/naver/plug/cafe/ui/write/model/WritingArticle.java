package com.naver.plug.cafe.ui.write.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.moot.api.response.MootResponses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The article being written: its board (menuId), its id when it is an edit (-1 for a new one),
 * the subject and the body blocks. It travels in a Bundle as a Parcelable.
 */
public class WritingArticle implements Parcelable {
    private int menuId;
    private int articleId;
    private String subject;
    private List<Content> contents = new ArrayList<>();
    private transient MootResponses.MootCommunityInfo communityInfo;

    private WritingArticle() {
    }

    /**
     * -1 for either id means none: no board chosen yet, or a new article.
     */
    public static Builder create(int menuId, int articleId) {
        return new Builder(menuId, articleId);
    }

    public boolean isNew() {
        return articleId == -1;
    }

    public int getArticleId() {
        return articleId;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * The body blocks, in order; the writer edits this list in place.
     */
    public List<Content> getContentList() {
        return contents;
    }

    /**
     * The body as the JSON array the PLUG route saves as "contents".
     */
    public String getContents() {
        return Content.GSON.toJson(contents);
    }

    /**
     * The whole article (menuId, subject, contents) as the JSON the cafe article API saves.
     */
    public String getResolvedArticleJson() {
        Map<String, Object> article = new HashMap<>();
        article.put("menuId", menuId);
        article.put("subject", subject);
        article.put("contents", contents);
        return Content.GSON.toJson(article);
    }

    public void setCommunityInfo(MootResponses.MootCommunityInfo communityInfo) {
        this.communityInfo = communityInfo;
    }

    public MootResponses.MootCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Content.GSON.toJson(this));
    }

    public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
        @Override
        public WritingArticle createFromParcel(Parcel source) {
            return Content.GSON.fromJson(source.readString(), WritingArticle.class);
        }

        @Override
        public WritingArticle[] newArray(int size) {
            return new WritingArticle[size];
        }
    };

    public static class Builder {
        private final WritingArticle article = new WritingArticle();

        Builder(int menuId, int articleId) {
            article.menuId = menuId;
            article.articleId = articleId;
        }

        public WritingArticle build() {
            return article;
        }
    }
}
