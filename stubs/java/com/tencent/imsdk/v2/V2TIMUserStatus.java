// Stand-in for Tencent IM's V2TIMUserStatus: an online status (never sent by the stand-in).
package com.tencent.imsdk.v2;

/**
 * Empty here; the IM SDK's class has status getters.
 */
public class V2TIMUserStatus {
}
