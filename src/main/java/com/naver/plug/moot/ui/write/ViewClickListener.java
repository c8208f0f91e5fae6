/*
 * Forwards each view click, with the activity captured at creation, to WriteActivity._onClick.
 * AttachClickListener works the same way but targets _onClickAttach.
 */
package com.naver.plug.moot.ui.write;

import android.view.View;

final class ViewClickListener implements View.OnClickListener {

	private final WriteActivity activity;
	
	private ViewClickListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static View.OnClickListener create(WriteActivity activity) {
		return new ViewClickListener(activity);
	}

	@Override
	public void onClick(View view) {
		WriteActivity._onClick(activity, view);
	}
}
