/*
 * Prints the result of each public plug-in call once, with no assertions. It first does the same
 * setup as the tests: a Robolectric activity is placed in UnityPlayer.currentActivity by
 * reflection and passed to both singletons' setContext. No packages are installed first, so the
 * package and signature calls report only on what Robolectric provides by default.
 */
package com.dalvoza.cryptolib.example;

import android.app.Activity;
import com.dalvoza.cryptolib.ClipboardClass;
import com.dalvoza.cryptolib.CryptoClass;
import com.dalvoza.cryptolib.Manager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unity's part and no more: the activity Unity runs in, the plug-in's setContext calls, then each
 * public call with what it returns. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // set is given a null target because currentActivity is a static field, and reaching it by
        // name keeps the class out of compile-time references.
        Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").set(null, activity);
        CryptoClass.getInstance().setContext(activity);
        ClipboardClass.getInstance().setContext(activity);

        System.out.println("getMD5s: " + Manager.getMD5s());
        System.out.println("getUnityStore: " + CryptoClass.getUnityStore());
        System.out.println("getUnityApp: " + CryptoClass.getUnityApp());
        System.out.println("getMetaData: " + CryptoClass.getMetaData());
        System.out.println("getPath: " + CryptoClass.getPath());
        System.out.println("verifyGoogleInstaller: " + CryptoClass.verifyGoogleInstaller(activity));
        // The copy runs before the read, so getFromClipboard prints the text that was just copied.
        System.out.println("copyToClipboard: " + ClipboardClass.copyToClipboard("hello from Unity"));
        System.out.println("getFromClipboard: " + ClipboardClass.getFromClipboard());
    }
}
