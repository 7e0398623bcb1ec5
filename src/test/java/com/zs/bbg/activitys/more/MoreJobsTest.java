/*
 * Drives MoreActivity through Robolectric and follows each entry it offers into the screen that
 * entry starts, checking texts, dialogs, started intents and started or stopped services. Each
 * test prepares state with StandIn, builds the screen, clicks a row, and then builds the next
 * screen from the intent the shadow activity captured. The helpers next, web, press and text do
 * that catching and reading. Login state lives in Preferences and in the GlobalApplication user,
 * so tests change it there and then pause and resume the screen. Static fields such as
 * Constants.sinaAccessToken are shared by every test in the run, so the Weibo test sets its token
 * back to null when it ends.
 */
package com.zs.bbg.activitys.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.FundActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.XMPPParamersSetting;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.Constants;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.services.MsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 设置 screen (MoreActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Test
	public void moreShowsLoginStateAndLogsIn() {
		// The server is prepared before the screen is built, and no shopper is set up yet, so the
		// first look is the logged-out one.
		StandIn.server();
		ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
		MoreActivity more = controller.get();
		assertEquals("点击此处登录", text(more, R.id.member_logintag_phone));
		assertEquals("未登录", text(more, R.id.member_logintag_state));
		assertEquals(View.GONE, more.findViewById(R.id.btn_logout).getVisibility());
		// 购物清单 names no screen to open, so it is not offered
		assertFalse(StandIn.texts(more).contains("购物清单"));
		// While logged out, the login row starts LoginActivity. The class is compared by its name
		// through LOGIN.
		more.findViewById(R.id.member_logintag_layout).performClick();
		assertEquals(LOGIN, next(more).getComponent().getClassName());

		// back from logging in: the screen shows the nickname, or the user name when there is none
		String me = StandIn.shopper();
		Preferences.setNickName("小蓝");
		// Pausing and resuming is what lets the screen pick up the nickname stored after it was
		// created. The texts asserted below depend on the screen reading the login state again
		// when it resumes.
		controller.pause().resume();
		assertEquals("小蓝，您好", text(more, R.id.member_logintag_phone));
		assertEquals("已登录", text(more, R.id.member_logintag_state));
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_logout).getVisibility());
		more.findViewById(R.id.member_logintag_layout).performClick();
		// When logged in, the same row starts nothing, so next answers null.
		assertNull(next(more));
		// With an empty nickname the greeting falls back to the user name that StandIn.shopper
		// returned, giving me + "，您好".
		Preferences.setNickName("");
		controller.pause().resume();
		assertEquals(me + "，您好", text(more, R.id.member_logintag_phone));
	}

	@Test
	public void openMyAccountOrLogIn() {
		String me = StandIn.shopper();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.member_account_layout).performClick();
		// The account page address carries the VID, the user name and the stored access token. web
		// checks only that the loaded URL starts with this path after the local host.
		web(more, "我的帐户", "/wap/pages/user/account.aspx?vid=" + app().getVID() + "&username=" + me + "&access_token="
				+ Preferences.getAccessToken());
		// Both the application user and the stored account name are cleared, so that the next
		// click falls back to the login screen.
		app().setUser(null);
		Preferences.setAccountName("");
		more.findViewById(R.id.member_account_layout).performClick();
		assertEquals(LOGIN, next(more).getComponent().getClassName());
	}

	@Test
	public void storeMap() {
		MoreActivity more = more();
		more.findViewById(R.id.more_storemap_layout).performClick();
		web(more, "门店地图", "/wap/pages/store/map.aspx?vid=" + app().getVID());
	}

	@Test
	public void programSettingsAreKeptForThePushService() {
		MoreActivity more = more();
		// The program settings screen opens with both boxes checked. Unchecking the accept box
		// stops MsgService and stores IsAcceptXMPP as false.
		more.findViewById(R.id.more_programset_layout).performClick();
		Intent open = next(more);
		ProgramSetActivity set = Robolectric.buildActivity(ProgramSetActivity.class, open).setup().get();
		CheckBox accept = (CheckBox) set.findViewById(R.id.cb_accept_xmpp), autoRun = (CheckBox) set.findViewById(R.id.cb_auto_run);
		assertTrue(accept.isChecked() && autoRun.isChecked());
		accept.performClick();
		autoRun.performClick();
		// getNextStoppedService takes the record off the shadow's queue, so each stop is seen
		// once.
		assertEquals(MsgService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		XMPPParamersSetting setting = new XMPPParamersSetting(app());
		// iniParamers is filled only by getSettingParamers. That is why it is called again before
		// the second read.
		setting.getSettingParamers();
		assertFalse(setting.iniParamers.IsAcceptXMPP);

		// A fresh screen built from the same intent shows both boxes unchecked. This proves the
		// choices are read back from storage when the screen is created.
		set = Robolectric.buildActivity(ProgramSetActivity.class, open).setup().get();
		accept = (CheckBox) set.findViewById(R.id.cb_accept_xmpp);
		assertFalse(accept.isChecked() || ((CheckBox) set.findViewById(R.id.cb_auto_run)).isChecked());
		accept.performClick();
		assertEquals(MsgService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		setting.getSettingParamers();
		assertTrue(setting.iniParamers.IsAcceptXMPP);
	}

	@Test
	public void feedback() {
		MoreActivity more = more();
		more.findViewById(R.id.more_feedback_layout).performClick();
		web(more, "意见反馈", "/wap/pages/more/feedback.aspx");
	}

	@Test
	public void versionShowsTheConfiguredVersion() {
		MoreActivity more = more();
		more.findViewById(R.id.more_version_layout).performClick();
		// The version screen is built from the intent that MoreActivity just started.
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, next(more)).setup().get();
		assertEquals("版权信息", text(version, R.id.center_view));
		assertEquals("软件版本 :V1.0 Build 20141201", text(version, R.id.more_version_tv));
	}

	@Test
	public void aboutUsCallsTheHotlineAfterAskingAndShowsTheMap() {
		MoreActivity more = more();
		more.findViewById(R.id.more_aboutus_layout).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(more)).setup().get();
		about.findViewById(R.id.ivTelephone_wuyi).performClick();
		// press hands back the dialog message read before the click. The negative button then
		// starts no call.
		assertEquals("您确定现在要拨打电话 0000-12345678 吗？", press(DialogInterface.BUTTON_NEGATIVE));
		assertNull(next(about));
		about.findViewById(R.id.ivTelephone_wuyi).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Intent call = next(about);
		// Action and data are joined into one string, so a single assertion shows both when it
		// fails.
		assertEquals(Intent.ACTION_CALL + " tel:0000-12345678", call.getAction() + " " + call.getData());
		about.findViewById(R.id.ivMap_wuyi).performClick();
		web(about, "地理位置", "/wap/pages/store/baidumap.aspx?StoreName=示例总部&Address=某省某市示例路示例大厦&title=关于我们");
	}

	@Test
	public void supportOffersMapSitePhonesAndMail() {
		MoreActivity more = more();
		more.findViewById(R.id.more_support_layout).performClick();
		SupportActivity support = Robolectric.buildActivity(SupportActivity.class, next(more)).setup().get();
		support.findViewById(R.id.rlMap).performClick();
		web(support, "地理位置", "/wap/pages/store/baidumap.aspx?StoreName=示例公司");
		support.findViewById(R.id.rlSiteContainer).performClick();
		Intent site = next(support);
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", site.getAction() + " " + site.getData());
		// Each pair holds the expected number and the id of the row that dials it, with the id
		// kept as a string and parsed back in the loop.
		String[][] phones = { { "0000-11111111", "" + R.id.service_telephone }, { "0000-22222222", "" + R.id.rlTelephone } };
		for (String[] phone : phones) {
			support.findViewById(Integer.parseInt(phone[1])).performClick();
			// The support dialog's message has two spaces before the number, unlike the one on the
			// about screen.
			assertEquals("您现在要拨打电话  " + phone[0] + " 吗？", press(DialogInterface.BUTTON_POSITIVE));
			Intent call = next(support);
			assertEquals(Intent.ACTION_CALL + " tel:" + phone[0], call.getAction() + " " + call.getData());
		}
		support.findViewById(R.id.layout_email).performClick();
		// The mail row starts a chooser, and the actual mail intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = next(support);
		assertEquals("请选择邮件类应用", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO + " mailto:info@vendor.example 咨询反馈",
				mail.getAction() + " " + mail.getData() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void followTheOfficialWeiboShowsTheServiceAnswer() {
		MoreActivity more = more();
		Constants.sinaAccessToken = null;
		more.findViewById(R.id.more_focussina_layout).performClick();
		StandIn.settle();
		// With no token, clicking the follow row shows no toast, even after background work has
		// settled.
		assertEquals(0, ShadowToast.shownToastCount());
		// authorized before: the follow goes out straight away, and the stand-in can't be reached
		Constants.sinaAccessToken = new Oauth2AccessToken("token", "3600");
		more.findViewById(R.id.more_focussina_layout).performClick();
		StandIn.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("java.io.IOException: 无法连接微博服务", ShadowToast.getTextOfLatestToast());
		// The static token is cleared so later tests in the same run start without it.
		Constants.sinaAccessToken = null;
	}

	@Test
	public void logoutClearsTheAccountAfterAsking() {
		// Every value that logout must clear is seeded first. The cookie is read back, so the null
		// check at the end shows that logout removed it.
		StandIn.shopper();
		Preferences.setNickName("小蓝");
		Preferences.setGroupRefreshTime("2015-01-01");
		Preferences.setGroupNewTopicNum("3");
		Preferences.setQqLogin("openid,3600,token");
		FundActivity.fundTotalValue = "88";
		Constants.sinaAccessToken = new Oauth2AccessToken("token", "3600");
		CookieManager.getInstance().setCookie("http://127.0.0.1", "sid=1");
		assertEquals("sid=1", CookieManager.getInstance().getCookie("http://127.0.0.1"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.btn_logout).performClick();
		// The negative answer keeps the user and leaves the screen open.
		assertEquals("您确定要退出当前登录吗？", press(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(app().getUser_2() != null && !more.isFinishing());

		more.findViewById(R.id.btn_logout).performClick();
		// Confirming shows a toast, finishes the screen, stops MsgService and clears the user, the
		// preferences, the fund total, the Weibo token and the cookies.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(more.isFinishing());
		assertEquals(MsgService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNull(app().getUser_2());
		// Joining the five preference values with "|" gives "||||" only when every one of them is
		// empty.
		assertEquals("||||", Preferences.getAccessToken() + "|" + Preferences.getNickName() + "|" + Preferences.getGroupRefreshTime()
				+ "|" + Preferences.getGroupNewTopicNum() + "|" + Preferences.getQqLogin());
		assertEquals("0", FundActivity.fundTotalValue);
		assertNull(Constants.sinaAccessToken);
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1"));
		assertEquals("未登录", text(more, R.id.member_logintag_state));
	}

	/**
	 * LoginActivity is named only as a string here and is compared with the component class name
	 * of the started intent.
	 */
	private static final String LOGIN = "com.zs.bbg.activitys.user.LoginActivity";

	/**
	 * Builds a fresh MoreActivity after preparing the server, for tests that start logged out.
	 */
	private static MoreActivity more() {
		StandIn.server();
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private static GlobalApplication app() {
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	/** Presses a button of the dialog just shown and answers its message. */
	private static String press(int button) {
		// Reads the most recent AlertDialog the shadow recorded. The message is taken before the
		// click because the click dismisses the dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(button).performClick();
		// Waiting until the dialog is gone lets the button's effects, such as a started activity
		// or a toast, happen before the caller checks them.
		StandIn.idleUntil(() -> !dialog.isShowing());
		return message;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity screen) {
		// Takes the next intent the screen started off the shadow's queue, or null when the screen
		// started none. Calling it twice therefore never gives the same intent.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The web page the screen just opened: its title on screen and the address its web view loads. */
	private static void web(Activity from, String title, String path) {
		// A null intent from next, meaning nothing was started, makes building the page fail.
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next(from)).setup().get();
		assertEquals(title, text(page, R.id.center_view));
		String url = shadowOf((WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl();
		// startsWith lets trailing query parameters pass. The URL is the failure message, so a
		// mismatch shows what was actually loaded.
		assertTrue(url, url.startsWith("http://127.0.0.1" + path));
	}
}
