package com.naver.plug.cafe.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.example.StartExample;
import com.naver.plug.cafe.api.analytics.CafeApi;
import com.naver.plug.cafe.login.LoginManager;
import com.naver.plug.cafe.ui.parent.plugfragment.ItemsDialog;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragment;
import com.naver.plug.cafe.ui.parent.plugfragment.PlugFragmentManager;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.request.RequestListener;
import com.naver.plug.moot.login.MootLoginManager;
import com.nhn.android.naverlogin.ui.OAuthLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import replacement.server.ReplacementServer;

/** What the C job tests share: the start against the server, login, join, and looking at screens. */
final class CafeJobs {

    private CafeJobs() {
    }

    static ReplacementServer start() throws Exception {
        ReplacementServer server = StartExample.start("cafe");
        MootLoginManager.init(RuntimeEnvironment.getApplication()); // a new run forgets the last one's sign-in
        await(GlinkSdk::isShowing);
        return server;
    }

    /** Signs out (the sign-in state outlives a run) and stops the SDK and the server. */
    static void stop(ReplacementServer server) {
        LoginManager.getInstance().logout(GlinkSdk.getContext());
        StartExample.stop(server);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue("timed out", StartExample.await(20000, done));
    }

    /** Lets the user sign in on the sign-in screen the SDK opened (the sign-in stand-in). */
    static void completeLogin() {
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(OAuthLoginActivity.class.getName()));
        Robolectric.buildActivity(OAuthLoginActivity.class, intent).create();
    }

    /** Signs in and joins the cafe with that nickname, through the SDK's own calls. */
    static void joinAs(String nickname) throws InterruptedException {
        LoginManager.getInstance().login(GlinkSdk.getContext(), null).execute();
        completeLogin();
        boolean[] joined = {false};
        CafeApi.joinCafe(nickname, "", true).execute(GlinkSdk.getContext(), new RequestListener<Responses.JoinResult>() {
            @Override
            public void onSuccess(Responses.JoinResult response) {
                joined[0] = true;
            }
        });
        await(() -> joined[0]);
    }

    /** The shown SDK page or dialog of that type. */
    static <T extends PlugFragment> T dialog(Class<T> type) {
        for (String tag : PlugFragmentManager.getInstance().getTags()) {
            if (type.isInstance(fragment(tag))) {
                return type.cast(fragment(tag));
            }
        }
        return null;
    }

    /** Taps the item of the shown items dialog that shows label. */
    static void chooseItem(String label) {
        ListView list = (ListView) dialog(ItemsDialog.class).findViewById(R.id.item_dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, TextView.class, t -> label.equals(t.getText().toString())) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("No item " + label);
    }

    /** Taps the item at position of the shown items dialog. */
    static void chooseItem(int position) {
        ListView list = (ListView) dialog(ItemsDialog.class).findViewById(R.id.item_dialog_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The user picks uri in the gallery (or file chooser) the SDK opened. */
    static void pick(Uri uri) {
        ShadowActivity activity = Shadows.shadowOf(GlinkSdk.getActivity());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertTrue(started != null && Intent.ACTION_CHOOSER.equals(started.intent.getAction()));
        activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A file in the app's cache: an image of that size and format ("png" or "gif"), or bytes. */
    static Uri file(String name, int width, int height, String format) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xff3366);
        if (!format.equals("gif")) {
            ImageIO.write(image, format, file);
            return Uri.fromFile(file);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) { // two frames: an animated GIF
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(image, null, null), null);
            writer.writeToSequence(new IIOImage(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), null, null), null);
            writer.endWriteSequence();
        }
        return Uri.fromFile(file);
    }

    static Uri file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        java.nio.file.Files.write(file.toPath(), data);
        return Uri.fromFile(file);
    }

    static PlugFragment fragment(String tag) {
        return PlugFragmentManager.getInstance().findFragment(tag);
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

    /** The texts shown under root. */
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

    static TextView text(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> entry(ReplacementServer server, String list, String key, Object value) {
        synchronized (server.list(list)) {
            return server.list(list).stream().map(e -> (Map<String, Object>) e)
                    .filter(e -> String.valueOf(value).equals(String.valueOf(e.get(key)))).findFirst().orElse(null);
        }
    }
}
