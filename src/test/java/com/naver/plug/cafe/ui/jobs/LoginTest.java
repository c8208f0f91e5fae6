package com.naver.plug.cafe.ui.jobs;

import static com.naver.glink.example.StartExample.await;
import static com.naver.glink.example.StartExample.bannerRows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.config.CafeSettings;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.ui.parent.ErrorViewFragment;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import replacement.server.ReplacementServer;

/** A12 login and logout, A11 the error panel's login and logout; the cafe turned private on the server gates its home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Naver cafe mode: the gated home asks for the Naver sign-in (stand-in), then loads with the token. */
    @Test
    public void naverSignInResumesGatedHome() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            GlinkSdk.getConfig().mode = CafeSettings.Mode.GLINK;
            gatedHomeResumesAfterSignIn(server);
        } finally {
            LoginManager.getInstance().logout(GlinkSdk.getContext());
            GlinkSdk.getConfig().mode = CafeSettings.Mode.PLUG;
            StartExample.stop(server);
        }
    }

    /** Plug cafe (moot sign-in): a gated home resumes after sign-in; a closed member logs out from the error panel; the panel's login signs in and retries. */
    @Test
    public void mootSignInErrorPanelLogoutLogin() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            gatedHomeResumesAfterSignIn(server);

            cafe(server).put("closedTokens", List.of(LoginManager.getInstance().getAccessToken()));
            cafe(server).put("isPrivate", false);
            GlinkSdk.restart(GlinkSdk.getActivity(), true);
            assertTrue(await(20000, () -> home() != null && button(R.id.btn_logout).isShown()));
            assertTrue(Jobs.texts(home()).contains("Your membership is closed."));
            button(R.id.btn_logout).performClick();
            assertFalse(LoginManager.getInstance().isLoggedIn(GlinkSdk.getContext()));
            assertTrue(await(20000, () -> bannerRows() == 5)); // restarted, signed out

            home().showLoginError("Please log in."); // as after a login error
            button(R.id.btn_login).performClick();
            signIn(signInScreen());
            assertTrue(LoginManager.getInstance().isLoggedIn(GlinkSdk.getContext()));
            assertTrue(await(20000, () -> bannerRows() == 5 && !button(R.id.fragment_error_view).isShown()));
        } finally {
            LoginManager.getInstance().logout(GlinkSdk.getContext());
            StartExample.stop(server);
        }
    }

    /** A page opened while signed out of a members-only cafe: the sign-in comes up, then the page loads with it. */
    @Test
    public void gatedPageResumesAfterSignIn() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        try {
            assertTrue(await(20000, () -> bannerRows() == 5));
            cafe(server).put("isPrivate", true);
            SdkBridge.getSdkFragment().findViewById(R.id.cafe_info).performClick();
            assertTrue(await(20000, () -> signInScreen() != null));
            signIn(signInScreen());
            View page = Jobs.page("plug.sdk.child.cafeInfo");
            assertTrue(await(20000, () -> page.findViewById(R.id.scroll_view).isShown() && !page.findViewById(R.id.fragment_error_view).isShown()));
            assertTrue(Jobs.texts(page).contains("Example Game Cafe|"));
        } finally {
            LoginManager.getInstance().logout(GlinkSdk.getContext());
            StartExample.stop(server);
        }
    }

    private static void gatedHomeResumesAfterSignIn(ReplacementServer server) throws Exception {
        assertTrue(await(20000, () -> bannerRows() == 5));
        assertFalse(LoginManager.getInstance().isLoggedIn(GlinkSdk.getContext()));
        cafe(server).put("isPrivate", true);
        GlinkSdk.restart(GlinkSdk.getActivity(), true);
        assertTrue(await(20000, () -> signInScreen() != null));
        signIn(signInScreen());
        assertTrue(LoginManager.getInstance().isLoggedIn(GlinkSdk.getContext()));
        assertTrue(await(20000, () -> bannerRows() == 5));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> cafe(ReplacementServer server) {
        return (Map<String, Object>) server.list("cafes").get(0);
    }

    private static Intent pending;

    /** The sign-in screen the SDK asked the system for, null while none. */
    private static Intent signInScreen() {
        Intent next = Shadows.shadowOf(GlinkSdk.getActivity().getApplication()).getNextStartedActivity();
        if (next != null && OAuthLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            pending = next;
        }
        return pending;
    }

    /** The system opens the sign-in screen (the stand-in signs the user in at once). */
    private static void signIn(Intent intent) {
        pending = null;
        Robolectric.buildActivity(OAuthLoginActivity.class, intent).setup();
    }

    private static ErrorViewFragment home() {
        return (ErrorViewFragment) Jobs.page(TabItem.TabType.BANNERS.tag);
    }

    private static View button(int id) {
        return Jobs.page(TabItem.TabType.BANNERS.tag).findViewById(id);
    }
}
