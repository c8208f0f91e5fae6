package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;

final class SharedErrorListener implements com.naver.plug.moot.api.request.PlugErrorListener {

	/**
	 * This single shared instance holds no activity, so errors go to the static handler without
	 * one.
	 */
	private static final SharedErrorListener instance = new SharedErrorListener();
	
	private SharedErrorListener() {}
	
	public static com.naver.plug.moot.api.request.PlugErrorListener getInstance() {
		return instance;
	}

	@Override
	public void onError(PlugError error) {
		WriteActivity._onErrorResponse(error);
	}
}
