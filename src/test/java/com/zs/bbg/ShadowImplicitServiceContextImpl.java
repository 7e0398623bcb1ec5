/*
 * A Robolectric shadow of ContextImpl that checks service intents only when the app's target SDK
 * would make the platform check them.
 */
package com.zs.bbg;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Robolectric refuses every implicit service intent; the platform refuses them only for apps that
 * target API 21 or later. The app targets 19 and starts MsgService by its action (LoginActivity,
 * BootBroadCastReceiver), so here, as on a device, such an intent is let through.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowImplicitServiceContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// The target is read from the running test application on each call, so raising the app's
		// target to 21 or more brings the check back.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
