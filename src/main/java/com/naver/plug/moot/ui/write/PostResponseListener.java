/*
 * Hands a successful post response to WriteActivity._onResponse, together with the activity
 * captured when create was called.
 */
package com.naver.plug.moot.ui.write;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class PostResponseListener implements Response.Listener<MootResponses.MootBoardPostResponse> {

	private final WriteActivity activity;
	
	private PostResponseListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static Response.Listener<MootResponses.MootBoardPostResponse> create(WriteActivity activity) {
		return new PostResponseListener(activity);
	}

	@Override
	public void onResponse(MootResponses.MootBoardPostResponse response) {
		// The argument's static type selects the MootBoardPostResponse overload of _onResponse
		// rather than the board-list one.
		WriteActivity._onResponse(activity, response);
	}
}
