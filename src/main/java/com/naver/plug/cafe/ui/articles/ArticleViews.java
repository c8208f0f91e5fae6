/*
 * Static view helpers for article screens: keyword highlighting in text, a floating write button
 * that opens the writing screen, and a back button that closes the last child tab.
 */
package com.naver.plug.cafe.ui.articles;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

public class ArticleViews {
    public interface ActionCallback {
        void call();
    }

    /**
     * Colors every case-insensitive occurrence of each whitespace-separated keyword, and null or
     * empty keywords return the text unstyled. Example: the text "Cat cat" with keywords "cat"
     * gets spans 0–3 and 4–7.
     */
    public static CharSequence highlightKeyword(String text, String keywords, int color) {
        SpannableStringBuilder ss = new SpannableStringBuilder(text);

        if (!TextUtils.isEmpty(keywords)) {
            String lower = text.toLowerCase();
            // split by whitespace
            String[] tokens = TextUtils.split(keywords.toLowerCase(), "\\s");
            for (String token : tokens) {
                // Consecutive whitespace yields empty tokens, which are skipped.
                if (TextUtils.isEmpty(token)) {
                    continue;
                }

                int i = TextUtils.indexOf(lower, token);
                while (i != -1) {
                    ss.setSpan(new ForegroundColorSpan(color),
                            i, i + token.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The search resumes after the end of each match, so matches never overlap.
                    i = TextUtils.indexOf(lower, token, i + token.length());
                }
            }

        }
        return ss;
    }

    public static void setupWriteButton(View button, final int menuId, final ActionCallback callback) {
        GlinkSdk.getTheme().applyFloatingButton(button, R.drawable.cf_btn_flwrite);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWriteScreen(menuId);
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    public static void setButtonVisible(View back, boolean visible) {
        back.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The close listener is attached even when the view is hidden.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkNavigator.closeLastChildTab();
            }
        });
    }

    private static void openWriteScreen(int menuId) {
        // A menuId of 0 (all articles) is passed on as -1, so menuId 0 gives create(-1, -1).
        SdkNavigator.openWriting(WritingArticle.create((menuId == 0) ? -1 : menuId, -1).build());
    }
}
