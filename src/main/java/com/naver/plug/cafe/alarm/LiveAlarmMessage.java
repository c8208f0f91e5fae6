package com.naver.plug.cafe.alarm;

/**
 * A streamer's "on air" notice, shared with the other players of the cafe. timestamp is the epoch
 * milliseconds of the latest send, as text.
 */
public class LiveAlarmMessage implements Cloneable {

    public String nickName;
    public String title;
    public boolean live;
    public String timestamp;

    public LiveAlarmMessage(String nickName, String title, boolean live, String timestamp) {
        this.nickName = nickName;
        this.title = title;
        this.live = live;
        this.timestamp = timestamp;
    }

    /**
     * A copy stamped with the current time, so each resend is fresh.
     */
    @Override
    public LiveAlarmMessage clone() {
        return new LiveAlarmMessage(nickName, title, live, String.valueOf(System.currentTimeMillis()));
    }
}
