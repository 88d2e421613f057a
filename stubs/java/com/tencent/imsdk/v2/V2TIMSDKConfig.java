// Stand-in for Tencent IM's V2TIMSDKConfig: holds the log level (nothing is logged).
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    private int logLevel;

    public void setLogLevel(int level) {
        // Stored but never read, unlike the IM SDK.
        logLevel = level;
    }
}
