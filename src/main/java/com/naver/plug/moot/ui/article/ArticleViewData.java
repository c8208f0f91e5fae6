/*
 * Wraps one board-post response for the article screen. It turns the post's content blocks into
 * adapter list items, and once a translation response arrives it keeps a second, translated item
 * list. The list from getDisplayContents is bracketed by a type 0 item and a type 4 item;
 * switchContent later swaps the body between them and records which language is showing, and
 * getTitle reads that flag. The other getters read author and post fields from the response,
 * several with fallbacks for a missing author, and the formatted creation date is computed once
 * and cached.
 */
package com.naver.plug.moot.ui.article;

import android.net.Uri;
import android.util.Log;

import com.naver.plug.cafe.util.DateFormatter;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.User.LoungeUserProfile;
import com.naver.plug.moot.ui.write.model.MootGiphy;
import com.naver.plug.moot.ui.write.model.MootMeme;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootPoll;
import com.naver.plug.moot.ui.write.model.MootSnippet;
import com.naver.plug.moot.ui.write.model.MootText;
import com.naver.plug.moot.ui.write.model.MootVideo;

import java.util.ArrayList;
import java.util.List;

public class ArticleViewData {

    /**
     * Source response; most getters dereference response.data directly, so they expect the body to
     * be present.
     */
    private final MootResponses.MootBoardPostResponse response;
    /**
     * Null until applyTranslation runs; hasTranslation reports whether it is set.
     */
    private MootResponses.MootTranslatePost translatePost;

    /**
     * switchContent removes these exact item lists from a display list, so they are built once
     * here and never rebuilt.
     */
    private List<ArticleAdapter.ListItem> contents;
    private List<ArticleAdapter.ListItem> translatedContents;
    private String formattedDate;

    /**
     * True while translated items are displayed; only switchContent changes it, and getTitle picks
     * the title source from it.
     */
    private boolean translated;

    ArticleViewData(MootResponses.MootBoardPostResponse response) {
        this.response = response;
        // A missing body or content list yields an empty list, so getDisplayContents then returns
        // only the two bracket items.
        if (response.data == null || response.data.getContents() == null) {
            contents = new ArrayList<>();
        } else {
            contents = convertContents(response.data.getContents());
        }
    }

    void applyTranslation(MootResponses.MootTranslatePost translatePost) {
        this.translatePost = translatePost;

        // Unlike the constructor, there is no null check here, so the translation response must
        // carry data with a content list.
        translatedContents = convertContents(translatePost.data.getContents());
    }

    boolean hasTranslation() {
        return translatePost != null;
    }

    public boolean isTranslated() {
        return translated;
    }

    public String getTitle() {
        return translated ? translatePost.data.getTitle() : response.data.getTitle();
    }

    /**
     * Builds a fresh list on each call, so the caller owns it and can later pass it to
     * switchContent.
     */
    List<ArticleAdapter.ListItem> getDisplayContents() {
        // wrap the contents with a leading (0) and a trailing (4) item
        List<ArticleAdapter.ListItem> items = new ArrayList<>();
        items.add(new ArticleAdapter.ListItem(0, null));
        items.addAll(contents);
        items.add(new ArticleAdapter.ListItem(4, null));
        return items;
    }

    void switchContent(List<ArticleAdapter.ListItem> items, boolean translated) {
        // Finds the first type 0 item. If none is found, nothing changes, not even the translated
        // flag.
        int i = -1;
        for (ArticleAdapter.ListItem item : items) {
            if (item.type == 0) {
                i = items.indexOf(item);
                break;
            }
        }
        if (i != -1) {
            if (translated) {
                // New items go in right after the marker before the old ones are removed, so the
                // body keeps its place ahead of the trailer. Example: [0, a, b, 4] with translated
                // [x] becomes [0, x, a, b, 4] and then [0, x, 4].
                items.addAll(i + 1, translatedContents);
                items.removeAll(contents);
            } else {
                items.addAll(i + 1, contents);
                items.removeAll(translatedContents);
            }
            this.translated = translated;
        }
    }

    /**
     * Maps content blocks to list items in order. Photo, giphy and meme all become type 2 and
     * differ only in the wrapped model; any other type becomes a type 13 item with no payload and
     * is logged.
     */
    private List<ArticleAdapter.ListItem> convertContents(List<Post.Content> origins) {
        List<ArticleAdapter.ListItem> items = new ArrayList<>();
        for (Post.Content content : origins) {
            if (content.getContentType() == Post.Content.TYPE.TEXT) {
                Post.Content.Text textContent = (Post.Content.Text) content.getContent();
                MootText mootText = new MootText(textContent.getText());
                items.add(new ArticleAdapter.ListItem(1, mootText));
            } else if (content.getContentType() == Post.Content.TYPE.PHOTO) {
                // Photo, giphy and meme blocks all read their image URL through the Photo content
                // class.
                Uri profileUrl = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootPhoto mootPhoto = new MootPhoto(profileUrl, (Post.PhotoContent) content);
                items.add(new ArticleAdapter.ListItem(2, mootPhoto));
            } else if (content.getContentType() == Post.Content.TYPE.GIPHY) {
                Uri profileUrl = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootGiphy mootGiphy = new MootGiphy(profileUrl, (Post.GiphyContent) content);
                items.add(new ArticleAdapter.ListItem(2, mootGiphy));
            } else if (content.getContentType() == Post.Content.TYPE.MEME) {
                Uri profileUrl = Uri.parse(((Post.Content.Photo) content.getContent()).getImageUrl());
                MootMeme mootMeme = new MootMeme(profileUrl, (Post.MemeContent) content);
                items.add(new ArticleAdapter.ListItem(2, mootMeme));
            } else if (content.getContentType() == Post.Content.TYPE.VIDEO) {
                Uri profileUrl = Uri.parse(((Post.Content.Video) content.getContent()).getImageUrl());
                MootVideo mootVideo = new MootVideo(profileUrl);
                items.add(new ArticleAdapter.ListItem(3, mootVideo));
            } else if (content.getContentType() == Post.Content.TYPE.POLL) {
                Post.Content.Poll pollContent = (Post.Content.Poll) content.getContent();
                // The poll model keeps the content number alongside the poll data.
                MootPoll mootVote = new MootPoll(content.getContentNo(), pollContent);
                items.add(new ArticleAdapter.ListItem(11, mootVote));
            } else if (content.getContentType() == Post.Content.TYPE.SNIPPET) {
                Post.Content.Snippet snippetContent = (Post.Content.Snippet) content.getContent();
                MootSnippet mootBlockQuote = new MootSnippet(snippetContent);
                items.add(new ArticleAdapter.ListItem(12, mootBlockQuote));
            } else {
                items.add(new ArticleAdapter.ListItem(13, null));
                Log.d("MootViewArticle", "지원하지 않는 content 입니다.\n" + content);
            }
        }
        return items;
    }

    public String getBoardName() {
        return response.data.getBoardName();
    }

    public int getBoardNo() {
        // The board number is narrowed to int, so a value beyond int range wraps.
        return (int) response.data.getBoardNo();
    }

    public long getPostNo() {
        return response.data.getPostNo();
    }

    public String getAuthorProfileImageUrl() {
        // Returns null, not an exception, when the body, author or image URL is absent.
        if (response.data == null || response.data.getAuthor() == null ||
                response.data.getAuthor().getProfileImageUrl() == null) {
            return null;
        } else {
            return response.data.getAuthor().getProfileImageUrl();
        }
    }

    public String getAuthorUserNo() {
        // Expects an author to be present, since it has no fallback.
        return String.valueOf(response.data.getAuthor().getUserNo());
    }

    public boolean isMyPost() {
        LoungeUserProfile author = response.data.getAuthor();
        // Compares the logged-in user number with the author's number; a missing author is never
        // the logged-in user.
        return author != null && LoginSession.getUserNo() == author.getUserNo();
    }

    public int getAuthorLevel() {
        // Falls back to level 1 when the response, body or author is missing.
        return (response == null || response.data == null || response.data.getAuthor() == null) ?
                1 : response.data.getAuthor().getLevel();
    }

    public boolean isAuthorDisplayLevel() {
        // Falls back to false and an empty title under the same missing-data conditions.
        return (response == null || response.data == null || response.data.getAuthor() == null) ?
                false : response.data.getAuthor().isDisplayLevel();
    }

    public String getAuthorUserTitle() {
        return (response == null || response.data == null || response.data.getAuthor() == null ||
                response.data.getAuthor().getUserTitle() == null) ? "" :
                response.data.getAuthor().getUserTitle();
    }

    public String getAuthorUserName() {
        if (response.data == null || response.data.getAuthor() == null ||
                response.data.getAuthor().getUserName() == null) {
            return "Unknown User";
        } else {
            return response.data.getAuthor().getUserName();
        }
    }

    public String getFormattedCreatedAt() {
        // Formatted on the first call and cached in formattedDate for every later call.
        if (formattedDate == null) {
            formattedDate = DateFormatter.format(response.data.getCreatedAt());
        }
        return formattedDate;
    }

    public int getReadCount() {
        return response.data.getReadCount();
    }

    public String getShareUrl() {
        return response.data.getShareUrl();
    }

    public List<Post.Content> getContents() {
        return response.data.getContents();
    }

    public int getCommentCount() {
        return response.data.getCommentCount();
    }

}
