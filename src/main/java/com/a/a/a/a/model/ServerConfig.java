/*
 * Carries server settings for an IP address, a country code, a server host and an expiry time,
 * each starting from a default and changeable through setters. equals and hashCode use the same
 * four fields, so two configs that are equal by value hash alike and can serve as map keys or set
 * members.
 */
package com.a.a.a.a.model;

public class ServerConfig {

    private String ipAddr = "127.0.0.1";
    private String countryCode = "KR";
    private String udServer = "udserver.example";
    /**
     * Default expiry of 3600000 ms, which is one hour.
     */
    private long expiryTimeInMillis = 3600000L;

    public ServerConfig() {
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setExpiryTimeInMillis(long expiryTimeInMillis) {
        this.expiryTimeInMillis = expiryTimeInMillis;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUdServer() {
        return udServer;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    public long getExpiryTimeInMillis() {
        return expiryTimeInMillis;
    }

    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object != null) {
            if (this == object) {
                isEqual = true;
            } else if (this.getClass() == object.getClass()) {
                isEqual = (this.ipAddr.equals(((ServerConfig) object).ipAddr)
                        && this.countryCode.equals(((ServerConfig) object).countryCode)
                        && this.udServer.equals(((ServerConfig) object).udServer)
                        && this.expiryTimeInMillis == ((ServerConfig) object).expiryTimeInMillis);
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = ipAddr != null ? ipAddr.hashCode() : 0;
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (udServer != null ? udServer.hashCode() : 0);
        // Folds the long into an int by XOR of its high and low 32 bits; for the default 3600000
        // the high half is 0, so the term added is 3600000.
        result = 31 * result + (int) (expiryTimeInMillis ^ (expiryTimeInMillis >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return ServerConfig.class.getSimpleName() +
                "{ipAddr=" + ipAddr +
                ", countryCode=" + countryCode +
                ", udServer=" + udServer +
                ", expiryTimeInMillis=" + expiryTimeInMillis + "}";
    }
}
