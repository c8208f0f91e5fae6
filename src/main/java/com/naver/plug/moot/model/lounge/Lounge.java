package com.naver.plug.moot.model.lounge;

/**
 * A lounge (channel) of the community.
 */
public class Lounge {
    public long loungeNo;
    public String loungeName;
    public String loungeDescription;
    public String iconUrl;
    public String coverUrl;
    public String regionName;
    public String langCode;
}
