package com.naver.plug.cafe.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Hands a link to other apps: the browser, or the share sheet.
 */
public class ShareUtil {
    /** Opens the URL in a browser; requestCode is unused (-1). */
    public static void openUrl(Context context, String url, int requestCode) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Shares the link through the share sheet. */
    public static void share(Context context, String url, int requestCode) {
        share(context, null, url);
    }

    /** Shares "title" and the link through the share sheet. */
    public static void share(Context context, String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, url);
        start(context, Intent.createChooser(send, title));
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
