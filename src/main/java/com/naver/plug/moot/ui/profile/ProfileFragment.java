/*
 * Shows a lounge member's profile: either the signed-in user's own, or another member's chosen by
 * a user id in the arguments. onViewCreated binds the views and loads the current channel, and
 * success runs refreshOrLogout. That method either shows the cafe info view for a signed-out own
 * profile or calls retry. retry leads to requestProfile; its success fills the header and fires a
 * second lounge-user request for counts and the image, while its errors choose between a retry
 * message, the join view and the cafe info view. removeCafeViews takes these overlays off the root
 * container before reloads.
 */
package com.naver.plug.moot.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.plug.PlugResources;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.CafeInfoView;
import com.naver.plug.cafe.ui.profile.CafeJoinView;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.util.ProfileStats;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.cafe.util.image.GlideImageLoader;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.api.request.MootApi;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.common.ImageType;
import com.naver.plug.moot.common.UrlBuilder;
import com.naver.plug.moot.login.LoginSession;
import com.naver.plug.moot.ui.viewer.ImagePreview;

public class ProfileFragment extends ErrorViewFragment {
    /**
     * Keys written by newInstance; onCreate reads the other-profile flag and, only for another
     * member's profile, the user id.
     */
    private static final String INTENT_OTHERPROFILE = "com.naver.glink.OTHERPROFILE";
    private static final String INTENT_OTHERPROFILE_ID = "com.naver.glink.OTHERPROFILE_ID";
    private static final String INTENT_IS_MY_PROFILE = "com.naver.glink.IS_MY_PROFILE";

    SwipeRefreshLayout refreshLayout;
    private ViewGroup container;
    /**
     * Filled from lounge-user responses and passed to the edit dialog and the image preview; both
     * stay null until the first response arrives.
     */
    String userName, imageUrl;
    private View infoLayout, articlesLayout, liveLayout;
    private CafeJoinView cafeJoinView;
    private CafeInfoView cafeInfoView;
    TextView postCountView, commentCountView, likeCountView;
    private TextView visitCountView, nicknameView;
    ImageView profileImageView;
    /**
     * Set in onViewCreated from the argument id or stored preferences, and for the own profile
     * overwritten from LoginSession by requestProfile; the article buttons read it at click time.
     */
    private int userNo;
    /**
     * onViewCreated switches this to false when the id belongs to the signed-in user.
     */
    private boolean isOtherProfile;
    private String otherUserId;


    public ProfileFragment(Context context) {
        super(context);
    }

    /**
     * The error view is hidden and the swipe spinner stopped before the header is bound.
     * requestUserInfo then issues a second request for the counts and image.
     */
    private void bindUserResponse(MootResponses.MootLoungeUserResponse response) {
        hideErrorView();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
        showLiveBlank();
        bindUserInfo(response);
        requestUserInfo(response);
    }

    public static ProfileFragment newInstance(Context context, boolean isOtherProfile,
                                              String userId, boolean isMyProfile) {
        ProfileFragment profileFragment = new ProfileFragment(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_OTHERPROFILE, isOtherProfile);
        bundle.putString(INTENT_OTHERPROFILE_ID, userId);
        bundle.putBoolean(INTENT_IS_MY_PROFILE, isMyProfile);
        profileFragment.setArguments(bundle);
        return profileFragment;
    }

    public static ProfileFragment newMyInstance(Context context) {
        // Passes "-1" as the id with the other-profile flag false; onCreate reads the id only when
        // that flag is true.
        return newInstance(context, false, "-1", true);
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindUserInfo(MootResponses.MootLoungeUserResponse response) {
        // A null response hides the info block. Otherwise the visit-count view is reused for the
        // level line: level 3 with title T shows "Lv3 T", or only T when displayLevel is false.
        if (response == null) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            articlesLayout.setVisibility(View.VISIBLE);
            nicknameView.setText(response.data.currentUserName);
            if (response.data.displayLevel) {
                String level = "Lv" + response.data.level + " " + response.data.userTitle;
                visitCountView.setText(level);
            } else {
                visitCountView.setText(response.data.userTitle);
            }
        }
    }

    private void showJoinView(PlugError error) {
        // Adds at most one join view, and only once onViewCreated has set the container;
        // removeCafeViews clears the field so a later error can add it again.
        if (container != null && cafeJoinView == null) {
            cafeJoinView = new CafeJoinView(getContext());
            cafeJoinView.setError(getContext(), error);
            cafeJoinView.bind(getContext(), cafeJoinView, ApiCache.getCafeResponse(), isAttachedToWindow());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeJoinView.setLayoutParams(layoutParams);
            cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onLogoutClick() {
                    AlertDialogFragment.newConfirmBuilder(getContext(), resolveString(R.string.logout_confirm_message))
                            .setListener(new AlertDialogFragment.DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog, int which) {
                                    LoginManager.getLoginType().logout(getContext());
                                    // Stores an empty token, which isLoggedOut reads as signed
                                    // out, so a later refreshOrLogout shows the cafe info view.
                                    LoginPreferences.setToken(getContext(), "");
                                    SdkNavigator.selectTab(TabItem.TabType.BANNERS);
                                    Toast.makeText(getContext(), resolveString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                                    removeCafeViews();
                                    ApiCache.clearUserCaches();
                                }
                            })
                            .show();
                }

                @Override
                public void onFailure(PlugError error) {
                    AlertDialogFragment.newMessageBuilder(getContext(), error.errorMessage)
                            .show();
                }

                @Override
                public void onSuccess(Response response) {
                    // After joining, the profile list is shown and reloaded. retry only starts a
                    // request, so the join view is removed at once, before the response arrives.
                    refreshLayout.setVisibility(View.VISIBLE);
                    retry();
                    removeCafeViews();
                    RecordNotifier.onCafeJoined();
                }
            });
            container.addView(cafeJoinView);
        }
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void requestUserInfo(MootResponses.MootLoungeUserResponse response) {
        // A null response hides the article section and sends no request.
        if (response == null) {
            articlesLayout.setVisibility(View.GONE);
        }
        if (response != null) {
            // otherUserId must hold a decimal int, or Integer.valueOf throws
            // NumberFormatException. For the own profile the number comes from LoginPreferences,
            // not from userNo.
            MootApi.requestLoungeUser(isOtherProfile ? Integer.valueOf(otherUserId).intValue()
                            : LoginPreferences.getUserNo(getContext()),
                    userResponse -> {
                        // imageUrl is kept for the preview and the edit dialog. The counts are
                        // copied into the shared ProfileStats singleton so they can be read
                        // outside this fragment, and a failed request leaves all of them
                        // unchanged.
                        imageUrl = userResponse.data.currentImageUrl;
                        postCountView.setText(String.valueOf(userResponse.data.postCount));
                        commentCountView.setText(String.valueOf(userResponse.data.commentPostCount));
                        likeCountView.setText(String.valueOf(userResponse.data.likePostCount));
                        ProfileStats.getInstance().setUserNo(userResponse.data.userNo);
                        ProfileStats.getInstance().setPostCount(userResponse.data.postCount);
                        ProfileStats.getInstance().setCommentCount(userResponse.data.commentPostCount);
                        ProfileStats.getInstance().setLikeCount(userResponse.data.likePostCount);
                        // Cafe-hosted images get the sa150 suffix and a circle crop; other URLs go
                        // through UrlBuilder with the user-profile type and are drawn rounded.
                        if (GlideImageLoader.isCafeImageUrl(imageUrl)) {
                            GlideImageLoader.loadCircleImage(profileImageView, imageUrl + "?type=sa150");
                        } else {
                            String profileImage = UrlBuilder.build(imageUrl, ImageType.USER_PROFILE);
                            GlideImageLoader.loadRoundedImage(profileImageView, profileImage);
                        }
                    },
                    error -> {
                    });
        }
    }

    final void showCafeInfoView() {
        // Adds at most one cafe info view, and only after onViewCreated has set the container.
        if (container != null && cafeInfoView == null) {
            cafeInfoView = new CafeInfoView(getContext());

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeInfoView.setLayoutParams(layoutParams);
            // reload shortly after the cafe info view reports back
            cafeInfoView.setOnCafeInfoListener(
                    () -> new Handler(Looper.getMainLooper()).postDelayed(this::refreshOrLogout, 300L));

            container.addView(cafeInfoView);
        }
    }

    /**
     * For the own profile, userNo is refreshed from LoginSession on every request. The cast keeps
     * only the low 32 bits of the long.
     */
    private void requestProfile() {
        if (!isOtherProfile) {
            userNo = (int) LoginSession.getUserNo();
        }

        MootApi.requestLoungeUser(
                userNo,
                response -> {
                    userName = response.data.currentUserName;
                    bindUserResponse(response);
                },
                error -> {
                    // Pending join is checked first and shows a retry message with the tab hidden.
                    // Join-needed and terms errors fall to the last branch and show the join view.
                    // A login error signs out locally and shows the cafe info view, and any other
                    // error shows its message with retry.
                    if (error.isPendingJoinError()) {
                        SdkNavigator.onTabHidden();
                        showRetryError(resolveString(R.string.waiting_join_apply_message));
                    } else if (!error.isNeedJoinError() && !error.isAgreeTermsError()) {
                        if (error.isLoginError()) {
                            LoginManager.getLoginType().logout(getContext());
                            SdkNavigator.onTabHidden();
                            refreshLayout.setVisibility(View.GONE);
                            showCafeInfoView();
                        } else {
                            showRetryError(error.errorMessage);
                        }
                    } else {
                        SdkNavigator.onTabHidden();
                        refreshLayout.setVisibility(View.GONE);
                        showJoinView(error);
                    }
                });
    }

    private void showLiveBlank() {
        // Once a profile is bound, the live section shows its blank placeholder and loses its
        // click handler.
        View liveBlankView = articlesLayout.findViewById(R.id.profile_articles_live_blank);
        liveBlankView.setVisibility(View.VISIBLE);
        liveLayout.setOnClickListener(null);
    }

    private void refreshOrLogout() {
        // Only a signed-out own profile is sent to the cafe info view; another member's profile,
        // or any profile while signed in, drops the overlays and reloads.
        if (isLoggedOut() && !isOtherProfile) {
            LoginManager.getLoginType().logout(getContext());
            SdkNavigator.onTabHidden();
            refreshLayout.setVisibility(View.GONE);
            showCafeInfoView();
        } else {
            removeCafeViews();
            retry();
        }
    }

    private boolean isLoggedOut() {
        return LoginPreferences.getToken(GlinkSdk.getContext()).equals("");
    }

    private void setViewScale(View view) {
        View profileImageLayout = view.findViewById(R.id.profile_image_layout);
        View profileImageStroke = view.findViewById(R.id.profile_image_stroke);
        View copyrightView = view.findViewById(R.id.copyright);
        GlinkSdk.getScreenLayout().setSize(profileImageView, 70, 70);
        GlinkSdk.getScreenLayout().setSize(profileImageLayout, 70, 70);
        GlinkSdk.getScreenLayout().setSize(profileImageStroke, 70, 70);

        GlinkSdk.getScreenLayout().setSize(copyrightView, (GlinkSdk.isPlugMode() ? 56 : 86),
                (GlinkSdk.isPlugMode() ? 14 : 18));
    }

    private void showNicknameEdit() {
        // The "nickName" tag keeps a second edit dialog from opening while one is present.
        // Appending the current time makes each back-stack name distinct. The profile reloads only
        // when the dialog reports a change.
        if (PlugFragmentManager.getInstance().findFragment("nickName") == null) {
            PlugFragmentManager.getInstance().beginTransaction()
                    .add(ProfileEditFragment.newInstance(getContext(), userName, imageUrl, modified -> {
                        if (modified) {
                            retry();
                        }
                    }), "nickName")
                    .addToBackStack(ProfileEditFragment.class.getName() + System.currentTimeMillis())
                    .commit();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    /**
     * Every reload in this class ends here, whether it comes from swipe refresh, joining, the edit
     * dialog or refreshOrLogout; each call starts a new requestProfile.
     */
    @Override
    public void retry() {
        requestProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isOtherProfile stays false. The id is read only for another member's
        // profile, so otherUserId stays null for the own one.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean(INTENT_OTHERPROFILE);
        }
        if (isOtherProfile) {
            if (null != getArguments()) {
                otherUserId = getArguments().getString(INTENT_OTHERPROFILE_ID);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init
        container = (ViewGroup) view;
        // The inflated root is also the container for the cafe info and join overlays; the info
        // and article sections stay hidden until a response binds them.
        infoLayout = view.findViewById(R.id.profile_info_layout);
        infoLayout.setVisibility(View.GONE);
        articlesLayout = view.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(View.GONE);

        // refresh
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Pull to refresh drops any overlay first, so the reload starts from the plain profile.
        refreshLayout.setOnRefreshListener(() -> {
            removeCafeViews();
            retry();
        });

        // header - back button
        View backBtn = view.findViewById(R.id.back);
        // Only another member's profile shows the back button, which closes the last child tab.
        // Only the own profile shows the nickname setting marker and has a clickable name row.
        backBtn.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        backBtn.setOnClickListener(view1 -> SdkNavigator.closeLastChildTab());

        // header - member name layout
        view.findViewById(R.id.header_nickname_setting).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);

        { // setting nickname clickListener
            View nicknameLayout = view.findViewById(R.id.header_mem_name_layout);
            nicknameLayout.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    showNicknameEdit();
                }
            });

            nicknameLayout.setClickable(!isOtherProfile);
            nicknameLayout.setEnabled(!isOtherProfile);
        }
        nicknameView = view.findViewById(R.id.header_nickname);
        TextView visitCountTextView = view.findViewById(R.id.header_visit_text);
        visitCountView = view.findViewById(R.id.header_visit_count);
        visitCountTextView.setVisibility(View.GONE);

        profileImageView = view.findViewById(R.id.profile_image);
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                ImagePreview.show(imageUrl);
            }
        });
        ImageView copyrighImageView = view.findViewById(R.id.copyright);
        Glide
                .with(getContext())
                .load(PlugResources.cafeLogo)
                .asBitmap()
                .fitCenter()
                .into(copyrighImageView);

        //모아보기
        View postArticlesView = view.findViewById(R.id.profile_articles_post_layout);
        View commentArticlesView = view.findViewById(R.id.profile_articles_comment_layout);
        View likeArticlesView = view.findViewById(R.id.profile_articles_like_layout);
        if (isOtherProfile) {
            // Integer.valueOf is unboxed for the comparison, so equal numbers match. When the id
            // is the signed-in user's, the page is treated as the own profile and keeps the like
            // list; otherwise the like entry is hidden and a blank placeholder shown.
            if (Integer.valueOf(otherUserId) == LoginPreferences.getUserNo(getContext())) {
                isOtherProfile = false;
                likeArticlesView.setVisibility(View.VISIBLE);
            } else {
                View blank = view.findViewById(R.id.profile_articles_blank);
                blank.setVisibility(View.VISIBLE);
                likeArticlesView.setOnClickListener(null);
                likeArticlesView.setVisibility(View.GONE);
            }
            // userNo takes the argument id, or the stored user number for the own profile;
            // requestProfile later replaces it from LoginSession while isOtherProfile is false.
            userNo = Integer.valueOf(otherUserId);
        } else {
            userNo = LoginPreferences.getUserNo(getContext());
        }

        liveLayout = view.findViewById(R.id.profile_articles_live_layout);
        postArticlesView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The article screen gets userNo as a string and whether this is the own profile,
                // both read at tap time.
                SdkNavigator.openProfileArticles(String.valueOf(userNo),
                        !isOtherProfile, ProfileTab.TabType.WRITE);
            }
        });
        commentArticlesView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(String.valueOf(userNo),
                        !isOtherProfile, ProfileTab.TabType.COMMENT);
            }
        });
        likeArticlesView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(String.valueOf(userNo),
                        !isOtherProfile, ProfileTab.TabType.LIKE);
            }
        });

        // article menu icons
        View viewCommentIcon = view.findViewById(R.id.icon_post_go);
        // One reference is reused to apply the theme arrow to each of the four row icons.
        GlinkSdk.getTheme().applyArrowIcon(viewCommentIcon);
        viewCommentIcon = view.findViewById(R.id.icon_comment_go);
        GlinkSdk.getTheme().applyArrowIcon(viewCommentIcon);
        viewCommentIcon = view.findViewById(R.id.icon_like_go);
        GlinkSdk.getTheme().applyArrowIcon(viewCommentIcon);
        viewCommentIcon = view.findViewById(R.id.icon_live_go);
        GlinkSdk.getTheme().applyArrowIcon(viewCommentIcon);
        postCountView = view.findViewById(R.id.article_count);
        commentCountView = view.findViewById(R.id.written_comment_count);
        likeCountView = view.findViewById(R.id.like_article_count);
        setViewScale(view);

        // The current channel is loaded before the profile request; success goes through
        // refreshOrLogout, and failure shows the error view.
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onFailure(PlugError error) {
                showError(error);
            }

            @Override
            public void onSuccess(Response response) {
                refreshOrLogout();
            }
        });
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void removeCafeViews() {
        // Either overlay exists only after onViewCreated has set container. Clearing the fields
        // lets showCafeInfoView and showJoinView add fresh ones.
        if (cafeInfoView != null) {
            container.removeView(cafeInfoView);
            cafeInfoView = null;
        }
        if (cafeJoinView != null) {
            container.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @Override
    public void onDataChanged() {
        // Changes that arrive while the fragment is detached are ignored; the next onViewCreated
        // reloads through the channel request.
        if (isAttachedToWindow()) {
            refreshOrLogout();
        }
    }
}
