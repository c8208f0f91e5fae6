package com.naver.plug.moot.ui.viewer.media;

import android.content.Context;
import android.view.View;

import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.viewer.MediaViewerEvents;

/**
 * 내부에 포함된 미디어 데이터를 시청할 수 있는 인터페이스
 */
public interface MediaViewer {

	/**
	 * 실제 시청하는 데 필요한 뷰
	 *
	 * @return 시청용 뷰
	 */
	View getView();

	/**
	 * 데이터 설정 및 상태 변경
	 *
	 * @param context   Context
	 * @param viewType  뷰 종류
	 * @param data      데이터
	 * @param isVisible 선택 여부
	 */
	void bind(Context context, MediaViewerEvents.ViewType viewType, MootResponses.MootMediaResponse.Data data, boolean isVisible);

	/**
	 * 사용이 끝난 뒤의 후처리
	 */
	void release();
}
