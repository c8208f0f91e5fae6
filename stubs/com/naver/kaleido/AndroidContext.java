// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// the application the clients run in.
package com.naver.kaleido;

import android.content.Context;

public class AndroidContext {

    final Context context;

    public AndroidContext(Context context) {
        this.context = context;
    }
}
