package com.naver.plug.moot.ui.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.naver.glink.android.sdk.R;

/**
 * Opens the lounge outside the SDK, where what the SDK cannot do (editing a post or a profile,
 * showing unsupported contents) is done: the lounge app when installed, else the lounge web.
 */
public class MootLauncher {
    private static final String APP_SCHEME = "moot://";

    /**
     * Opens the post (board and post numbers above 0), else the board, else the lounge; with
     * profile set, the user's profile in the lounge.
     */
    public static void launch(Context context, long loungeNo, long boardNo, long postNo, boolean profile) {
        if (context == null) {
            return;
        }
        String path = "lounges/" + loungeNo;
        if (profile) {
            path += "/profile";
        } else if (boardNo > 0) {
            path += "/boards/" + boardNo + (postNo > 0 ? "/posts/" + postNo : "");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_SCHEME + path));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.hosts_moot_web) + "/" + path));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
