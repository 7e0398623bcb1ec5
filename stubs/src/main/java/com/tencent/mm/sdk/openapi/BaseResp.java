/*
 * Stand-in for the WeChat open SDK: the base of replies coming from WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
