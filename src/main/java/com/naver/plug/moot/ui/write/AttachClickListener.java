/*
 * Forwards each view click to WriteActivity._onClickAttach, together with the activity captured at
 * creation. The private constructor leaves create as the only way to build one.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class AttachClickListener implements View.OnClickListener {

	private final WriteActivity activity;
	
	private AttachClickListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static View.OnClickListener create(WriteActivity activity) {
		return new AttachClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		WriteActivity._onClickAttach(activity, view);
	}
}
