package com.naver.plug.cafe.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.moot.login.MootLoginManager;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** What the B job tests share: the start, signing in, the screen on top, its texts and taps. */
final class BoardSteps {

    private BoardSteps() {
    }

    static ReplacementServer start() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        MootLoginManager.init(GlinkSdk.getContext()); // this test's application, not an earlier one's
        await(GlinkSdk::isShowing);
        return server;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        if (!StartExample.await(20000, done)) {
            throw new AssertionError("timed out; on top: " + PlugFragmentManager.getInstance().getTags() + " " + texts(top()));
        }
    }

    /** Lets the looper run for a while (clicks closer than half a second are dropped). */
    static void idle() throws InterruptedException {
        StartExample.await(600, () -> false);
    }

    /** Signs in through the SDK (the sign-in stand-in), the account being that seeded member's. */
    @SuppressWarnings("unchecked")
    static void signIn(ReplacementServer server, String memberId) {
        LoginManager.getInstance().login(GlinkSdk.getContext(), null).execute();
        completeSignIn(server, memberId);
    }

    /** Signs in on the sign-in screen the SDK opened; a member id joins the account to that member. */
    static void completeSignIn(ReplacementServer server, String memberId) {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        Robolectric.buildActivity(OAuthLoginActivity.class, intent).create();
        if (memberId != null) {
            entry(server, "members", "memberId", memberId).put("token", LoginPreferences.getToken(GlinkSdk.getContext()));
        }
    }

    /** Opens that tab and gives its screen once it shows rows. */
    static PlugFragment tab(TabItem.TabType type) throws InterruptedException {
        SdkNavigator.selectTab(type);
        PlugFragment[] shown = new PlugFragment[1];
        await(() -> (shown[0] = PlugFragmentManager.getInstance().findFragment(type.tag)) != null && rows(shown[0]) > 1);
        return shown[0];
    }

    /** The screen added last: a child page or a dialog. */
    static PlugFragment top() {
        List<String> tags = PlugFragmentManager.getInstance().getTags();
        return PlugFragmentManager.getInstance().findFragment(tags.get(tags.size() - 1));
    }

    static ListView list(View screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    static int rows(View screen) {
        ListView list = list(screen);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    static boolean shows(View root, String text) {
        return root != null && texts(root).contains(text);
    }

    /** Waits for the text on the top screen, then taps it: a list row by its item click, else the view. */
    static void tap(String text) throws InterruptedException {
        await(() -> find(top(), text) != null);
        idle();
        View view = find(top(), text);
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        View target = view;
        while (target != row && !target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        if (target.hasOnClickListeners() || view.isClickable() || !(row.getParent() instanceof AdapterView)) {
            (target.hasOnClickListeners() ? target : view).performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** Pulls the screen's list down, as a user does to refresh it. */
    static void pullToRefresh(View screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** Scrolls the list to the first item that passes the test and gives that row's view. */
    static View row(ListView list, java.util.function.Predicate<Object> item) throws InterruptedException {
        await(() -> position(list, item) >= 0);
        int position = position(list, item);
        list.setSelection(position);
        await(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static int position(ListView list, java.util.function.Predicate<Object> item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (item.test(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> entry(ReplacementServer server, String list, String key, Object value) {
        synchronized (server.list(list)) {
            return server.list(list).stream().map(e -> (Map<String, Object>) e)
                    .filter(e -> String.valueOf(value).equals(String.valueOf(e.get(key)))).findFirst().orElse(null);
        }
    }

    /** More articles on a board, numbered from firstId, with subjects "Post {id}". */
    static void addArticles(ReplacementServer server, int menuId, int firstId, int count) {
        for (int id = firstId; id < firstId + count; id++) {
            Map<String, Object> article = new LinkedHashMap<>(Map.of("cafeId", 1, "channelId", 101, "menuId", menuId, "articleId", id,
                    "subject", "Post " + id, "writerNickname", "PlayerTwo", "writeDateTime", "1765200000000"));
            server.list("articles").add(article);
        }
    }
}
