/*
 * Stand-in for the WeChat open SDK: the base of requests sent to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
