// Small in-process replacement of the Kaleido realtime sync client (the maker's library, not served):
// the environment name; kept only to be read back.
package com.naver.kaleido;

public class KaleidoConfig {

    private static String environment = "dev";

    public static void setEnvironment(String environment) {
        KaleidoConfig.environment = environment;
    }

    public static String getEnvironment() {
        return environment;
    }
}
