/*
 * Receives a successful Volley response carrying the board list and passes it to
 * WriteActivity._onResponse, together with the activity captured when create was called.
 */
package com.naver.plug.moot.ui.write;

import com.android.volley.Response;
import com.naver.plug.moot.api.response.MootResponses;

final class BoardsResponseListener implements Response.Listener<MootResponses.MootBoards> {

	private final WriteActivity activity;
	
	private BoardsResponseListener(WriteActivity activity) {
		this.activity = activity;
	}
	
	public static Response.Listener<MootResponses.MootBoards> create(WriteActivity activity) {
		return new BoardsResponseListener(activity);
	}

	@Override
	public void onResponse(MootResponses.MootBoards response) {
		// The argument's static type selects the MootBoards overload of _onResponse.
		WriteActivity._onResponse(activity, response);
	}
}
