/*
 * Builds a newline-separated report of each installed app that has a launch intent, pairing its
 * package name with the lowercase hex MD5 of its first signing certificate. getMD5s delegates to
 * _getMD5s, which takes its Context from the current Unity activity and fills the static result
 * builder. Each call therefore discards the previous report, and any calls running at the same
 * time share that one buffer.
 */
package com.dalvoza.cryptolib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class Manager
{
	private static final String TAG = "Manager";

	private static List<String> list = new ArrayList<String>();
	private static StringBuilder result = new StringBuilder();

	public static String getMD5s()
	{
		return _getMD5s();
	}

	// lists launchable installed apps with the MD5 of their signing certificate.
	private static String _getMD5s()
	{
		final Context context = UnityPlayer.currentActivity.getApplicationContext();

		list.clear();
		result.ensureCapacity(0);
		// Resetting the shared builder keeps the report to this call's apps only.
		result.setLength(0);

		// getDeviceInstalledApp
		String package_name, mess;
		PackageManager mPm = context.getPackageManager();
		List<ApplicationInfo> list = mPm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo pak : list)
		{
			try
			{
				// Apps with no launch intent are skipped. A failure for one package, such as an
				// empty signatures array, is logged and the loop moves on to the next package.
				if (null != mPm.getLaunchIntentForPackage(pak.packageName))
				{
					package_name = pak.packageName;

					PackageInfo packageInfo = mPm.getPackageInfo(package_name, PackageManager.GET_SIGNATURES);
					Signature[] signatures = packageInfo.signatures;
					byte[] cert = signatures[0].toByteArray();
					String md = doFingerprint(cert, "MD5");

					// Example: package com.example.app yields "com.example.app MD5 : " followed by
					// 32 hex digits and a newline.
					mess = package_name + " MD5 : " + md + '\n';
					result.append(mess);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result.toString();
	}

	private static String doFingerprint(byte[] cert, String algorithm) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance(algorithm);
		md.update(cert);
		byte[] digest = md.digest();
		String toRet = "";
		for (int i = 0; i < digest.length; i++)
		{
			// Masking with 0xFF turns a negative byte such as -1 into 255, which gives "ff". A
			// one-digit result, such as "a" for 10, is padded to "0a", so each byte gives exactly
			// two digits.
			String toAdd = Integer.toHexString(digest[i] & 0xFF);
			if (toAdd.length() == 1)
			{
				toRet += "0";
			}
			toRet += toAdd;
		}
		return toRet;
	}
}
