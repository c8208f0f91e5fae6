// Plain stand-in for the Naver sign-in library (a sign-in service, not rebuilt): the connectivity
// check done before the sign-in screen opens. Offline, it reports false to the listener at once.
package com.nhn.android.naverlogin.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

    public interface RetryListener {
        void onResult(boolean success);
    }

    public static boolean checkConnectivity(Context context, boolean showRetry, RetryListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && listener != null) {
            listener.onResult(false);
        }
        return connected;
    }
}
