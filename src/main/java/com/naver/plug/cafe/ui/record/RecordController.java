package com.naver.plug.cafe.ui.record;

import android.app.Fragment;

/**
 * 녹화 컨트롤러 인터페이스
 */
public interface RecordController {

    /**
     * 녹화 종료
     */
    void stop();

    /**
     * 녹화 시작
     */
    void start(Fragment activity, RecordSettings settings);

    /**
     * 리스너 설정
     */
    void setListener(ScreenRecorder.RecordListener listener);

    /**
     * 녹화 여부
     */
    boolean isRecording();
}
