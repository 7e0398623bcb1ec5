/*
 * A Robolectric shadow that answers the SDK-sandbox activity query with a fixed false.
 */
package com.zs.bbg;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't tell SDK-sandbox activities, which ActivityThread asks when
 * LocalActivityManager (MainActivity's tabs) starts an activity: none of the app's is one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored, so no intent is ever reported as an SDK-sandbox activity.
		return false;
	}
}
