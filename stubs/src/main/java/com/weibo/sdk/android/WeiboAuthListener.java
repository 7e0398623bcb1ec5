/*
 * Stand-in for the Sina Weibo SDK: the callbacks of Weibo authorization. With the stand-in only
 * onCancel is ever called.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
