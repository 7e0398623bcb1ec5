/*
 * Stand-in for the QQ open SDK (Tencent): QQ sign-in and the QQ open API. QQ is not rebuilt, so
 * no session is ever valid, login answers as when the user cancels (IUiListener.onCancel) and an
 * API request answers that the network is unavailable.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void logout(Context context) {
	}

	/**
	 * onCancel runs before login returns, on the calling thread; the SDK answers after its sign-in
	 * screen.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	/** No QQ sign-in screen is ever started, so no result is ever taken here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		listener.onNetworkUnavailableException(new NetworkUnavailableException("网络不可用"),
				state);
	}
}
