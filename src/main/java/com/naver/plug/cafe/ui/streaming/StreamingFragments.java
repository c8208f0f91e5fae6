/*
 * Entry points for the live-streaming screens, each shown or found through the activity's fragment
 * manager under a fixed tag, so a second request for a screen already showing does nothing.
 * startStreaming drives the start: it loads the native RTMP library and sends the user through
 * login when needed, with LoggedInListener calling it again after a successful login. It then asks
 * the server for streaming authority and opens either the agreement screen or the settings dialog.
 * When a step ends the flow and restartOnDismiss is set, refreshGlinkSession restores the saved
 * Glink state. The headless streamer fragment holds the current settings, and closeAll removes it
 * along with the camera, chat, widget and settings dialogs.
 */
package com.naver.plug.cafe.ui.streaming;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.kaleido.KaleidoManager;
import com.naver.plug.cafe.api.streaming.AuthorizeResponse;
import com.naver.plug.cafe.api.streaming.StreamingApi;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.AlertDialogFragment;
import com.naver.plug.cafe.ui.streaming.camera.SelfCameraDialog;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerAgreementFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettings;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerSettingsDialog;
import com.naver.plug.cafe.ui.streaming.streamer.StreamerWidgetFragment;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingChatDialog;
import com.naver.plug.cafe.ui.streaming.streamer.StreamingFragment;
import com.naver.plug.cafe.ui.streaming.streamer.UploadDialog;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.vapp.broadcast.publisher.RTMPPublisher;

public class StreamingFragments {
    public static void dismissSettings(FragmentManager fm) {
        StreamerSettingsDialog fragment = (StreamerSettingsDialog) fm.findFragmentByTag("streaming-setting-fragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    public static void showStreamerWidget(FragmentManager fm, String id) {
        // Without the RTMP and Kaleido classes the widget is never shown.
        if (!isRtmpAvailable()) {
            return;
        }
        if (fm.findFragmentByTag("streamer-widget-fragment") == null) {
            StreamerWidgetFragment.newInstance(id).show(fm, "streamer-widget-fragment");
        }
    }

    public static void showUploadFragment(Context context, StreamerSettings settings) {
        // Needs an Activity context; any other context yields no fragment manager and nothing is
        // shown.
        FragmentManager fm = fragmentManagerOf(context);
        if (fm == null) {
            return;
        }

        if (fm.findFragmentByTag("streaming-upload-fragment") == null) {
            UploadDialog.newInstance(settings).show(fm, "streaming-upload-fragment");
        }
    }

    public static void showSettings(Context context, final StreamerSettings settings, final boolean startOnDismiss) {
        if (!isRtmpAvailable()) {
            return;
        }
        FragmentManager fm = fragmentManagerOf(context);
        // A null settings object or a non-Activity context shows nothing; startOnDismiss is handed
        // to the dialog unchanged.
        if (fm == null || settings == null) {
            return;
        }

        if (fm.findFragmentByTag("streaming-setting-fragment") == null) {
            StreamerSettingsDialog.newInstance(settings, startOnDismiss).show(fm, "streaming-setting-fragment");
        }
    }

    public static void startStreaming(final Context context, final boolean restartOnDismiss) {
        StreamingResult result = loadRtmpLibrary();
        // A failed load ends the start here. The toast text is null when the device is below
        // Lollipop or the RTMP classes are missing, and names the unsupported ABI when only the
        // native library failed.
        if (!result.succeeded) {
            Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
            return;
        }

        // A signed-out user gets the login flow first; LoggedInListener re-enters this method on
        // success, so authority is asked only once the user is signed in.
        if (!LoginManager.getInstance().isLoggedIn(context)) {
            LoginManager.getInstance().login(context, LoggedInListener.create(context, restartOnDismiss))
            .setAlert(context.getResources().getString(R.string.require_login_message), new AlertDialogFragment.DialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the negative button counts as declining here; dismissing the alert any
                    // other way also gives up. Both restore the session when asked.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        refreshGlinkSession(restartOnDismiss);
                    }
                }

                @Override
                public void handleDismiss(DialogInterface dialog) {
                    refreshGlinkSession(restartOnDismiss);
                }
            }).execute();
        } else {
            StreamingApi.authorize().showProgress(true).execute(context, new RequestListener() {
                @Override
                public void onSuccess(Response response) {
                    handleAuthorize((AuthorizeResponse) response);
                }

                public void handleAuthorize(AuthorizeResponse response) {
                    // The server's answer picks one of three outcomes, checked in order: no
                    // authority ends with a toast, no agreement opens the agreement screen with
                    // its URL, and otherwise settings built from the response open the settings
                    // dialog.
                    if (!response.authority) {
                        Toast.makeText(context, R.string.no_permissions_live, Toast.LENGTH_LONG).show();
                    } else if (!response.agree) {
                        showAgreeDialog(context, response.agreementUrl, restartOnDismiss);
                    } else {
                        StreamerSettings settings = new StreamerSettings(response);
                        showSettings(context, settings, restartOnDismiss);
                    }
                }

                @Override
                public void onFailure(PlugError error) {
                    // A failed request shows the error text and, like a declined login, restores
                    // the session when asked.
                    Toast.makeText(context, error.errorMessage, Toast.LENGTH_LONG).show();
                    refreshGlinkSession(restartOnDismiss);
                }
            });
        }
    }

    public static void refreshGlinkSession(boolean restartOnDismiss) {
        // With the flag off this does nothing; with it on, it restores whatever state GlinkSdk
        // saved.
        if (restartOnDismiss) {
            GlinkSdk.restore(GlinkSdk.getSavedState());
        }
    }

    private static StreamingResult loadRtmpLibrary() {
        StreamingResult result;
        // The native library is loaded only on Lollipop or later, and only when the Java classes
        // that use it are present.
        if (!isLollipopOrLater() || !isRtmpAvailable()) {
            result = StreamingResult.failure(null);
        } else {
            try {
                // loadLibrary throws UnsatisfiedLinkError when the device's ABI has no build of
                // the library; that becomes a failure carrying a readable message.
                System.loadLibrary("rtmp-publisher-lib");
                result = StreamingResult.success();
            } catch (UnsatisfiedLinkError e) {
                result = StreamingResult.failure(GlinkSdk.getString(R.string.not_supported_rtmp_abi));
            }
        }
        return result;
    }

    // Streaming needs the optional RTMP publisher and Kaleido libraries on the classpath.
    public static boolean isRtmpAvailable() {
        boolean available = false;
        // Both operands are fixed strings, so this condition is always true and the class check
        // always runs.
        if (!"real".equals("dev")) {
            try {
                // Naming each class literal makes the runtime resolve it. A class missing from the
                // build throws NoClassDefFoundError, which is caught and leaves the result false.
                RTMPPublisher.class.getClass();
                KaleidoManager.class.getClass();
                available = true;
            } catch (NoClassDefFoundError | Exception e) {
            }
        }
        return available;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasStreamerFragment(Context context) {
        // False for a non-Activity context, since fragmentManagerOf then returns null and
        // findStreamerFragment accepts null.
        return findStreamerFragment(fragmentManagerOf(context)) != null;
    }

    /**
     * showSettings is passed through to the agreement fragment as its own flag.
     */
    private static void showAgreeDialog(Context context, String url, boolean showSettings) {
        FragmentManager fragmentManager = fragmentManagerOf(context);
        if (fragmentManager == null) {
            return;
        }

        if (fragmentManager.findFragmentByTag("streamer-agree-fragment") == null) {
            StreamerAgreementFragment fragment = StreamerAgreementFragment.newInstance(url, showSettings);
            // This runs from a network callback, by which time the activity may have saved its
            // state; commitAllowingStateLoss adds the fragment anyway, where commit would throw
            // IllegalStateException.
            fragmentManager.beginTransaction().add(fragment, "streamer-agree-fragment").commitAllowingStateLoss();
        }
    }

    public static void showSelfCamera(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("self-camera-fragment") == null) {
            SelfCameraDialog.newInstance().show(fragmentManager, "self-camera-fragment");
        }
    }

    public static void showChatting(FragmentManager fragmentManager, String id) {
        if (fragmentManager.findFragmentByTag("streaming-chatting-fragment") == null) {
            StreamingChatDialog.newInstance(id).show(fragmentManager, "streaming-chatting-fragment");
        }
    }

    public static void dismissSelfCamera(FragmentManager fm) {
        SelfCameraDialog selfCamera = (SelfCameraDialog) fm.findFragmentByTag("self-camera-fragment");
        if (selfCamera != null) {
            selfCamera.dismiss();
        }
    }

    public static StreamingFragment findStreamerFragment(FragmentManager manager) {
        if (manager == null) {
            return null;
        }
        // The streamer fragment is found only by its tag; a null manager gives null.
        return (StreamingFragment) manager.findFragmentByTag("streamer-fragment");
    }

    public static StreamerSettings getStreamerSettings(FragmentManager manager) {
        StreamingFragment streamingFragment = findStreamerFragment(manager);
        // Null when no streamer fragment is attached, so callers must handle null settings.
        return streamingFragment != null ? streamingFragment.getStreamerSettings() : null;
    }

    public static StreamingFragment findOrCreateStreamerFragment(FragmentManager manager) {
        StreamingFragment streamingFragment = findStreamerFragment(manager);

        if (streamingFragment == null) {
            streamingFragment = StreamingFragment.newInstance();
            // Added with a tag and no container, so it has no place in the layout. commit() is
            // scheduled rather than immediate, so the returned instance is not yet attached when
            // this returns.
            manager.beginTransaction()
                    .add(streamingFragment, "streamer-fragment")
                    .commit();
        }

        return streamingFragment;
    }

    public static FragmentManager fragmentManagerOf(Context context) {
        // Only an Activity carries a fragment manager here; for any other context the helpers that
        // take a Context show nothing or report no streamer fragment.
        if (context instanceof Activity) {
            return ((Activity) context).getFragmentManager();
        }
        return null;
    }

    public static void closeAll(FragmentManager fm) {
        // The streamer fragment is removed first, then each dialog is dismissed if present, so
        // calling this with nothing open does nothing.
        StreamingFragment streamingFragment = findStreamerFragment(fm);
        if (streamingFragment != null) {
            fm.beginTransaction()
                    .remove(streamingFragment)
                    .commit();
        }
        dismissSelfCamera(fm);
        dismissChatting(fm);
        dismissWidget(fm);
        dismissSettings(fm);
    }

    private static void dismissWidget(FragmentManager fm) {
        StreamerWidgetFragment chat = (StreamerWidgetFragment) fm.findFragmentByTag("streamer-widget-fragment");
        if (chat != null) {
            chat.dismiss();
        }
    }

    private static void dismissChatting(FragmentManager fm) {
        StreamingChatDialog chat = (StreamingChatDialog) fm.findFragmentByTag("streaming-chatting-fragment");
        if (chat != null) {
            chat.dismiss();
        }
    }

}
