package com.naver.plug.cafe.config;

import android.content.res.Resources;
import android.text.TextUtils;

import com.naver.glink.android.sdk.R;

/**
 * Holds the service host names, read from the hosts_* string resources (or all set to one host by
 * forHost) and never changed afterwards.
 */
public class HostConfig {

	public final String glinkHost;
	public final String attachHost;
	public final String articleHost;
	public final String plugHost;
	public final String upphotoHost;
	public final String phinfHost;
	public final String playlogHost;
	public final String mootHost;
	public final String baHost;
	public final String videoInfraHost;
	public final String mootPhotoInfraHost;

	/**
	 * With null resources every host is an empty string, and no resources are read.
	 */
	private HostConfig(Resources res, String plugHostOverride) {
		if (res == null) {
			glinkHost = "";
			attachHost = "";
			articleHost = "";
			plugHost = "";
			upphotoHost = "";
			phinfHost = "";
			playlogHost = "";
			mootHost = "";
			baHost = "";
			videoInfraHost = "";
			mootPhotoInfraHost = "";
		} else {
			glinkHost = res.getString(R.string.hosts_glink);
			attachHost = res.getString(R.string.hosts_attach);
			articleHost = res.getString(R.string.hosts_article);
			// A non-empty override replaces only the plug host. Both factories pass null, so the
			// plug host always comes from resources.
			plugHost = TextUtils.isEmpty(plugHostOverride)
					? res.getString(R.string.hosts_plug)
					: plugHostOverride;
			upphotoHost = res.getString(R.string.hosts_upphoto);
			phinfHost = res.getString(R.string.hosts_phinf);
			playlogHost = res.getString(R.string.hosts_playlog);
			mootHost = res.getString(R.string.hosts_moot);
			baHost = res.getString(R.string.hosts_ba);
			videoInfraHost = res.getString(R.string.host_video_infra);
			mootPhotoInfraHost = res.getString(R.string.host_moot_photo_infra);
		}
	}

	/**
	 * Package-private; gives CafeSettings defaults that do not need resources.
	 */
	static HostConfig createEmpty() {
		return new HostConfig(null/*res*/, null/*plugHostOverride*/);
	}
	
	public static HostConfig fromResources(Resources resources) {
		return new HostConfig(resources, null/*plugHostOverride*/);
	}

	/**
	 * Every host set to the given one, e.g. a local replacement server "http://127.0.0.1:8080"
	 * (the example host and the tests pass it to GlinkSdk.setHosts).
	 */
	public static HostConfig forHost(String host) {
		return new HostConfig(host);
	}

	private HostConfig(String host) {
		glinkHost = host;
		attachHost = host;
		articleHost = host;
		plugHost = host;
		upphotoHost = host;
		phinfHost = host;
		playlogHost = host;
		mootHost = host;
		baHost = host;
		videoInfraHost = host;
		mootPhotoInfraHost = host;
	}

}
