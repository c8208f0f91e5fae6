/*
 * Forwards any PlugError to the static WriteActivity._onErrorResponse. It holds no activity, so a
 * single eagerly created instance is shared by every caller of getInstance.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootRequestListener;

final class SharedErrorListener implements MootRequestListener {

	private static final SharedErrorListener instance = new SharedErrorListener();
	
	private SharedErrorListener() {}
	
	public static MootRequestListener getInstance() {
		return instance;
	}

	@Override
	public void onError(PlugError error) {
		WriteActivity._onErrorResponse(error);
	}
}
