/*
 * Routes the PlugError of a failed post request to WriteActivity._onPostError, tied to the
 * activity captured at creation. SharedErrorListener, by contrast, forwards errors without any
 * activity.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class PostErrorListener implements MootRequestListener {

	private final WriteActivity activity;
	
	private PostErrorListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static MootRequestListener create(WriteActivity activity) {
		return new PostErrorListener(activity);
	}

	@Override
	public void onError(PlugError error) {
		WriteActivity._onPostError(activity, error);
	}
}
