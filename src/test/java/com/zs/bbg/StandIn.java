/*
 * Helpers shared by the tests. server() starts StandInServer once, keeps it in a static field, and
 * on every call resets the device to a wifi connection with no leftover location client. shopper
 * and chatLogin log a user into the app through the server's REST interface. locate, idleUntil and
 * settle drive the location service and the main looper, and texts lists a screen's visible text.
 */
package com.zs.bbg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.LocationTool;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StandInServer;

/** The stand-in server, started once for all tests, and the main-looper helpers that the tests share. */
public final class StandIn {
	/**
	 * Created on the first server() call and reused by every later test.
	 */
	private static StandInServer server;

	private StandIn() {
	}

	/**
	 * The server, and the device as the app expects it: on line over wifi, no location client
	 * or crash handler left from an earlier test.
	 */
	public static synchronized StandInServer server() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Set by reflection so that getTypeName reports WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Removes networks an earlier test may have installed, then registers wifi as both the
		// TYPE_WIFI network and the active one.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		// LocationTool's static client outlives a test's app, with that app's location service
		ReflectionHelpers.setStaticField(LocationTool.class, "baiduLocationClient", null);
		// each test's app puts its crash handler over the last test's, which a device's new process never has:
		// it hands on to the JVM's printout, not to an earlier test's screen
		ReflectionHelpers.setField(((GlobalApplication) app).handlerError, "mDefaultHandler",
				(Thread.UncaughtExceptionHandler) (t, e) -> e.printStackTrace());
		// The device reset above runs on every call, but the server starts only once. If start
		// throws, server stays null and the next call tries again.
		if (server == null) {
			try {
				server = StandInServer.start();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server did not start", e);
			}
		}
		return server;
	}

	/**
	 * Cart, orders and addresses: registers a new user with User.add, puts the user in the app as
	 * LoginActivity does after a login, then sends each given REST query (e.g.
	 * "method=EC.Customer.ShoppingCar.Item.Add&ProductId=1&StockID=101&Count=1") as that user.
	 */
	public static String shopper(String... calls) {
		server();
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The name comes from the clock: a nanoTime of 123456789012345 gives "td56789012345", at
		// most 11 digits. token stays null until the registration reply is read.
		String name = "td" + System.nanoTime() % 100000000000L, token = null;
		// i = -1 is the User.add registration. From i = 0 onward come the given calls, in order,
		// each sent with the new name and the token that registration returned.
		for (int i = -1; i < calls.length; i++) {
			String q = i < 0 ? "method=User.add&Password=secret&UserName=" + name
					: calls[i] + "&UserName=" + name + "&AccessToken=" + token;
			String xml;
			try (InputStream in = new URL(app.getAppConfig().getInterFaceAddress() + "&format=xml&" + q).openStream()) {
				xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new IllegalStateException(q, e);
			}
			if (xml.contains("error_response"))
				throw new IllegalStateException(q + " -> " + xml);
			if (i < 0)
				token = xml.replaceAll("(?s).*<AccessToken>(.*)</AccessToken>.*", "$1");
		}
		// The user object and Preferences are both set, so screens that read either one see the
		// logged-in user. The nick name is the user name.
		UserInfo user = new UserInfo();
		user.setUserName(name);
		user.setAccessToken(token);
		user.setNickName(name);
		Preferences.setIsLogin(true);
		Preferences.setAccountName(name);
		Preferences.setAccessToken(token);
		Preferences.setNickName(name);
		app.setUser(user);
		return name;
	}

	/** Feeds the device a location fix (from GPS, also its last known fix), as the user's place. */
	public static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Runs the main looper (and its clock, 100 ms a step) until done holds, for at most 20 s. */
	public static void idleUntil(BooleanSupplier done) {
		// The 20 s limit is in real time. Each step moves the looper clock 100 ms and sleeps at
		// least 20 ms, so there are at most about 1000 steps, up to about 100 s of looper time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Checked only after a step, so the looper always runs at least one 100 ms step.
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for about a second of real time, so that requests in flight answer. */
	public static void settle() {
		// The condition watches only the wall clock, so this always runs the full second: at most
		// 50 steps, about 5 s of looper time.
		long end = System.currentTimeMillis() + 1000;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Friends and chat: logs user name in (registered first with User.add, as RegisterActivity
	 * does, when the stand-in does not know the name) through User.auth.get, and puts the user in
	 * the app as LoginActivity does after its login. The password is the name.
	 */
	public static UserInfo chatLogin(String name) {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&OS=android&Platform=0&vid=" + app.getVID()
				+ "&UserName=" + name;
		boolean known;
		// Calling server() also resets the device. The user lookup is made while holding the
		// state's lock.
		synchronized (server().state) {
			known = server.state.user(name) != null;
		}
		try {
			if (!known)
				new URL(url + "&method=User.add&Password=" + name).openStream().close();
			try (InputStream in = new URL(url + "&method=User.auth.get&password=" + name).openStream()) {
				// The parsed login reply becomes the app's user, and its user name, token and nick
				// name go to Preferences.
				UserInfo user = new HWDSAXParser().parseUserInfo(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				Preferences.setIsLogin(true);
				app.setUser(user);
				Preferences.setAccountName(user.getUserName());
				Preferences.setAccessToken(user.getAccessToken());
				Preferences.setNickName(user.getNickName());
				return user;
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a user sees on a screen, in order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree, so the children of INVISIBLE and
		// GONE parents add nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim();
			if (text.length() > 0) {
				out.add(text.replace('\n', ' '));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
