package com.naver.plug.cafe.util.event;

/**
 * An event that posts itself on the EventBus.
 */
public class Event extends BaseEvent {
    public void post() {
        EventBus.post(this);
    }
}
