// Stand-in for Tencent IM's V2TIMUserFullInfo: a profile (never sent by the stand-in).
package com.tencent.imsdk.v2;

/**
 * Empty here; the IM SDK's class has profile getters.
 */
public class V2TIMUserFullInfo {
}
