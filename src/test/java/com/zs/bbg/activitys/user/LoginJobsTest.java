/*
 * Drives the login, registration, activation, binding, register-prompt and expired-login screens
 * through Robolectric against the local server from StandIn.server(). Each test fills fields with
 * type(), presses views with click(), and then waits on the main looper through StandIn.idleUntil
 * for toasts, finishing screens or server state. Requests run off the test thread, so every read
 * or write of the server's State is wrapped in synchronized(state). newName() and register()
 * create fresh accounts so that tests sharing that State do not collide. assertSentInBody briefly
 * points the app's REST address at a recording HttpServer and restores it afterwards.
 */
package com.zs.bbg.activitys.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.chat.MyFriendsActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.AppConfigInfo;
import com.zs.bbg.vo.UserInfo;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;

/** Login, register, activation, binding and the expired-login dialog. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Counter mixed into newName(); for example, seq 1 with a nanoTime remainder of 123456789
	 * gives "ta1123456789".
	 */
	private static int seq;

	/** Member card + last 4 ID digits; the account had no store, so the chosen ones are sent. */
	@Test
	public void memberCardLogin() {
		// The server's State outlives a single test, so accounts made earlier may still be
		// present.
		State state = StandIn.server().state;
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btn_login);
		// Validation runs field by field, and the first empty field gets an EditText error before
		// any request is sent.
		assertEquals("会员卡不能为空", error(login, R.id.ed_account));
		type(login, R.id.ed_account, "880000000002");
		click(login, R.id.btn_login);
		assertEquals("身份证后四位不能为空", error(login, R.id.ed_password));
		type(login, R.id.ed_password, "0000");
		click(login, R.id.btn_login);
		// "0000" is not the account's last four ID digits, so the server answers with 2104, and
		// toast() waits for the resulting message.
		toast("错误码:2104 错误信息:会员卡号或身份证后四位错误");
		// Setting SettedStores to "0" makes the account look as if it has no store, so a
		// successful login has to push the locally chosen ids "2,3".
		synchronized (state) {
			if (state.user("m880000000002") != null)
				state.user("m880000000002").s("SettedStores", "0");
		}
		Preferences.setStoreIds("2,3");
		type(login, R.id.ed_password, "5678");
		click(login, R.id.btn_login);
		toast("更新信息成功");
		// assertStarted waits for the asynchronous login to start MainActivity, and only then do
		// the preferences hold the account.
		assertStarted(login, MainActivity.class);
		assertEquals("m880000000002", Preferences.getAccountName());
		synchronized (state) {
			assertEquals("2,3", state.user("m880000000002").g("SettedStores"));
		}
	}

	/** User name + password; the account's stores go to the 4 store prefs; MsgService restarts. */
	@Test
	public void userNameLogin() {
		State state = StandIn.server().state;
		String name = newName();
		UserInfo user = register(name, "secret1");
		synchronized (state) {
			state.user(name).s("SettedStores", "3");
		}
		LoginActivity login = open(LoginActivity.class);
		// tab_2 switches the form to user-name mode, which changes both the label and the
		// empty-field messages.
		click(login, R.id.tab_2);
		assertEquals("用户名：", ((TextView) login.findViewById(R.id.tv_account)).getText().toString());
		click(login, R.id.btn_login);
		assertEquals("用户名不能为空", error(login, R.id.ed_account));
		type(login, R.id.ed_account, name);
		click(login, R.id.btn_login);
		assertEquals("密码不能为空", error(login, R.id.ed_password));
		type(login, R.id.ed_password, "secret2");
		click(login, R.id.btn_login);
		// A wrong password ("secret2") gets a 2101 toast, and the screen stays open for the retry
		// with "secret1".
		toast("错误码:2101 错误信息:用户名或密码错误");
		type(login, R.id.ed_password, "secret1");
		click(login, R.id.btn_login);
		// Waiting for finish ensures the login response has been handled before the preferences
		// are read.
		StandIn.idleUntil(login::isFinishing);
		assertStarted(login, MainActivity.class);
		assertEquals(name, Preferences.getAccountName());
		assertEquals(user.getAccessToken(), Preferences.getAccessToken());
		// The server's SettedStores value "3" is copied into the store preferences, and this
		// asserts two of them.
		assertEquals("3", Preferences.getStoreIds());
		assertEquals("3", Preferences.getFundStoreIds());
		// A successful login also starts the message service, identified here by its action
		// string.
		assertEquals("com.zs.bbg.MSGSERVICE", shadowOf(login.getApplication()).getNextStartedService().getAction());
	}

	/** The QQ and Weibo stand-ins answer as a cancelled sign-in; the screens stay. */
	@Test
	public void qqAndWeiboSignInCancelled() {
		StandIn.server();
		for (Class<? extends Activity> screen : java.util.List.of(LoginActivity.class, RegisterActivity.class)) {
			Activity a = open(screen);
			click(a, R.id.ly_qq_login);
			StandIn.settle();
			// Cancelling QQ shows no toast at all, while cancelling Weibo shows "Auth cancel".
			assertNull(ShadowToast.getTextOfLatestToast());
			click(a, R.id.ly_weibo_login);
			assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(a.isFinishing());
			// Resetting the toast history keeps the next screen's assertNull check on QQ from
			// seeing this screen's Weibo toast.
			ShadowToast.reset();
		}
	}

	/** The find-card page hands back the card number; the hotline on the name tab. */
	@Test
	public void forgottenCardIsFilledInAndHotlineIsDialled() throws Exception {
		StandIn.server();
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.tv_forgot_member_card);
		// On the card tab, the link opens the find-card web page for a result.
		ShadowActivity.IntentForResult find = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(CommonWebViewActivity.class.getName(), find.intent.getComponent().getClassName());
		CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class, find.intent).setup().get();
		WebView page = (WebView) web.findViewById(R.id.common_webview);
		assertEquals("http://127.0.0.1/wap/pages/user/FindMemCard.aspx", shadowOf(page).getLastLoadedUrl());
		// "bbg" is the name under which the page's JavaScript object is registered, and SetMemCard
		// is called on it as the page would call it.
		Object bbg = shadowOf(page).getJavascriptInterface("bbg");
		Method setMemCard = bbg.getClass().getMethod("SetMemCard", String.class);
		// setAccessible lets the reflective call go through even if the interface's class is not
		// public.
		setMemCard.setAccessible(true);
		setMemCard.invoke(bbg, "{\"Card\":\"880000000001\"}");
		assertTrue(web.isFinishing());
		// Robolectric does not pass results between activities built separately, so the web
		// screen's result is handed to login by hand.
		shadowOf(login).receiveResult(find.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		assertEquals("880000000001", ((EditText) login.findViewById(R.id.ed_account)).getText().toString());

		// On the user-name tab, the same link instead shows a dialog with the hotline number.
		click(login, R.id.tab_2);
		click(login, R.id.tv_forgot_member_card);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4000000000", shadowOf(call).getMessage().toString());
		// Only the positive button leads to an ACTION_CALL intent for that number.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	/** The back key asks before leaving the app (and the same on the activate and bind screens). */
	@Test
	public void backKeyAsksToExit() {
		StandIn.server();
		for (Class<? extends Activity> screen : java.util.List.of(LoginActivity.class, ActivateActivity.class, BindActivity.class)) {
			Activity a = open(screen);
			// Both halves of the key press are sent, so a handler reacting on either action is
			// exercised.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("确定要退出程序吗？", shadowOf(ask).getMessage().toString());
			assertFalse("the screen waits for the answer", a.isFinishing());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The screen finishes only after the exit is confirmed.
			StandIn.idleUntil(a::isFinishing);
		}
	}

	/** The input checks and server error, and the agreement page and the way back to login. */
	@Test
	public void registerChecksAndLinks() {
		StandIn.server();
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btn_register);
		// Opening registration finishes the login screen, and next() builds the screen that was
		// started.
		assertTrue(login.isFinishing());
		RegisterActivity reg = next(login);
		click(reg, R.id.btn_register);
		// The agreement check comes before every field check, so nothing else is validated until
		// the box is ticked.
		assertEquals("是否阅读并接受了示例商城服务协议？", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.chk_protocal)).setChecked(true);
		click(reg, R.id.btn_register);
		assertEquals("用户名不能为空", error(reg, R.id.ed_account));
		type(reg, R.id.ed_account, "ab_c");
		click(reg, R.id.btn_register);
		// "ab_c" contains an underscore, so the letters-and-digits pattern rejects it here even
		// though its length is 4.
		assertEquals("用户名必须是4-20个数字或字母组合", error(reg, R.id.ed_account));
		String taken = newName();
		// Registering this name first makes the later submit reach the server and fail with 2103
		// "already exists".
		register(taken, "secret1");
		type(reg, R.id.ed_account, taken);
		type(reg, R.id.ed_password, "12345");
		click(reg, R.id.btn_register);
		// "12345" has 5 characters, one below the 6 minimum, so the check stops at the password
		// before the confirmation is compared.
		assertEquals("密码须在6到20位之间", error(reg, R.id.ed_password));
		type(reg, R.id.ed_password, "123456");
		type(reg, R.id.ed_password_again, "123457");
		click(reg, R.id.btn_register);
		assertEquals("两次密码不一致", error(reg, R.id.ed_password_again));
		type(reg, R.id.ed_password_again, "123456");
		click(reg, R.id.btn_register);
		toast("错误码:2103 错误信息:用户名已存在");
		// A server error leaves the user on the register screen without navigating.
		assertNull(shadowOf(reg).getNextStartedActivity());

		click(reg, R.id.tv_protocal);
		Intent page = shadowOf(reg).getNextStartedActivity();
		assertEquals("服务协议", page.getStringExtra("title"));
		assertEquals("http://127.0.0.1/wap/pages/user/protocol.aspx", page.getStringExtra("url"));
		// The login link starts LoginActivity and finishes the register screen.
		click(reg, R.id.tv_login);
		assertStarted(reg, LoginActivity.class);
		assertTrue(reg.isFinishing());
	}

	/** A new account, then 完成 sends the chosen stores and opens the main screen. */
	@Test
	public void registerThenFinishActivation() {
		State state = StandIn.server().state;
		String name = newName();
		RegisterActivity reg = open(RegisterActivity.class);
		((CheckBox) reg.findViewById(R.id.chk_protocal)).setChecked(true);
		type(reg, R.id.ed_account, name);
		type(reg, R.id.ed_password, "secret1");
		type(reg, R.id.ed_password_again, "secret1");
		click(reg, R.id.btn_register);
		// Registration is asynchronous, so the test waits for the screen to finish before building
		// the success screen it started.
		StandIn.idleUntil(reg::isFinishing);
		ActivateSuccessActivity done = next(reg);
		synchronized (state) {
			// The server stored the password that was typed, which shows the request carried it.
			assertEquals("secret1", state.user(name).g("Password"));
		}
		assertEquals(name, Preferences.getAccountName());

		click(done, R.id.tv_activesucess);
		Intent account = shadowOf(done).getNextStartedActivity();
		assertEquals("我的账户", account.getStringExtra("title"));
		assertTrue(account.getStringExtra("url").startsWith("http://127.0.0.1/wap/pages/user/account.aspx?vid="));
		// The account page URL carries the user name and the access token that registration saved
		// in the preferences.
		assertTrue(account.getStringExtra("url").endsWith("&username=" + name + "&access_token=" + Preferences.getAccessToken()));

		// The locally chosen store "2" is what 完成 copies into the subject and fund store
		// preferences and sends to the server.
		Preferences.setStoreIds("2");
		click(done, R.id.btn_activesucess);
		assertStarted(done, MainActivity.class);
		assertEquals("2", Preferences.getSubjectStoreIds());
		assertEquals("2", Preferences.getFundStoreIds());
		// The store update reaches the server after MainActivity has started, so the test polls
		// State until SettedStores is "2".
		StandIn.idleUntil(() -> {
			synchronized (state) {
				return "2".equals(state.user(name).g("SettedStores"));
			}
		});
	}

	/** Activate a site account for a QQ login, or bind the login to an existing one. */
	@Test
	public void activateOrBindAThirdPartyLogin() {
		State state = StandIn.server().state;
		// The "qq" prefix is only for readability; the open id just has to be new on the server.
		String openId = "qq" + newName();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivateActivity.class).putExtra("type", 0)
				.putExtra("data", openId);
		ActivateActivity act = Robolectric.buildActivity(ActivateActivity.class, intent).setup().get();
		// Extra "type" 0 selects the QQ description text.
		assertEquals(act.getString(R.string.activate_qq_desc),
				((TextView) act.findViewById(R.id.tv_activate_desc)).getText().toString());
		click(act, R.id.btn_activate_user);
		assertEquals("用户名不能为空", error(act, R.id.ed_account));
		type(act, R.id.ed_account, "abcd");
		click(act, R.id.btn_activate_user);
		// The activate screen requires 5-20 characters, so the 4-character "abcd" is rejected here
		// although registration accepts 4.
		assertEquals("用户名必须是5-20个数字或字母组合", error(act, R.id.ed_account));
		type(act, R.id.ed_account, newName());
		type(act, R.id.ed_password, "1234");
		click(act, R.id.btn_activate_user);
		// "1234" fails the length rule, while "12345" passes and is then stopped by the empty
		// confirmation field.
		assertEquals("密码必须不以空格开头或结束且大于5", error(act, R.id.ed_password));
		type(act, R.id.ed_password, "12345");
		click(act, R.id.btn_activate_user);
		assertEquals("两次密码不一致", error(act, R.id.ed_password_again));

		// ly_bind_user switches to the bind screen, and next() builds it from the intent that was
		// started.
		click(act, R.id.ly_bind_user);
		BindActivity bind = next(act);
		click(bind, R.id.btn_bind_user);
		assertEquals("用记名不能为空", error(bind, R.id.ed_account));
		String name = newName();
		register(name, "secret1");
		type(bind, R.id.ed_account, name);
		click(bind, R.id.btn_bind_user);
		assertEquals("密码不能为空", error(bind, R.id.ed_password));
		// A wrong password for an existing account gets the 2101 error from the server.
		type(bind, R.id.ed_password, "secret2");
		click(bind, R.id.btn_bind_user);
		toast("错误码:2101 错误信息:用户名或密码错误");

		// The bind screen links back to activation, again through a started intent.
		click(bind, R.id.ly_active_user);
		ActivateActivity again = next(bind);
		String other = newName();
		type(again, R.id.ed_account, other);
		type(again, R.id.ed_password, "12345");
		type(again, R.id.ed_password_again, "12345");
		click(again, R.id.btn_activate_user);
		StandIn.idleUntil(again::isFinishing);
		assertStarted(again, ActivateSuccessActivity.class);
		synchronized (state) {
			// openIds maps each third-party id to the site account it was activated for or bound
			// to.
			assertEquals(other, state.openIds.get(openId));
		}

		String weiboId = "wb" + newName();
		// Copying the QQ intent keeps its extras, and then "type" 1 and a new id turn it into a
		// Weibo bind.
		BindActivity bindWeibo = Robolectric.buildActivity(BindActivity.class,
				new Intent(intent).setClass(act, BindActivity.class).putExtra("type", 1).putExtra("data", weiboId)).setup().get();
		type(bindWeibo, R.id.ed_account, name);
		type(bindWeibo, R.id.ed_password, "secret1");
		click(bindWeibo, R.id.btn_bind_user);
		// A correct bind goes straight to MainActivity, whereas activation goes through
		// ActivateSuccessActivity.
		StandIn.idleUntil(bindWeibo::isFinishing);
		assertStarted(bindWeibo, MainActivity.class);
		synchronized (state) {
			assertEquals(name, state.openIds.get(weiboId));
		}
	}

	/** Login, registration, activation and binding send the password in the request's body, never in its URL. */
	@Test
	public void passwordsGoInTheBodyNotInTheUrl() throws Exception {
		StandIn.server();
		LoginActivity login = open(LoginActivity.class);
		// User-name mode is chosen so the request carries a password field.
		click(login, R.id.tab_2);
		type(login, R.id.ed_account, newName());
		type(login, R.id.ed_password, "pw-login");
		// The name is new, so the recorder is the only server that sees this request; its error
		// reply stops the flow.
		assertSentInBody("pw-login", () -> click(login, R.id.btn_login));

		RegisterActivity reg = open(RegisterActivity.class);
		((CheckBox) reg.findViewById(R.id.chk_protocal)).setChecked(true);
		type(reg, R.id.ed_account, newName());
		type(reg, R.id.ed_password, "pw-register");
		type(reg, R.id.ed_password_again, "pw-register");
		assertSentInBody("pw-register", () -> click(reg, R.id.btn_register));

		Intent qq = new Intent(RuntimeEnvironment.getApplication(), ActivateActivity.class).putExtra("type", 0).putExtra("data", "qq" + newName());
		ActivateActivity act = Robolectric.buildActivity(ActivateActivity.class, qq).setup().get();
		type(act, R.id.ed_account, newName());
		type(act, R.id.ed_password, "pw-activate");
		type(act, R.id.ed_password_again, "pw-activate");
		assertSentInBody("pw-activate", () -> click(act, R.id.btn_activate_user));

		// This reuses the QQ intent's extras for the bind screen.
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, new Intent(qq).setClass(act, BindActivity.class)).setup().get();
		type(bind, R.id.ed_account, newName());
		type(bind, R.id.ed_password, "pw-bind");
		assertSentInBody("pw-bind", () -> click(bind, R.id.btn_bind_user));
	}

	/** Runs action with the REST address pointed at a recorder, and checks where the password of the request it sends went. */
	private static void assertSentInBody(String password, Runnable action) throws java.io.IOException {
		// RestfulServer is read and written by reflection, so the app keeps using the same config
		// object it already holds.
		AppConfigInfo config = ((GlobalApplication) RuntimeEnvironment.getApplication()).getAppConfig();
		String rest = ReflectionHelpers.getField(config, "RestfulServer");
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free port, which is then read back for the swapped
		// address.
		HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request is recorded as its raw query, then " BODY ", then its body text.
		recorder.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getRawQuery() + " BODY " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// An error_response with a made-up code makes the app stop after this one request.
			byte[] refused = "<error_response><code>3100</code><msg>recorded</msg></error_response>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, refused.length);
			ex.getResponseBody().write(refused);
			ex.close();
		});
		recorder.start();
		// The replacement ends with "appkey=", like the address the app builds its query strings
		// from.
		ReflectionHelpers.setField(config, "RestfulServer", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/rest?appkey=");
		try {
			action.run();
			// The request is sent off the test thread, so the test waits until the recorder has
			// seen it.
			StandIn.idleUntil(() -> !seen.isEmpty());
		} finally {
			// The address is restored and the recorder stopped even when the action or the wait
			// throws, so later tests reach the normal server.
			ReflectionHelpers.setField(config, "RestfulServer", rest);
			recorder.stop(0);
		}
		// Exactly one request must be seen, and the record is used as the message if an assertion
		// fails.
		assertEquals(1, seen.size());
		assertFalse(seen.get(0), seen.get(0).split(" BODY ")[0].contains(password));
		// The body must be exactly "password=<value>", matched case-insensitively, so it carries
		// the password and nothing else.
		assertTrue(seen.get(0), seen.get(0).split(" BODY ")[1].matches("(?i)password=" + password));
	}

	/** 跳过 opens the main screen, or only returns when it is already open. */
	@Test
	public void registerPromptSkip() {
		StandIn.server();
		RegisterPromptActivity prompt = open(RegisterPromptActivity.class);
		click(prompt, R.id.btn_skip);
		assertStarted(prompt, MainActivity.class);
		assertTrue(prompt.isFinishing());
		((GlobalApplication) prompt.getApplication()).mainOpened = true;
		RegisterPromptActivity fromMain = open(RegisterPromptActivity.class);
		click(fromMain, R.id.btn_skip);
		assertNull(shadowOf(fromMain).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(fromMain).getResultCode());
	}

	/** An expired token gives a 2102 error; 登录 logs out and opens the login screen. */
	@Test
	public void expiredLoginShowsTheLoginDialogAndLogsOut() {
		State state = StandIn.server().state;
		String name = newName();
		UserInfo user = register(name, "secret1");
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The app is put into a logged-in state directly, without going through the login screen.
		Preferences.setIsLogin(true);
		app.setUser(user);
		Preferences.setAccountName(user.getUserName());
		Preferences.setAccessToken(user.getAccessToken());
		Preferences.setNickName(user.getNickName());
		synchronized (state) {
			// Replacing the server's token makes the saved token fail with 2102 on the next
			// request.
			state.user(name).s("AccessToken", "expired");
		}
		MyFriendsActivity friends = open(MyFriendsActivity.class);
		// The friends screen sends a request as soon as it opens, and the dialog appears after the
		// error comes back.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误码:2102 错误信息:登录已失效,请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.idleUntil(friends::isFinishing);
		assertStarted(friends, LoginActivity.class);
		// Logging out empties the saved name and token and clears the user held by the app.
		assertEquals("", Preferences.getAccountName());
		assertEquals("", Preferences.getAccessToken());
		assertNull(app.getUser_2());
	}

	/**
	 * The counter keeps names distinct within one run, and the nanoTime part keeps them distinct
	 * across runs that share server state.
	 */
	private static String newName() {
		return "ta" + (++seq) + (System.nanoTime() % 1000000000L);
	}

	/** Makes an account with the REST call that RegisterActivity sends. */
	private static UserInfo register(String name, String password) {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(app.getAppConfig().getInterFaceAddress()
					+ "&format=xml&Platform=0&method=User.add&OS=android&vid=" + app.getVID() + "&UserName=" + name
					+ "&Password=" + password).openConnection();
			c.setRequestMethod("POST");
			try (InputStream in = c.getInputStream()) {
				return new HWDSAXParser().parseUserInfo(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (java.io.IOException e) {
			// An I/O failure fails the calling test rather than being declared by every caller.
			throw new AssertionError(e);
		}
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T next(Activity from) {
		// This consumes the most recent started intent, so it must be called right after the
		// navigation being checked.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		// peek waits without consuming, and the intent is taken only when it is checked.
		StandIn.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		// String.valueOf turns a missing error into "null" instead of throwing, so the assertion
		// fails with a readable message.
		return String.valueOf(((EditText) a.findViewById(id)).getError());
	}

	private static void toast(String text) {
		// Waits until the most recent toast has this exact text, so it can be used after
		// asynchronous requests.
		StandIn.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
