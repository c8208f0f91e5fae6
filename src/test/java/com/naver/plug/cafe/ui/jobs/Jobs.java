package com.naver.plug.cafe.ui.jobs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;

/** What the jobs' tests look at on the SDK's screen. */
final class Jobs {

    private Jobs() {
    }

    /** Back to the community's default lounge (the settings outlive a test). */
    static void defaultLounge() {
        GlinkSdk.getConfig().setChannelId(-1);
        GlinkSdk.getConfig().setLounge(null);
    }

    static PlugFragment page(String tagPrefix) {
        for (String tag : PlugFragmentManager.getInstance().getTags()) {
            if (tag.startsWith(tagPrefix)) {
                return PlugFragmentManager.getInstance().findFragment(tag);
            }
        }
        return null;
    }

    /** The pages of the home's full-width banner pager, when it shows. */
    static int bannerPages() {
        PlugFragment home = page(TabItem.TabType.BANNERS.tag);
        View layout = home == null ? null : home.findViewById(R.id.full_banners_layout);
        ViewPager pager = layout == null || layout.getVisibility() != View.VISIBLE ? null : (ViewPager) layout.findViewById(R.id.pager);
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    /** The texts shown under view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
