package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.naver.plug.cafe.api.analytics.ApiCache;
import com.naver.plug.cafe.config.BuildPhase;
import com.naver.plug.cafe.config.CafeSettings;
import com.naver.plug.cafe.config.HostConfig;
import com.naver.plug.cafe.config.ScreenLayout;
import com.naver.plug.cafe.config.ThemeStyler;
import com.naver.plug.cafe.ui.overlay.SdkBridge;
import com.naver.plug.cafe.util.CafePrefs;
import com.naver.plug.cafe.util.storage.StorageFactory;
import com.naver.plug.core.PlugAccount;
import com.naver.plug.core.SdkAccountDelegate;

import java.lang.ref.WeakReference;

/**
 * The SDK's internal facade: its context and host activity, its settings (CafeSettings, with the
 * hosts and build phase), the screen layout, the theme, the overlay's lifecycle and the mode flags.
 */
public class GlinkSdk {
    private static Context applicationContext;
    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static CafeSettings config;
    private static CafeSettings defaultConfig;
    private static HostConfig hostsOverride;
    private static ThemeStyler theme;
    private static ScreenLayout screenLayout;
    private static SavedState savedState;
    private static boolean live;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Posted on the EventBus when the panel collapses. */
    public static class CollapseEvent {
    }

    /** What was open when the SDK last closed; restore reopens it. */
    public static class SavedState {
        public final boolean showing;
        public final boolean collapsed;

        SavedState(boolean showing, boolean collapsed) {
            this.showing = showing;
            this.collapsed = collapsed;
        }
    }

    /** The user the host game logged in with. */
    public static class UserInfo {
        public final String userId;
        public final String userName;

        UserInfo(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }
    }

    // ---- lifecycle

    /** Binds the SDK to the host activity; the settings are read once, from the SDK's resources. */
    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        applicationContext = activity.getApplicationContext();
        if (config == null) {
            config = CafeSettings.fromContext(activity);
            if (hostsOverride != null) {
                config.setHosts(hostsOverride);
            }
        }
        if (theme == null) {
            theme = new ThemeStyler();
        }
        screenLayout = null;
        StorageFactory.init(applicationContext);
        PlugAccount.setDelegate(new SdkAccountDelegate());
    }

    /**
     * Points every request at other hosts instead of the hosts_* strings, e.g. a local replacement
     * server; applies now and to a later init.
     */
    public static void setHosts(HostConfig hosts) {
        hostsOverride = hosts;
        if (config != null) {
            config.setHosts(hosts);
        }
    }

    public static boolean isInitialized() {
        return config != null;
    }

    public static boolean isShowing() {
        return isInitialized() && SdkBridge.getSdkFragment() != null;
    }

    /** Closes the panel; what was open is kept for restore. */
    public static void close(Context context) {
        savedState = new SavedState(isShowing(), SdkBridge.isCollapsed());
        SdkBridge.close();
    }

    /** Closes the panel of the activity; keepState false forgets what was open. */
    public static void dismiss(Activity activity, boolean keepState) {
        close(activity);
        if (!keepState) {
            savedState = null;
        }
    }

    /** Closes the panel and opens it again at home; clearCaches also drops every loaded response. */
    public static void restart(final Context context, boolean clearCaches) {
        if (clearCaches) {
            ApiCache.clearAllCaches();
        }
        boolean showing = isShowing();
        SdkBridge.close();
        if (showing) {
            post(new Runnable() {
                @Override
                public void run() {
                    Glink.startHome(context);
                }
            });
        }
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static SavedState getSavedState() {
        return savedState;
    }

    /** Reopens the panel when the state says it was open (collapsed again if it was). */
    public static void restore(SavedState state) {
        Activity activity = getActivity();
        if (state == null || !state.showing || isShowing() || activity == null) {
            return;
        }
        savedState = null;
        if (state.collapsed) {
            Glink.startWidget(activity);
        } else {
            Glink.startHome(activity);
        }
    }

    /** A live stream is on in the panel: the panel then stays opaque. */
    public static void setLive(Context context, boolean isLive) {
        live = isLive;
    }

    public static boolean isTransparencyBlocked(Context context) {
        return live;
    }

    /** The panel has no activity window to sit on (started from a non-activity context). */
    public static boolean hasServiceWindow(Context context) {
        return !(context instanceof Activity) && getActivity() == null;
    }

    /** The params of the window the panel sits on, when known; null otherwise. */
    public static WindowManager.LayoutParams getServiceWindowParams(Context context) {
        Activity activity = getActivity();
        return activity != null && activity.getWindow() != null ? activity.getWindow().getAttributes() : null;
    }

    public static boolean hasPermission(String permission) {
        Context context = getContext();
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The activity is not the one the host started a new task from. */
    public static boolean requiresNewTask(Context context) {
        return !(context instanceof Activity);
    }

    /** The game user stored at login (CafePrefs); the host gives no name. */
    public static UserInfo getUserInfo() {
        Context context = getContext();
        return new UserInfo(context == null ? null : CafePrefs.getUser(context).gameUserId, null);
    }

    // ---- context

    /** The host activity while it lives, else the application context (null before init). */
    public static Context getContext() {
        Activity activity = activityRef.get();
        return activity != null ? activity : applicationContext;
    }

    public static Activity getActivity() {
        return activityRef.get();
    }

    public static String getString(int resId, Object... formatArgs) {
        return formatArgs.length == 0 ? getContext().getString(resId) : getContext().getString(resId, formatArgs);
    }

    // ---- settings, screen, theme

    /** The settings read at init; empty defaults (no hosts) before it. */
    public static CafeSettings getConfig() {
        if (config != null) {
            return config;
        }
        if (defaultConfig == null) {
            defaultConfig = CafeSettings.createDefault();
        }
        return defaultConfig;
    }

    /** The panel's sizes for the current orientation. */
    public static ScreenLayout getScreenLayout() {
        Context context = getContext();
        if (context == null) {
            return ScreenLayout.createEmpty();
        }
        if (screenLayout == null || screenLayout.isLandscape != isLandscape()) {
            screenLayout = new ScreenLayout(context, isTablet());
        }
        return screenLayout;
    }

    public static ThemeStyler getTheme() {
        if (theme == null) {
            theme = new ThemeStyler();
        }
        return theme;
    }

    // ---- mode: GLINK (Naver cafe), PLUG (global cafe), MOOT (lounges)

    public static boolean isGlinkMode() {
        return getConfig().mode == CafeSettings.Mode.GLINK;
    }

    /** The global (non-Naver) family: plug cafe and lounges. */
    public static boolean isPlugMode() {
        return !isGlinkMode();
    }

    public static boolean isMoot() {
        return getConfig().isMoot();
    }

    /** A cafe (Naver or plug), not lounges. */
    public static boolean isCafeMode() {
        return !isMoot();
    }

    // ---- build phase

    public static boolean isTestServer() {
        return getConfig().phase == BuildPhase.DEV;
    }

    public static boolean isStageServer() {
        return getConfig().phase == BuildPhase.STAGE;
    }

    public static boolean isReleaseBuild() {
        return getConfig().phase == BuildPhase.REAL;
    }

    // ---- device

    public static boolean isLandscape() {
        Context context = getContext();
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        Context context = getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The host activity locks its orientation, so the panel follows configuration changes itself. */
    public static boolean isFixedOrientation() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        int orientation = activity.getRequestedOrientation();
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /** Screen recording needs MediaProjection (Lollipop). */
    public static boolean isRecordSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // ---- features of this SDK build

    /** The CAFE route uses its v2 API (not s1). */
    public static boolean isS1Api() {
        return false;
    }

    public static boolean isActivatedStateEnabled() {
        return true;
    }

    public static boolean isMenuListEnabled() {
        return true;
    }

    public static boolean isReadCountHidden() {
        return false;
    }

    public static boolean isScrollRestoreEnabled() {
        return true;
    }

    public static boolean isTransparentModeSupported() {
        return true;
    }

    public static boolean useFullContentWidth() {
        return true;
    }

    /** Streaming settings offer cancel and share. */
    public static boolean hasExtraControls() {
        return true;
    }
}
