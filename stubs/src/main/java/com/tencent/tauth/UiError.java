/*
 * Stand-in for the QQ open SDK (Tencent): the error passed to IUiListener.onError.
 */
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
