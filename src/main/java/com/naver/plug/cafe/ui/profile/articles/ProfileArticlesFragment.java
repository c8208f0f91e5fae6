/*
 * Shows a profile's content as switchable tabs: a radio group of tab buttons whose selection
 * decides which child fragment is visible in the content area. onCreate reads the profile id and
 * writer flag from the arguments that newInstance builds. onViewCreated loads the tab list into
 * tabs, then sets up the buttons either at once or, when StreamingFragments.isRtmpAvailable() is
 * true, after the current channel has been fetched. Tab setup attaches a listener that reads tabs
 * and calls ProfileTabs.showTabs, then checks the first tab, so tabs must be loaded before either
 * setup method runs.
 */
package com.naver.plug.cafe.ui.profile.articles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.ui.widget.ScrollListenerLayout;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.util.List;

public class ProfileArticlesFragment extends ErrorViewFragment {

    /**
     * Package-private so the selection listeners can read it on every check change; it is null
     * until onViewCreated loads it.
     */
    List<ProfileTab> tabs;
    private String profileId;
    private boolean isWriter; // 작성자 여부. 작성자가 아니면 좋아요 탭을 숨긴다


    public ProfileArticlesFragment(Context context) {
        super(context);
    }

    /**
     * 게시물 목록 표시 Fragment 를 생성한다.
     *
     * @param context         컨텍스트
     * @param isWriter        해당 프로필의 작성자 여부
     * @param selectedTabType 초기에 선택된 탭 Type
     * @param otherProfileId  얻을 정보의 대상 profileId
     * @return 생성된 Fragment
     */
    public static ProfileArticlesFragment newInstance(Context context, boolean isWriter, ProfileTab.TabType selectedTabType, String otherProfileId) {
        // These keys must match the ones read back in onCreate and in both setup methods; the enum
        // is stored as a Serializable.
        Bundle arguments = new Bundle();
        arguments.putString("com.naver.glink.OTHER_PROFILE_ID", otherProfileId);
        arguments.putBoolean("com.naver.glink.IS_WRITER", isWriter);
        arguments.putSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE", selectedTabType);

        ProfileArticlesFragment fragment = new ProfileArticlesFragment(context);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void setupTabs(final ViewGroup view) {
        View menuTabLayout = view.findViewById(R.id.menu_tab_layout);
        RadioGroup radioGroup = (RadioGroup) menuTabLayout.findViewById(R.id.profile_menu_radio_group);
        RadioButton writeTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_write_tab);
        RadioButton commentTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_comment_tab);
        RadioButton likeTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_like_tab);

        GlinkSdk.getTheme().applyCheckedStyle(writeTab, false);
        GlinkSdk.getTheme().applyCheckedStyle(commentTab, false);
        GlinkSdk.getTheme().applyCheckedStyle(likeTab, false);

        if (isWriter) {
            likeTab.setVisibility(View.VISIBLE);
        } else {
            likeTab.setVisibility(View.GONE);
        }

        // The listener is attached before the check() call below so that the first selection can
        // reach ProfileTabs.showTabs. The streaming button is not touched here, so its visibility
        // is whatever the layout gives it.
        radioGroup.setOnCheckedChangeListener(ProfileTabSelectListener.create(this, view));

        // A missing argument bundle and a missing entry both fall back to WRITE.
        ProfileTab.TabType selected = getArguments() != null ? (ProfileTab.TabType) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE") : null;
        selected = selected == null ? ProfileTab.TabType.WRITE : selected;

        // findTabId searches the loaded tab list, not the visible buttons, and returns 0 when the
        // type has no tab. For example, STREAMING under GlinkSdk.isMoot() finds nothing, because
        // that list holds only WRITE, COMMENT and LIKE, so the write tab is checked.
        int checkedId = ProfileTabs.findTabId(tabs, selected);

        // 아무것도 초기 선택되지 않은 경우 "게시물" 탭 선택
        if(checkedId == 0){
            checkedId = R.id.profile_write_tab;
        }


        radioGroup.check(checkedId);
    }

    private void setupTabsWithResponse(final ViewGroup view, Responses.ArticleMenuInfo menuInfo) {
        View menuTabLayout = view.findViewById(R.id.menu_tab_layout);
        RadioGroup radioGroup = (RadioGroup) menuTabLayout.findViewById(R.id.profile_menu_radio_group);
        RadioButton writeTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_write_tab);
        RadioButton commentTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_comment_tab);
        RadioButton likeTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_like_tab);
        RadioButton streamingTab = (RadioButton) menuTabLayout.findViewById(R.id.profile_streaming_tab);

        GlinkSdk.getTheme().applyCheckedStyle(writeTab, false);
        GlinkSdk.getTheme().applyCheckedStyle(commentTab, false);
        GlinkSdk.getTheme().applyCheckedStyle(likeTab, false);
        GlinkSdk.getTheme().applyCheckedStyle(streamingTab, false);

        // The only call comes from an onSuccess branch that has passed an instanceof check, so
        // menuInfo is non-null there. A null value would leave the group with no listener and
        // nothing checked.
        if (menuInfo != null) {
            if (isWriter) {
                likeTab.setVisibility(View.VISIBLE);
            } else {
                likeTab.setVisibility(View.GONE);
            }

            // The streaming button appears only when the channel reports live and RTMP is
            // available at the same time.
            if (menuInfo.live && StreamingFragments.isRtmpAvailable()) {
                streamingTab.setVisibility(View.VISIBLE);
            } else {
                streamingTab.setVisibility(View.GONE);
            }

            radioGroup.setOnCheckedChangeListener(ProfileTabSelectListenerMirror.create(this, view));

            ProfileTab.TabType selected = getArguments() != null ? (ProfileTab.TabType) getArguments().getSerializable("com.naver.glink.ARG_SELECTED_TAB_TYPE") : null;
            selected = selected == null ? ProfileTab.TabType.WRITE : selected;

            int checkedId = ProfileTabs.findTabId(tabs, selected);

            // 아무것도 초기 선택되지 않은 경우 "게시물" 탭 선택
            if(checkedId == 0){
                checkedId = R.id.profile_write_tab;
            }

            radioGroup.check(checkedId);
        }
    }



    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // The view is inflated with a null root, which is why the InflateParams lint warning is
        // suppressed; the returned view is not attached here.
        return inflater.inflate(R.layout.fragment_profile_articles_tab, null, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, profileId stays null and isWriter stays false, which hides the like
        // tab. This runs before onViewCreated, which needs both values.
        if (getArguments() != null) {
            profileId = getArguments().getString("com.naver.glink.OTHER_PROFILE_ID");
            isWriter = getArguments().getBoolean("com.naver.glink.IS_WRITER");
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each onViewCreated builds a fresh list with new child fragments, and it must exist
        // before either setup method runs.
        tabs = ProfileTabs.loadTabs(profileId);

        ScrollListenerLayout scrollView = (ScrollListenerLayout) view.findViewById(R.id.profile_list_scroll_view);
        scrollView.setEnable(true);
        scrollView.setNestedScrollEnable(true);

        if (StreamingFragments.isRtmpAvailable()) {
            // On this path, tab setup and retry() happen only once the channel request calls
            // onSuccess, so the tab buttons stay unconfigured until then.
            ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
                @Override
                public void onSuccess(Response response) {
                    // A cafe's ArticleMenuInfo carries the live flag used for the streaming tab; a
                    // lounge's community info has none.
                    if (response instanceof Responses.ArticleMenuInfo) {
                        setupTabsWithResponse(((ViewGroup) view), (Responses.ArticleMenuInfo) response);
                    } else {
                        setupTabs(((ViewGroup) view));
                    }
                    retry();
                }
            });
        } else {
            // Without RTMP no channel data is needed, so setup and retry() run at once and the
            // streaming button is not evaluated.
            setupTabs(((ViewGroup) view));
            retry();
        }
    }


    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }
}
