package com.naver.plug.core.model;

/**
 * Base of the paging blocks ("metadata") that list responses carry.
 */
public class ResponseMetadata extends BaseModel {
}
