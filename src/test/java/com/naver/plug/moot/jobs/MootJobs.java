package com.naver.plug.moot.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.login.LoginPreferences;
import com.naver.plug.cafe.ui.navigation.SdkNavigator;
import com.naver.plug.cafe.ui.navigation.TabItem;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.moot.login.MootLoginManager;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import replacement.server.ReplacementServer;

/** What the E job tests share: the moot start against the server, sign-in, and looking at screens. */
final class MootJobs {

    private MootJobs() {
    }

    static ReplacementServer start() throws Exception {
        forgetUploadLibrary();
        ReplacementServer server = StartExample.start("moot");
        // The host game's version, which the upload library requires (the test application has none).
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0";
        await(() -> SdkNavigator.getTabs() != null
                && ((ViewGroup) SdkNavigator.getTabs().findViewById(R.id.tabs_view)).getChildCount() > 0);
        return server;
    }

    static void stop(ReplacementServer server) {
        StartExample.stop(server);
        forgetUploadLibrary();
    }

    /** The upload library initializes once a process; each test's server is another, so it starts over. */
    private static void forgetUploadLibrary() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.a.a.a.a.core.UploadManager.class, "initialized", false);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", StartExample.await(15000, done));
    }

    /**
     * Signs in as the lounge member userNo through the SDK's login call and the sign-in screen it
     * opens (the sign-in stand-in): the server learns that the token the stand-in issues is that
     * member's, and the SDK asks the server for its member number.
     */
    static void signIn(ReplacementServer server, int userNo) throws InterruptedException {
        MootLoginManager.init(GlinkSdk.getContext()); // the session holder outlives a test's application
        LoginManager.getInstance().login(GlinkSdk.getContext(), null).execute();
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(OAuthLoginActivity.class.getName()));
        OAuthLoginHandler sdk = OAuthLogin.mOAuthLoginHandler;
        OAuthLogin.mOAuthLoginHandler = new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                entry(server, "loungeUsers", "userNo", userNo).put("sessionToken", OAuthLogin.getInstance().getAccessToken(GlinkSdk.getContext()));
                sdk.run(success);
            }
        };
        Robolectric.buildActivity(OAuthLoginActivity.class, intent).create();
        await(() -> LoginPreferences.getUserNo(GlinkSdk.getContext()) == userNo);
    }

    /** Selects the tab and gives its page. */
    static PlugFragment tab(TabItem.TabType type) {
        SdkNavigator.selectTab(type);
        return fragment(type.tag);
    }

    static PlugFragment fragment(String tag) {
        return PlugFragmentManager.getInstance().findFragment(tag);
    }

    /** The newest page whose tag starts with prefix (child pages get a time suffix), or null. */
    static PlugFragment page(String prefix) {
        List<String> tags = PlugFragmentManager.getInstance().getTags();
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).startsWith(prefix)) {
                return fragment(tags.get(i));
            }
        }
        return null;
    }

    /** Taps the row of the newest items dialog that shows label. */
    static void chooseItem(String label) throws InterruptedException {
        ListView[] list = {null};
        await(() -> {
            PlugFragment dialog = page(ItemsDialog.class.getSimpleName());
            list[0] = dialog == null ? null : (ListView) dialog.findViewById(R.id.item_dialog_list);
            return list[0] != null && list[0].getCount() > 0;
        });
        for (int i = 0; i < list[0].getCount(); i++) {
            if (label.equals(labelOf(list[0], i))) {
                list[0].performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    private static String labelOf(ListView list, int position) {
        List<String> texts = new ArrayList<>();
        collect(list.getAdapter().getView(position, null, list), texts, true);
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** Lets 600 ms pass on the main looper's clock. */
    static void pause() throws InterruptedException {
        StartExample.await(600, () -> false);
    }

    /** Confirms the newest alert dialog. */
    static void confirm() throws InterruptedException {
        await(() -> page("AlertDialogFragment") != null);
        page("AlertDialogFragment").findViewById(R.id.dialog_confirm).performClick();
    }

    /** Taps the item of the popup menu shown last. */
    static void popup(int itemId) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** The row of the list (on screen if it is, else made by the adapter) that shows text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collect(row, texts, true);
            if (texts.contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The first view under root, itself included, of that type that passes the test. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view under root showing exactly that text. */
    static TextView textView(View root, String text) {
        TextView view = find(root, TextView.class, v -> v.isShown() && text.contentEquals(v.getText()));
        assertNotNull("no text " + text + " in " + texts(root), view);
        return view;
    }

    /** The texts shown under root. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, false);
        return texts;
    }

    private static void collect(View view, List<String> texts, boolean all) {
        if (view instanceof TextView && (all ? view.getVisibility() == View.VISIBLE : view.isShown())) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && (!all || view.getVisibility() == View.VISIBLE) && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts, all);
        }
    }

    static boolean shows(View root, String text) {
        return root != null && texts(root).contains(text);
    }

    /** The texts of every row of the list's adapter (rows made for the test, seen or not). */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts, true);
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> entry(ReplacementServer server, String list, String key, Object value) {
        synchronized (server.list(list)) {
            return server.list(list).stream().map(e -> (Map<String, Object>) e)
                    .filter(e -> String.valueOf(value).equals(String.valueOf(e.get(key)))).findFirst().orElse(null);
        }
    }

    /** Writes a small real PNG into file. */
    static java.io.File png(java.io.File file) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /** Adds post 200 of member 2 in Free talk with a content of each type. */
    static void addRichPost(ReplacementServer server) {
        String image = server.getBaseUrl() + "/images/lounge-";
        server.list("posts").add(new java.util.LinkedHashMap<>(Map.of("postNo", 200L, "loungeNo", 11L, "boardNo", 114L,
                "boardName", "Free talk", "title", "All kinds", "authorNo", 2L, "createdAt", 1764633600000L, "readCount", 12L,
                "contents", List.of(content(1, "TEXT", Map.of("text", "Look at this")), content(2, "PHOTO", Map.of("imageUrl", image + "main-1.png")),
                        content(3, "GIPHY", Map.of("imageUrl", image + "small-1.png")), content(4, "MEME", Map.of("imageUrl", image + "small-2.png")),
                        content(5, "VIDEO", Map.of("videoId", "v1", "imageUrl", image + "icon.png")),
                        content(6, "POLL", Map.of("title", "Good?", "subjects", List.of(Map.of("subjectNo", 1L, "text", "Yes"), Map.of("subjectNo", 2L, "text", "No")))),
                        content(7, "SNIPPET", Map.of("url", "https://example.com", "title", "Example site", "domain", "example.com"))))));
    }

    private static Map<String, Object> content(long contentNo, String type, Map<String, Object> content) {
        return Map.of("contentNo", contentNo, "contentType", type, "content", content);
    }

    /** Adds count text posts to the board on the server, titled prefix + n. */
    static void addPosts(ReplacementServer server, long boardNo, String prefix, int count) {
        for (int n = 1; n <= count; n++) {
            server.list("posts").add(new java.util.LinkedHashMap<>(Map.of("postNo", 100L + n, "loungeNo", 11L, "boardNo", boardNo,
                    "boardName", "Free talk", "title", prefix + n, "authorNo", 2L, "createdAt", 1764633600000L + n, "readCount", 0L,
                    "contents", List.of(Map.of("contentNo", 1L, "contentType", "TEXT", "content", Map.of("text", "text " + n))))));
        }
    }
}
