/*
 * Shows a cafe member's profile, either the signed-in user's own or another member's picked by id,
 * with the header, activity counts and links to each article list. Arguments written by
 * newInstance are read in onCreate, before onViewCreated uses them. onViewCreated binds the views,
 * then loads the current channel and calls loadUserStatus, which logs in silently or goes on to
 * retry. retry loads the channel again and hands the ArticleMenuInfo to requestMemberProfile.
 * Success binds the screen through showProfile; failures lay a CafeJoinView or CafeInfoView over
 * rootView, and removeOverlays takes them off before each reload.
 */
package com.naver.plug.cafe.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.RecordNotifier;
import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;
import com.naver.plug.PlugResources;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.Responses.MemberProfile;
import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.api.analytics.CafeRequests;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.AlertDialogFragment.DialogListener;
import com.naver.plug.cafe.ui.imageviewer.ImageViewerLauncher;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.streaming.StreamingFragments;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.JackpotLogger;
import com.naver.plug.cafe.util.SafeClickListener;
import com.naver.plug.core.network.NetworkUtils;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

/**
 * 사용자자신이 속한 카페 정보 및 활동 기록 등을 볼 수 있는 화면입니다.
 */
public class ProfileFragment extends ErrorViewFragment {

    /**
     * The inflated layout, set in onViewCreated; overlays are added to it and removed from it, and
     * while it is null showJoinView and showInfoView do nothing.
     */
    private ViewGroup rootView;
    /**
     * Hidden while an overlay covers the screen and shown again when a profile binds, a join
     * succeeds or the user pulls to refresh.
     */
    SwipeRefreshLayout refreshLayout;
    View infoLayout;
    View articlesLayout;
    private ImageView profileImageView;
    private TextView nicknameView;
    private TextView gradeView;
    private TextView visitCountView;
    private TextView articleCountView;
    private TextView commentCountView;
    private TextView likeCountView;
    private View visitLabel;
    private View likeLayout;
    private View liveLayout;
    private TextView liveCountView;
    /**
     * Read from the arguments; it picks the other-member endpoints, shows the back button, hides
     * the nickname setting and sends otherProfileId to the article lists.
     */
    private boolean isOtherProfile;
    /**
     * The member id given as mid; it is read only when isOtherProfile is true, and newMyProfile
     * passes "-1".
     */
    private String otherProfileId;
    /**
     * Set apart from isOtherProfile; updateEmptyViews uses it to choose which rows are usable, and
     * it is passed on when an article list opens.
     */
    private boolean isMyProfile;
    /**
     * Each overlay field is non-null only while that overlay sits in rootView, so at most one of
     * each kind is shown.
     */
    private CafeInfoView cafeInfoView;
    private CafeJoinView cafeJoinView;

    /**
     * The last profile that loaded; it stays null until the first success, and the image click,
     * the edit dialog and the article rows read it.
     */
    private MemberProfile memberProfile;

    public ProfileFragment(Context context) {
        super(context);
    }

    /**
     * The three argument keys must match the ones onCreate reads; a key read with no value gives
     * false or null.
     */
    public static ProfileFragment newInstance(Context context,
                                              boolean isOtherProfile,
                                              String mid,
                                              boolean isMyProfile) {
        ProfileFragment fragment = new ProfileFragment(context);
        Bundle args = new Bundle();
        args.putBoolean("com.naver.glink.OTHERPROFILE", isOtherProfile);
        args.putString("com.naver.glink.OTHERPROFILE_ID", mid);
        args.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the profile through one of four endpoints, chosen by own or other profile and by Glink
     * or Plug mode; if neither mode is set, no request starts and the listener never runs.
     */
    private void requestMemberProfile(final Responses.ArticleMenuInfo articleMenuInfo) {
        RequestListener<MemberProfile> listener = new RequestListener<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile response) {
                // Only one's own memberId is saved; another member's profile leaves it as it was.
                if (!isOtherProfile) {
                    CafePrefs.saveMemberId(getContext(), response.memberId);
                }
                showProfile(response, articleMenuInfo);
            }

            // Hides the tab once the request ends, whatever the result; the failure branches below
            // also hide it before they change the views.
            @Override
            public void onFinally(MemberProfile response, PlugError error) {
                SdkNavigator.onTabHidden();
            }

            @Override
            public void onFailure(PlugError error) {
                // The checks run in this order, so an error that matches more than one flag is
                // handled by the first match: pending join, then join or terms needed, then login.
                if (error.isPendingJoinError()) {
                    SdkNavigator.onTabHidden();
                    showRetryError(resolveString(R.string.waiting_join_apply_message));
                } else if (error.isNeedJoinError() || error.isAgreeTermsError()) {
                    SdkNavigator.onTabHidden();
                    refreshLayout.setVisibility(View.GONE);
                    showJoinView(error);
                } else if (error.isLoginError()) {
                    LoginManager.getInstance().logout(getContext());
                    SdkNavigator.onTabHidden();
                    refreshLayout.setVisibility(View.GONE);
                    showInfoView();
                } else {
                    // Any other error shows the server's own message with a retry option.
                    showRetryError(error.errorMessage);
                }
            }
        };

        // In Glink mode the WRITE tab code goes with the request; in Plug mode the request takes
        // only the member id, or nothing for the user's own profile.
        if (isOtherProfile) {
            if (GlinkSdk.isGlinkMode()) {
                CafeApi.getMember(ProfileTab.TabType.WRITE.getCode(), otherProfileId)
                        .execute(getContext(), listener);
            } else if (GlinkSdk.isPlugMode()) {
                CafeRequests.getMemberRequest(otherProfileId)
                        .execute(getContext(), listener);
            }
        } else {
            if (GlinkSdk.isGlinkMode()) {
                CafeApi.getMemberInfo(ProfileTab.TabType.WRITE.getCode())
                        .execute(getContext(), listener);
            } else if (GlinkSdk.isPlugMode()) {
                CafeRequests.getSelfRequest().execute(getContext(), listener);
            }
        }
    }

    /**
     * Sets the blank notices and which rows can be tapped for the four cases of own profile and
     * live record; a record counts only when profile.live is true and RTMP streaming is available.
     * For example, the user's own profile with live false hides the article blank and keeps likes
     * clickable, but shows the live blank and blocks the live row.
     */
    private void updateEmptyViews(MemberProfile profile) {
        if (profile == null) {
            return;
        }
        boolean hasRecord = profile.live && StreamingFragments.isRtmpAvailable();
        View articleBlank = articlesLayout.findViewById(R.id.profile_articles_blank);
        View liveBlank = articlesLayout.findViewById(R.id.profile_articles_live_blank);
        if (isMyProfile && hasRecord) {
            articleBlank.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlank.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else if (isMyProfile) {
            articleBlank.setVisibility(View.GONE);
            likeLayout.setClickable(true);
            liveBlank.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        } else if (hasRecord) {
            articleBlank.setVisibility(View.VISIBLE);
            likeLayout.setClickable(false);
            likeLayout.setVisibility(View.GONE);
            liveBlank.setVisibility(View.GONE);
            liveLayout.setClickable(true);
        } else {
            articleBlank.setVisibility(View.VISIBLE);
            likeLayout.setClickable(false);
            likeLayout.setVisibility(View.GONE);
            liveBlank.setVisibility(View.VISIBLE);
            liveLayout.setClickable(false);
        }
    }

    /**
     * Clears the error view and stops the refresh spinner before binding. The profile is stored
     * before the bind calls, because the click handlers read memberProfile.
     */
    private void showProfile(MemberProfile profile,
                             Responses.ArticleMenuInfo articleMenuInfo) {
        hideErrorView();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);

        // Kept for the image viewer, the nickname dialog and article navigation.
        memberProfile = profile;
        updateEmptyViews(profile);
        bindProfileInfo(profile, articleMenuInfo);
        bindArticleCounts(profile, articleMenuInfo);
    }

    public static ProfileFragment newMyProfile(Context context) {
        return newInstance(context, false, "-1", true);
    }

    /**
     * Binds the header: the image, nickname, grade and, when the channel is not private, the visit
     * count. A null profile hides the info block and stops there.
     */
    @SuppressLint("DefaultLocale")
    private void bindProfileInfo(MemberProfile profile, Responses.ArticleMenuInfo articleMenuInfo) {
        if (profile == null) {
            infoLayout.setVisibility(View.GONE);
            return;
        }

        infoLayout.setVisibility(View.VISIBLE);
        articlesLayout.setVisibility(View.VISIBLE);
        // Glide loads the image as a bitmap with the default placeholder, and the custom target
        // shows the result as a circle.
        Glide.with(getContext())
                .load(profile.profileImage)
                .asBitmap()
                .placeholder(R.drawable.cf_img_pfdefault)
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // If the fragment has no context when the bitmap arrives, no drawable is
                        // set and the view keeps what it showed before.
                        if (ProfileFragment.this.getContext() != null) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(ProfileFragment.this.getResources(),
                                            resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    }
                });
        nicknameView.setText(profile.nickname);
        gradeView.setText(profile.memberLevelName);

        // A private channel hides both the visit label and its count.
        if (articleMenuInfo.isPrivate()) {
            visitLabel.setVisibility(View.GONE);
            visitCountView.setVisibility(View.GONE);
        } else {
            // "%,d" groups digits with the default locale's separator, so a visitCount of 12345
            // shows as "12,345" in an English locale.
            visitCountView.setText(String.format("%,d", profile.visitCount));
        }
    }

    /**
     * Builds the join overlay at most once, and only after the layout exists. Its callbacks either
     * log out and go back to the banners tab, or reload the profile after a join succeeds.
     */
    private void showJoinView(PlugError error) {
        if (rootView != null && cafeJoinView == null) {
            cafeJoinView = new CafeJoinView(getContext());
            cafeJoinView.setError(getContext(), error);
            cafeJoinView.bind(getContext(), cafeJoinView, ApiCache.getCafeResponse(),
                    isAttachedToWindow());
            // The overlay fills the whole root so it covers the profile behind it.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeJoinView.setLayoutParams(params);
            cafeJoinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onLogoutClick() {
                    AlertDialogFragment.newConfirmBuilder(getContext(),
                            resolveString(R.string.logout_confirm_message))
                            .setListener(new DialogListener() {
                                @Override
                                public void onPositive(DialogInterface dialog, int which) {
                                    // Once logged out, the user is sent to the banners tab and
                                    // told, and the overlays are dropped.
                                    LoginManager.getInstance().logout(getContext());
                                    SdkNavigator.selectTab(TabItem.TabType.BANNERS);
                                    Toast.makeText(getContext(),
                                            resolveString(R.string.logout_complete_message),
                                            Toast.LENGTH_SHORT).show();
                                    removeOverlays();
                                }
                            })
                            .show();
                }

                @Override
                public void onSuccess(Response response) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    retry();
                    removeOverlays();
                    RecordNotifier.notifyChanged();
                }

                @Override
                public void onFailure(PlugError error) {
                    // A failed join only shows the error message; the overlay stays in place.
                    AlertDialogFragment.newMessageBuilder(
                            getContext(), error.errorMessage).show();
                }
            });
            rootView.addView(cafeJoinView);
        }
    }

    /**
     * Shows the three count views unless the channel is private, then fills them from
     * profile.count. The live count is written only when profile.live is true. For example,
     * count.write 1500 shows as "1,500".
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindArticleCounts(MemberProfile profile, Responses.ArticleMenuInfo articleMenuInfo) {
        if (profile == null) {
            articlesLayout.setVisibility(View.GONE);
        }
        if (articleMenuInfo.isPrivate()) {
            articleCountView.setVisibility(View.GONE);
            commentCountView.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        } else {
            articleCountView.setVisibility(View.VISIBLE);
            commentCountView.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
        }
        if (profile != null) {
            articleCountView.setText("" + String.format("%,d", profile.count.write));
            commentCountView.setText("" + String.format("%,d", profile.count.comment));
            likeCountView.setText("" + String.format("%,d", profile.count.like));
            if (profile.live) {
                liveCountView.setText("" + String.format("%,d", profile.count.live));
            }
        }
    }

    /**
     * Adds the info overlay at most once and sizes it to fill rootView, so it takes the profile's
     * place.
     */
    final void showInfoView() {
        if (rootView != null && cafeInfoView == null) {
            cafeInfoView = new CafeInfoView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cafeInfoView.setLayoutParams(params);
            cafeInfoView.setOnCafeInfoListener(KeyboardHideListener.create(this));
            rootView.addView(cafeInfoView);
        }
    }

    /**
     * Logs a scene-enter event, a user-profile one when someone is logged in and a login-profile
     * one otherwise.
     */
    private void logEnterScene() {
        if (LoginManager.getInstance().isLoggedIn(getContext())) {
            JackpotLogger.log(JackpotEvent.SCENE_ENTER.PROFILE_USER);
        } else {
            JackpotLogger.log(JackpotEvent.SCENE_ENTER.PROFILE_LOGIN);
        }
    }

    /**
     * Checks the channel, then the session. When the user is not logged in, a login runs with its
     * alert turned off, and its result reaches onLoggedIn. When the user is logged in but offline,
     * a network error shows. Otherwise the overlays go and the profile loads. A response that is
     * not an ArticleMenuInfo does nothing.
     */
    private void loadUserStatus() {
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ArticleMenuInfo) {
                    if (!LoginManager.getInstance().isLoggedIn(getContext())) {
                        LoginManager.getInstance().login(getContext(),
                                ProfileLoggedInListener.create(ProfileFragment.this))
                                .setAlertEnabled(false)
                                .execute();
                    } else {
                        if (!NetworkUtils.isConnected(getContext())) {
                            showErrorResId(R.string.network_error);
                        } else {
                            removeOverlays();
                            ProfileFragment.this.retry();
                        }
                    }
                }
            }

            @Override
            public void onFailure(PlugError error) {
                ProfileFragment.this.showError(error);
            }
        });
    }

    /**
     * Login result of loadUserStatus, through ProfileLoggedInListener.
     */
    final void onLoggedIn(boolean loggedIn) {
        // A failed login while online shows the info overlay in place of the profile; offline
        // shows the network error.
        if (loggedIn) {
            reload();
        } else if (!NetworkUtils.isConnected(getContext())) {
            showErrorResId(R.string.network_error);
        } else {
            refreshLayout.setVisibility(View.GONE);
            showInfoView();
        }
    }

    /**
     * Drops the overlays and loads the profile again; also the CafeInfoView login callback.
     */
    final void reload() {
        // The overlays go first, so the profile isn't hidden under an old overlay when it loads
        // again.
        removeOverlays();
        retry();
    }

    /**
     * The edit dialog closed, through ProfileDismissForwarder: reload only when it changed
     * something.
     */
    final void onProfileDismissed(boolean changed) {
        if (changed) {
            retry();
        }
    }

    /**
     * Opens the edit dialog only when none is registered under "nickName", so repeated taps can't
     * stack dialogs; the time in the tag makes each tag different.
     */
    private void openNicknameSetting() {
        if (PlugFragmentManager.getInstance().findFragment("nickName") == null) {
            PlugFragmentManager.getInstance().newBuilder()
                    .add(ProfileEditDialog.newInstance(getContext(),
                            memberProfile,
                            ProfileDismissForwarder.create(this)), "nickName")
                    .setTag(ProfileEditDialog.class.getName() + System.currentTimeMillis())
                    .show();
        }
    }

    private void setViewScale(View rootView) {
        View profileLayout = rootView.findViewById(R.id.profile_image_layout);
        View profileImageStroke = rootView.findViewById(R.id.profile_image_stroke);
        View copyright = rootView.findViewById(R.id.copyright);

        GlinkSdk.getScreenLayout().setSize(profileImageView, 70, 70);
        GlinkSdk.getScreenLayout().setSize(profileLayout, 70, 70);
        GlinkSdk.getScreenLayout().setSize(profileImageStroke, 70, 70);
        GlinkSdk.getScreenLayout().setSize(copyright, GlinkSdk.isPlugMode() ? 56 : 86,
                GlinkSdk.isPlugMode() ? 14 : 18);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with no parent and not attached; the fragment base class places the view.
        View rootView = inflater.inflate(R.layout.fragment_profile_main, null, false);
        return rootView;
    }

    /**
     * Loads the channel, then requests the profile with the ArticleMenuInfo, which binds or hides
     * the visit count and the article counts; a response of any other type is ignored.
     */
    @Override
    public void retry() {
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response instanceof Responses.ArticleMenuInfo) {
                    requestMemberProfile((Responses.ArticleMenuInfo) response);
                }
            }

            @Override
            public void onFailure(PlugError error) {
                ProfileFragment.this.showError(error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields keep their defaults: false, null and false.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
            otherProfileId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            isMyProfile = getArguments().getBoolean("com.naver.glink.IS_MY_PROFILE");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;
        // The info and article blocks start hidden and appear only when a profile binds.
        infoLayout = view.findViewById(R.id.profile_info_layout);
        infoLayout.setVisibility(View.GONE);
        articlesLayout = view.findViewById(R.id.profile_articles_layout);
        articlesLayout.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(GlinkSdk.getTheme().primaryColor);
        // Pull-to-refresh hides the old content and any overlay before the reload, so stale data
        // isn't shown while it loads.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                articlesLayout.setVisibility(View.GONE);
                removeOverlays();
                retry();
            }
        });

        View backView = view.findViewById(R.id.back);
        // The back button is shown only for another member's profile.
        backView.setVisibility(isOtherProfile ? View.VISIBLE : View.GONE);
        backView.setOnClickListener(LogoutButtonClickListener.getInstance());

        View settingView = view.findViewById(R.id.header_nickname_setting);
        settingView.setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);

        View nickNameView = view.findViewById(R.id.header_mem_name_layout);
        // The nickname header opens the edit dialog; for another member it is neither clickable
        // nor enabled.
        nickNameView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                openNicknameSetting();
            }
        });
        nickNameView.setClickable(!isOtherProfile);
        nickNameView.setEnabled(!isOtherProfile);

        nicknameView = (TextView) view.findViewById(R.id.header_nickname);

        gradeView = (TextView) view.findViewById(R.id.header_grade);
        visitLabel = view.findViewById(R.id.header_visit_text);
        visitCountView = (TextView) view.findViewById(R.id.header_visit_count);

        profileImageView = (ImageView) view.findViewById(R.id.profile_image);
        // Opens the full-size image. An empty address falls back to a fixed default image, and an
        // address without "type" is used as it is. Otherwise everything from the first "type" on
        // is replaced by one of two type parameters, chosen by whether the address has the
        // thumbnail host marker. For example, "…/a.jpg?type=s80" keeps "…/a.jpg?" and gets the new
        // parameter appended. Nothing happens before a profile has loaded.
        profileImageView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (memberProfile != null) {
                    StringBuilder builder = new StringBuilder();
                    if (TextUtils.isEmpty(memberProfile.profileImage)) {
                        builder.append("https://cdn.example/static/m/cafe/plug/default/gl_desktop_profile_dimg.png");
                    } else {
                        if (!memberProfile.profileImage.contains("type")) {
                            builder.append(memberProfile.profileImage);
                        } else {
                            // Replace the thumbnail type parameter to request a larger image
                            int index = memberProfile.profileImage.indexOf("type");
                            builder.append(memberProfile.profileImage, 0, index);
                            if (memberProfile.profileImage.contains("mcafethumb-phinf")) {
                                builder.append("type=wa1280");
                            } else {
                                builder.append("type=ff960_960_q50");
                            }
                        }
                    }
                    ImageViewerLauncher.showProfileImage(builder.toString());
                }
            }
        });

        ImageView copyright = (ImageView) view.findViewById(R.id.copyright);
        // Plug mode takes the logo from PlugResources; other modes load a fixed image address.
        Glide.with(getContext())
                .load(GlinkSdk.isPlugMode() ?
                        PlugResources.cafeLogo :
                        "https://cdn.example/static/m/plug/default/cafelogo_gray.png")
                .asBitmap()
                .fitCenter()
                .into(copyright);


        View articlePost = view.findViewById(R.id.profile_articles_post_layout);
        View articleComment = view.findViewById(R.id.profile_articles_comment_layout);
        likeLayout = view.findViewById(R.id.profile_articles_like_layout);
        liveLayout = view.findViewById(R.id.profile_articles_live_layout);
        // Each row opens the article list for its tab. For another member it uses otherProfileId,
        // and for the user's own profile it uses the id of the loaded profile.
        articlePost.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(isOtherProfile ? otherProfileId : memberProfile.memberId, isMyProfile, ProfileTab.TabType.WRITE);
            }
        });
        articleComment.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(isOtherProfile ? otherProfileId : memberProfile.memberId, isMyProfile, ProfileTab.TabType.COMMENT);
            }
        });
        likeLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(isOtherProfile ? otherProfileId : memberProfile.memberId, isMyProfile, ProfileTab.TabType.LIKE);
            }
        });
        liveLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                SdkNavigator.openProfileArticles(isOtherProfile ? otherProfileId : memberProfile.memberId, isMyProfile, ProfileTab.TabType.STREAMING);
            }
        });
        GlinkSdk.getTheme().applyArrowIcon(view.findViewById(R.id.icon_post_go));
        GlinkSdk.getTheme().applyArrowIcon(view.findViewById(R.id.icon_comment_go));
        GlinkSdk.getTheme().applyArrowIcon(view.findViewById(R.id.icon_like_go));
        GlinkSdk.getTheme().applyArrowIcon(view.findViewById(R.id.icon_live_go));

        articleCountView = (TextView) view.findViewById(R.id.article_count);
        commentCountView = (TextView) view.findViewById(R.id.written_comment_count);
        likeCountView = (TextView) view.findViewById(R.id.like_article_count);
        liveCountView = (TextView) view.findViewById(R.id.live_article_count);
        // The count views stay hidden until bindArticleCounts applies the channel's privacy.
        articleCountView.setVisibility(View.GONE);
        commentCountView.setVisibility(View.GONE);
        likeCountView.setVisibility(View.GONE);

        setViewScale(view);

        // The first load: once the channel is known, loadUserStatus decides whether to log in,
        // show an error or load the profile.
        ApiCache.loadCurrentChannel(getContext(), new RequestListener<Response>() {
            @Override
            public void onSuccess(Response response) {
                loadUserStatus();
            }

            @Override
            public void onFailure(PlugError error) {
                ProfileFragment.this.showError(error);
            }
        });
    }

    @Override
    public void resume() {
        // Logs the scene event on every resume, not only the first one.
        super.resume();
        logEnterScene();
    }

    /**
     * Takes each overlay out of rootView and clears its field, so showInfoView or showJoinView can
     * create a new one later.
     */
    public void removeOverlays() {
        if (cafeInfoView != null) {
            rootView.removeView(cafeInfoView);
            cafeInfoView = null;
        }
        if (cafeJoinView != null) {
            rootView.removeView(cafeJoinView);
            cafeJoinView = null;
        }
    }

    @Override
    public void onDataChanged() {
        // Reacts only while attached: it checks the session again, which may reload the profile,
        // and logs the scene again.
        if (isAttachedToWindow()) {
            loadUserStatus();
            logEnterScene();
        }
    }
}
