/*
 * Stand-in for the QQ open SDK (Tencent): the callbacks of QQ sign-in. With the stand-in only
 * onCancel is ever called.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}
