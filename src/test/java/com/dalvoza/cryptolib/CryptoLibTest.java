/*
 * Exercises the plug-in's static entry points under Robolectric: Manager.getMD5s, the CryptoClass
 * hashing and signature lookups, and ClipboardClass. Before each test, setUp builds an activity,
 * writes it into UnityPlayer.currentActivity by reflection and passes it to both singletons'
 * setContext. The install helper registers packages with Robolectric's ShadowPackageManager. Each
 * package gets one signing certificate and can also get a launcher intent resolution. The md5
 * helper produces the lowercase hex form that the assertions compare against.
 */
package com.dalvoza.cryptolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** The Unity plug-in's public calls, with the test doing Unity's part (UnityPlayer.currentActivity). */
@RunWith(RobolectricTestRunner.class)
public class CryptoLibTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The Unity stand-in is kept off the SDK's class path at compile time of the tests
        Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").set(null, activity);
        CryptoClass.getInstance().setContext(activity);
        ClipboardClass.getInstance().setContext(activity);
    }

    /**
     * Writes two lowercase hex digits per byte, so a byte 0x0a appends "0a" and a 16-byte MD5
     * digest always gives 32 characters with leading zeros kept.
     */
    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * Only packages installed with launchable true get a MAIN/LAUNCHER ResolveInfo scoped to that
     * package, which is what separates the listed apps from the hidden one in the getMD5s test.
     */
    private void install(String pkg, byte[] cert, boolean launchable) {
        ShadowPackageManager spm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The signature is made from the raw bytes passed in, so the expected value is md5 over
        // those same bytes.
        info.signatures = new Signature[] {new Signature(cert)};
        spm.installPackage(info);
        if (launchable) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
        }
    }

    @Test
    public void getMD5sListsLaunchableAppsWithTheirSignerMd5() throws Exception {
        install("com.game.one", new byte[] {1, 2, 3}, true);
        install("com.game.two", new byte[] {4, 5, 6}, true);
        install("com.service.hidden", new byte[] {7}, false);

        String out = Manager.getMD5s();

        assertTrue(out, out.contains("com.game.one MD5 : " + md5(new byte[] {1, 2, 3}) + "\n"));
        assertTrue(out, out.contains("com.game.two MD5 : " + md5(new byte[] {4, 5, 6}) + "\n"));
        assertTrue(out, !out.contains("com.service.hidden"));
        assertEquals("a second call does not repeat the first", out, Manager.getMD5s());
    }

    @Test
    public void unityStoreIsTheFirstSignersMd5OrEmpty() throws Exception {
        assertEquals("", CryptoClass.getUnityStore()); // this app has no signature
        // Installing a package under the activity's own package name gives this app a signature,
        // so the second lookup returns "md5:" followed by that signature's hex digest.
        install(activity.getPackageName(), new byte[] {9, 8, 7}, false);
        assertEquals("md5:" + md5(new byte[] {9, 8, 7}), CryptoClass.getUnityStore());
    }

    @Test
    public void readHashAndReturnHashDigestAFile() throws Exception {
        File f = File.createTempFile("hash", ".bin");
        byte[] data = "unity plug-in".getBytes(StandardCharsets.UTF_8);
        Files.write(f.toPath(), data);
        byte[] digest = CryptoClass.readHash(f.getPath());
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), digest);
        // The expected string strips leading zeros from the hex with ^0+, so a digest whose first
        // byte is 0x0f is compared as text starting with "f".
        assertEquals(md5(data).replaceFirst("^0+", ""), CryptoClass.returnHash(digest));
        // A path that does not exist yields an empty array rather than an exception.
        assertEquals(0, CryptoClass.readHash(f.getPath() + ".missing").length);
    }

    @Test
    public void clipboardRoundTripAndEmptyClip() {
        // A freshly set-up clipboard holds no clip, so reading before any copy returns null.
        assertNull(ClipboardClass.getFromClipboard());
        assertTrue(ClipboardClass.copyToClipboard("score 42"));
        assertEquals("score 42", ClipboardClass.getFromClipboard());
    }
}
