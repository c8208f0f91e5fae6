/*
 * Passes the boolean outcome of a permission request to WriteActivity._onPermissionResult for the
 * activity captured at creation. The callback keeps no state besides that activity.
 */
package com.naver.plug.moot.ui.write;

import com.naver.plug.cafe.util.CallbackUtil;

final class PermissionResultListener implements CallbackUtil.BooleanCallback {

	private final WriteActivity activity;
	
	private PermissionResultListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static CallbackUtil.BooleanCallback create(WriteActivity activity) {
		return new PermissionResultListener(activity);
	}

	@Override
	public void onResult(boolean result) {
		WriteActivity._onPermissionResult(activity, result);
	}
}
