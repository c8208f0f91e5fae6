package com.naver.plug.cafe.util.event;

import com.naver.plug.core.model.BaseModel;

/**
 * Base of the events carried on the EventBus.
 */
public class BaseEvent extends BaseModel {
}
