/*
 * Static navigation for the SDK's screens, built on the single PlugFragmentManager. showTabs adds
 * the tabs fragment under the tag plug.sdk.tabs. Most open methods then pick a cafe or moot
 * fragment by the SDK's mode and pass it to showFragment, which adds it inside that tabs fragment
 * and pushes it on the back stack. Child screens share the plug.sdk.child. prefix, which lets
 * getChildTags find them for closeFirstChildTab and closeLastChildTab. Tab lists come from the
 * replaceable TabFactory held in manager.
 */
package com.naver.plug.cafe.ui.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.StartTo;
import com.naver.plug.cafe.api.ConnectionModels;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CommentRequests;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.CafeInfoFragment;
import com.naver.plug.cafe.ui.article.ArticleFragment;
import com.naver.plug.cafe.ui.articles.ArticleListFragment;
import com.naver.plug.cafe.ui.articles.ArticlesFragment;
import com.naver.plug.cafe.ui.media.AllMediaFragment;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.ProfileFragment;
import com.naver.plug.cafe.ui.profile.articles.ProfileArticlesFragment;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.write.WriteActivity;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.ui.media.MediaListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Navigator for sdk with fragments.
 */
public class SdkNavigator {

    /**
     * Tab factory that findTabs, getTabTypes and currentTabs use; the default one until setManager
     * replaces it.
     */
    private static TabFactory manager = new TabFactory.DefaultTabFactory();

    /**
     * Every child screen tag gets this prefix, which isChildTag checks; for example, basicTag
     * article gives plug.sdk.child.article.
     */
    private static String childTag(final String basicTag) {
        return "plug.sdk.child." + basicTag;
    }

    public static List<TabItem> findTabs(final List<TabItem.TabType> tabTypes) {
        return manager.createTabs(tabTypes);
    }

    public static List<TabItem.TabType> getTabTypes(final boolean isReuse) {
        return manager.getTabTypes(isReuse);
    }

    /**
     * Gives an empty list instead of failing when no manager is passed, so getChildTags can loop
     * over the result directly.
     */
    private static List<String> childTags(final PlugFragmentManager plugFragmentManager) {
        return plugFragmentManager == null ? Collections.<String>emptyList() : plugFragmentManager.getTags();
    }

    /**
     * Returns whatever findFragmentByTag finds for the tag showTabs used; selectTab, onResponse,
     * resetTab and onTabHidden skip their work when it is null.
     */
    public static TabsFragment getTabs() {
        return (TabsFragment) fragmentManager().findFragmentByTag("plug.sdk.tabs");
    }

    /**
     * Outside cafe mode the moot article fragment is used. In either mode each opening gets its
     * own timestamped tag, because newPage is true.
     */
    public static void openArticle(final int articleId) {
        showFragment(!GlinkSdk.isCafeMode()
                ? com.naver.plug.moot.ui.article.ArticleFragment.newInstance(GlinkSdk.getContext(), articleId)
                : ArticleFragment.newInstance(GlinkSdk.getContext(), articleId),
                childTag("article"), true);
    }

    public static void openArticleAt(final int menuId, final int boardId, final int articleId) {
        showFragment(!GlinkSdk.isCafeMode()
                ? com.naver.plug.moot.ui.article.ArticleFragment.newInstance(GlinkSdk.getContext(), articleId)
                : ArticleFragment.newInstance(GlinkSdk.getContext(), articleId),
                childTag("article"), true);
    }

    /**
     * Always builds the moot article fragment, whatever the mode, and stacks it as a new page
     * under a replies tag.
     */
    public static void openReplies(final int menuId, final int boardId,
            final MootResponses.MootBoardPostResponse parent,
            final Comment comment, final boolean newTab) {
        showFragment(com.naver.plug.moot.ui.article.ArticleFragment.newInstance(GlinkSdk.getContext(), menuId, boardId, comment, newTab),
                childTag("replies"), true);
    }

    /**
     * Cafe counterpart of openReplies, passing the post and comment to the cafe article fragment.
     */
    public static void openRepliesFor(final int boardId,
            final ConnectionModels.Article2 post,
            final CommentRequests.CommentList.Comment2 comment, final boolean newTab) {
        showFragment(ArticleFragment.newInstance(GlinkSdk.getContext(), boardId, post, comment, newTab), childTag("replies"), true);
    }

    /**
     * Chooses the fragment by isMoot rather than isCafeMode; newPage decides whether this list
     * stacks or replaces an earlier articles screen.
     */
    public static void openArticles(final int menuId, final boolean isHeaderAvailable, final boolean newPage) {
        showFragment(GlinkSdk.isMoot() ? com.naver.plug.moot.ui.board.ArticleBoardFragment.newInstance(GlinkSdk.getContext(), menuId, isHeaderAvailable)
                : ArticleListFragment.newInstance(GlinkSdk.getContext(), menuId, isHeaderAvailable), childTag("articles"), newPage);
    }

    /**
     * The tabs fragment goes into the R.id.glink container of contentView. The later open methods
     * place their fragments inside it, so this runs first.
     */
    public static void showTabs(final Context context, final View contentView, final StartTo startTo) {
        final TabsFragment tabs = TabsFragment.newInstance(context, startTo);
        PlugFragmentManager.getInstance().beginTransaction().add(tabs, "plug.sdk.tabs", (ViewGroup) contentView, R.id.glink).commit();
    }

    /**
     * newPage is false, so an earlier media screen under the same tag is removed before the new
     * one is added.
     */
    public static void openAllMedia(final Menu menu) {
        showFragment(GlinkSdk.isCafeMode() ? AllMediaFragment.newInstance(GlinkSdk.getContext(), menu) : MediaListFragment.newInstance(GlinkSdk.getContext(), menu),
                childTag("allMedia"), false);
    }

    public static void selectTab(final TabItem.TabType tabType) {
        final TabsFragment tabs = getTabs();
        if (tabs != null) {
            tabs.selectTab(tabType);
        }
    }

    /**
     * Replaces the factory used by every later findTabs, getTabTypes and currentTabs call.
     */
    public static void setManager(final TabFactory manager) {
        SdkNavigator.manager = manager;
    }

    /**
     * With newPage the tag gets the digits of System.currentTimeMillis appended, so repeated
     * openings stack as separate back-stack entries. Without it, the fragment under the bare tag
     * is removed first so the new one takes its place; that removal never matches a timestamped
     * tag.
     */
    private static void showFragment(final PlugFragment fragment, final String tag, final boolean newPage) {
        String replaceTag = tag;
        if (newPage) {
            replaceTag = withTimestamp(tag);
        } else {
            removeTab(tag);
        }
        // Added into the R.id.tab_contents container of the tabs fragment and pushed on the back
        // stack under the same tag it was added with.
        fragmentManager().beginTransaction().add(fragment, replaceTag, getTabs(), R.id.tab_contents).addToBackStack(replaceTag).commit();
    }

    public static void openWriting(final WritingArticle source) {
        openWritingWith(source, false, false);
    }

    /**
     * A null source opens nothing. Both branches add under one write tag into R.id.glink_contents,
     * not tab_contents, and push it on the back stack.
     */
    public static void openWritingWith(final WritingArticle source, final boolean fromDraft,
            final boolean edit) {
        if (source == null) {
            return;
        }
        final String tag = childTag("write");
        if (GlinkSdk.isCafeMode()) {
            final WriteActivity writeActivity = WriteActivity.newInstance(GlinkSdk.getContext(), source, fromDraft, edit);
            fragmentManager().beginTransaction().add(writeActivity, tag, getTabs(), R.id.glink_contents)
                    .addToBackStack(tag).commit();
        } else {
            // Outside cafe mode the channel must be loaded first, so the writer appears only after
            // the request succeeds and its boards pass checkBoardsValidation; a failed request or
            // a failed check opens nothing.
            ApiCache.loadCurrentChannel(GlinkSdk.getContext(), new RequestListener<Response>() {
                @Override
                public void onFailure(PlugError error) {
                }

                @Override
                public void onSuccess(Response response) {
                    // The response is cast to MootCommunityInfo, so this listener expects
                    // loadCurrentChannel to deliver that type.
                    final MootResponses.MootCommunityInfo info = (MootResponses.MootCommunityInfo) response;
                    if (info.checkBoardsValidation()) {
                        source.setCommunityInfo(info);
                        final com.naver.plug.moot.ui.write.WriteActivity writeFragment = com.naver.plug.moot.ui.write.WriteActivity.newInstance(GlinkSdk.getContext(), source, fromDraft, edit);
                        fragmentManager().beginTransaction().add(writeFragment, tag, getTabs(), R.id.glink_contents)
                                .addToBackStack(tag).commit();
                    }
                }
            });

        }
    }

    /**
     * Both getters look up the same write tag but cast to different classes, so each one matches
     * only the writer opened in its own mode.
     */
    public static WriteActivity getWriteFragment() {
        return (WriteActivity) fragmentManager().findFragmentByTag(childTag("write"));
    }

    public static com.naver.plug.moot.ui.write.WriteActivity getMootWriteFragment() {
        return (com.naver.plug.moot.ui.write.WriteActivity) fragmentManager().findFragmentByTag(childTag("write"));
    }

    public static void onResponse(final Response response) {
        final TabsFragment tabs = getTabs();
        if (tabs != null) {
            tabs.applyResponse(response);
        }
    }

    /**
     * The moot profile is built with false in place of isChannel. In either mode the profile
     * screen replaces an earlier one rather than stacking.
     */
    public static void openProfile(final String userId, final boolean isChannel) {
        final PlugFragment fragment = GlinkSdk.isMoot()
                ? com.naver.plug.moot.ui.profile.ProfileFragment.newInstance(GlinkSdk.getContext(), true, userId, false)
                : ProfileFragment.newInstance(GlinkSdk.getContext(), true, userId, isChannel);
        showFragment(fragment, childTag("profile"), false);
    }

    /**
     * The boolean parameter named childTag goes to the fragment, while childTag(...) below still
     * calls the static method, because Java keeps method names and variable names apart.
     */
    public static void openProfileArticles(final String tag, final boolean childTag,
            final ProfileTab.TabType selected) {
        showFragment(ProfileArticlesFragment.newInstance(GlinkSdk.getContext(), childTag, selected, tag),
                childTag("profileArticles"), false);
    }

    /**
     * Uses the factory's default tabs, not the types returned by getTabTypes.
     */
    static List<TabItem> currentTabs() {
        return manager.createDefaultTabs();
    }

    /**
     * First and last follow the order in which PlugFragmentManager.getTags lists the child tags;
     * an empty list closes nothing.
     */
    static void closeFirstChildTab() {
        final List<String> childTags = getChildTags();
        if (!childTags.isEmpty()) {
            removeTab(childTags.get(0));
        }
    }

    /**
     * Null or empty names are rejected before the prefix test.
     */
    private static boolean isChildTag(final String name) {
        return !TextUtils.isEmpty(name) && name.startsWith("plug.sdk.child.");
    }

    public static void closeLastChildTab() {
        final List<String> childTags = getChildTags();

        if (!childTags.isEmpty()) {
            removeTab(childTags.get(childTags.size() - 1));
        }
    }

    /**
     * Removal goes by exact tag, so a timestamped tag must be passed in full.
     */
    private static void removeTab(final String tag) {
        fragmentManager().remove(tag);
    }

    /**
     * Only shows the progress indicator of the tabs fragment; onTabHidden hides it again, and both
     * do nothing when there is no tabs fragment.
     */
    public static void resetTab() {
        final TabsFragment tabsFragment = getTabs();
        if (tabsFragment != null) {
            tabsFragment.showProgress();
        }
    }

    public static void onTabHidden() {
        final TabsFragment tabs = getTabs();
        if (tabs != null) {
            tabs.hideProgress();
        }
    }

    /**
     * Uses the same articles tag as openArticles, so with newPage false it replaces whichever of
     * the two screens is there.
     */
    public static void openArticleList(final boolean newPage) {
        showFragment(ArticlesFragment.newInstance(GlinkSdk.getContext()), childTag("articles"), newPage);
    }

    /**
     * Uses its own link.article tag and replaces an earlier linked article instead of stacking.
     */
    public static void openLinkArticle(final int postId) {
        showFragment(ArticleFragment.newInstance(GlinkSdk.getContext(), postId), childTag("link.article"), false);
    }

    /**
     * Bypasses showFragment, so nothing under this tag is removed first and no timestamp is added.
     */
    public static void openCafeInfo() {
        final String tag = childTag("cafeInfo");
        final ErrorViewFragment fragment = !GlinkSdk.isCafeMode() ? com.naver.plug.moot.ui.profile.CafeInfoFragment.newInstance(GlinkSdk
                .getContext()) : CafeInfoFragment.newInstance(GlinkSdk.getContext());
        fragmentManager().beginTransaction().add(fragment, tag, getTabs(), R.id.glink_contents).addToBackStack(tag).commit();
    }

    private static String withTimestamp(final String fragmentTag) {
        return fragmentTag + System.currentTimeMillis();
    }

    private static PlugFragmentManager fragmentManager() {
        return PlugFragmentManager.getInstance();
    }

    /**
     * Keeps only prefixed tags, in the manager's order, so plug.sdk.tabs is never closed by
     * closeFirstChildTab or closeLastChildTab.
     */
    private static List<String> getChildTags() {
        final List<String> tags = new ArrayList<>();
        for (final String tag : SdkNavigator.childTags(PlugFragmentManager.getInstance())) {
            if (isChildTag(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }
}
