package com.naver.plug.moot.ui.viewer.adapter;

import com.naver.plug.moot.api.response.MootResponses;

/**
 * Source of media items for the viewer, each addressed by a position.
 */
public interface MediaSource {

	/**
	 * 미디어 아이템의 개수를 반환합니다.
	 *
	 * @return 미디어 개수
	 */
	int size();

	/**
	 * 미디어 아이템을 반환합니다.
	 *
	 * @param position 아이템 위치
	 * @return 미디어
	 */
	MootResponses.MootMediaResponse.Data getItem(int position);

	/**
	 * 리스너를 등록합니다.
	 *
	 * @param listener 리스너
	 */
	void registerListener(ChangeListener listener);

	/**
	 * Declares no callbacks, so a registered listener is never told anything.
	 */
	interface ChangeListener {}
}
