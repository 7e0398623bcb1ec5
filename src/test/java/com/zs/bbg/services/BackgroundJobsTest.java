/*
 * Checks four background jobs against the server from StandIn.server(). A boot broadcast starts
 * MsgService unless auto-run is off. The connected service stores pushed chats, friend events and
 * notices in chatDataBase, broadcasts them and posts a notification. Screen views reach the trace
 * server, and a crash is shown in a dialog, reported as an Error trace, and then the process is
 * killed. Other users act by calling the server directly with their own tokens, through send and
 * FriendsJobsTest.call. Tests then poll the server's State and the local database, reading State
 * only under its lock.
 */
package com.zs.bbg.services;

import static com.zs.bbg.activitys.chat.FriendsJobsTest.call;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.StoresActivity;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.ZSMsgVo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.State.Rec;

/** Push start at boot, the push service, crash reports, usage traces. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

	/**
	 * Copies the messages addressed to one user under the lock, so later checks do not race the
	 * server changing them.
	 */
	private static List<Rec> queue(String to) {
		State st = StandIn.server().state;
		synchronized (st) {
			return st.msgs.stream().filter(m -> m.g("To").equals(to)).map(m -> (Rec) m.clone()).collect(Collectors.toList());
		}
	}

	/** A chat message sent from who's own phone (the call ChatActivity makes there). */
	private static void send(String who, String to, String body) {
		// The sender's current token is read under the lock, because the server checks it on
		// Msg.send.
		String token;
		synchronized (StandIn.server().state) {
			token = StandIn.server().state.user(who).g("AccessToken");
		}
		// The body is URL-encoded because it is Chinese text; reading the reply waits for the
		// request to complete.
		try (InputStream in = new URL(StandIn.server().state.base + "/Msg.send/?UserName=" + who + "&AccessToken=" + token + "&To=" + to
				+ "&Body=" + URLEncoder.encode(body, StandardCharsets.UTF_8)).openStream()) {
			in.readAllBytes();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Creates the service and waits until its private IsConnected field turns true, read by
	 * reflection.
	 */
	private ServiceController<MsgService> connect() {
		ServiceController<MsgService> c = Robolectric.buildService(MsgService.class).create();
		StandIn.idleUntil(() -> ReflectionHelpers.<Boolean>getField(c.get(), "IsConnected"));
		return c;
	}

	private Notification notification() {
		// The notification posted with id 3, or null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
	}

	private boolean notified(String text) {
		Notification n = notification();
		// False when nothing has been posted yet, so it can be used as a polling condition.
		return n != null && text.equals(String.valueOf(shadowOf(n).getContentText()));
	}

	private List<ZSMsgVo> broadcasts() {
		// Only intents with the chat broadcast action count; each carries its message as a
		// serializable extra.
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "bbg_msg_broad_cast".equals(i.getAction()))
				.map(i -> (ZSMsgVo) i.getSerializableExtra("bbg_msg_chat_content")).collect(Collectors.toList());
	}

	@Test
	public void bootStartsTheMsgService() {
		StandIn.server();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the queued broadcast so the receiver has started the service before the check.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// The started intent is resolved through the package manager, which names MsgService even
		// when the intent only carries an action.
		assertEquals(MsgService.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		// 开机自动运行 turned off in 程序设置: a boot starts nothing
		app.getSharedPreferences("bbg_pref", Context.MODE_PRIVATE).edit().putBoolean("IsAutoRun", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushLoginReceivesChatsAndNoticesAndAppliesFriendEvents() {
		String me = StandIn.chatLogin(user("甲")).getUserName();
		String yi = user("乙");
		ServiceController<MsgService> service = connect();
		// 乙 accepts my request on 乙's phone: a chat message carrying AddNewFriend comes back
		call(me, "method=User.friends.request.add&FriendUserName=" + yi + "&RequestContent=hi");
		String id;
		synchronized (StandIn.server().state) {
			id = StandIn.server().state.requests.stream().filter(r -> r.g("From").equals(me)).findFirst().get().g("FriendShipID");
		}
		call(yi, "method=User.friends.request.Update&op=Allow&FriendShipIDs=" + id);
		StandIn.idleUntil(() -> app.chatDataBase.isFriend(me, yi));
		// The service marks every queued message Received, which is what the wait checks.
		StandIn.idleUntil(() -> queue(me).stream().allMatch(m -> m.containsKey("Received")));
		assertEquals(1, app.chatDataBase.getMsgData(me, yi, 0, 15).size());
		assertEquals("我已通过你的好友请求,现在可以开始聊天了", broadcasts().get(0).getBody());
		assertTrue(String.valueOf(shadowOf(notification()).getContentText()).endsWith("给你发消息了"));
		// Tapping this notification opens StoresActivity.
		assertEquals(StoresActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
		// a chat message; then the chat screen shows both and reports them read
		send(yi, me, "晚上好");
		// Two unread messages: the accept notice and this chat.
		StandIn.idleUntil(() -> app.chatDataBase.getConversationData(me).get(0).getUnreadMsgCount() == 2);
		assertTrue(notified("乙给你发消息了"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userName", yi)).setup().get();
		// Opening the chat screen reports the messages read on the server, which also clears the
		// local unread count.
		StandIn.idleUntil(() -> queue(me).stream().allMatch(m -> m.containsKey("Read")));
		assertEquals(0, app.chatDataBase.getConversationData(me).get(0).getUnreadMsgCount());
		// the open chat shows what arrives
		send(yi, me, "明天见");
		StandIn.idleUntil(() -> chat.findViewById(com.zs.bbg.R.id.chat_list) != null
				&& com.zs.bbg.activitys.chat.FriendsJobsTest.rows(chat.findViewById(com.zs.bbg.R.id.chat_list)).contains("明天见"));
		// 乙 ends the friendship: a system notice, the friend is dropped here too
		call(yi, "method=User.friends.Relation.Delete&FriendUserName=" + me);
		StandIn.idleUntil(() -> !app.chatDataBase.isFriend(me, yi));
		StandIn.idleUntil(() -> notified("乙解除了与您的好友关系"));
		assertEquals("乙解除了与您的好友关系", app.chatDataBase.getSystemMsgData(me, 0, 15).get(0).getMsg());
		// System notices are kept under the "@" conversation, which now counts one unread.
		assertEquals(1, app.chatDataBase.getConversationData("@").get(0).getUnreadMsgCount());
		Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("isSystem", false));
		// The tap intent is given to the main screen, which starts other screens as well, so the
		// loop skips them until the system-notice chat appears.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		Intent notices;
		do
			notices = shadowOf(main).getNextStartedActivity();
		while (!notices.getComponent().getClassName().equals(ChatActivity.class.getName()));
		assertTrue(notices.getBooleanExtra("isSystem", false));
		// Stops the service and runs what it queued, so it does not outlive the test.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noPushWhenTheUserTurnedItOff() {
		String me = StandIn.chatLogin(user("甲")).getUserName();
		String yi = user("乙");
		// With push turned off, the created service never connects. The settle calls give a
		// message time to arrive, and none is stored or marked Received.
		app.getSharedPreferences("bbg_pref", Context.MODE_PRIVATE).edit().putBoolean("IsAcceptXMPP", false).commit();
		Robolectric.buildService(MsgService.class).create();
		StandIn.settle();
		send(yi, me, "在吗");
		StandIn.settle();
		StandIn.settle();
		assertTrue(app.chatDataBase.getMsgData(me, yi, 0, 15).isEmpty());
		assertTrue(queue(me).stream().noneMatch(m -> m.containsKey("Received")));
	}

	private static List<Rec> traces(Predicate<Rec> p) {
		synchronized (StandIn.server().state) {
			return StandIn.server().state.traces.stream().filter(p).collect(Collectors.toList());
		}
	}

	@Test
	public void pageLoadsReachTheTraceServer() {
		StandIn.server();
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Opening the login screen sends a screen-view trace, which arrives asynchronously.
		StandIn.idleUntil(() -> !traces(t -> t.g("events").equals("appScreenView;App:Login")).isEmpty());
		Rec t = traces(r -> r.g("events").equals("appScreenView;App:Login")).get(0);
		assertEquals("wifi", t.g("ct"));
		// s is the screen size written as width x height.
		assertTrue(t.g("s").matches("\\d+x\\d+"));
	}

	@Test
	public void crashReportIsSentToTheTraceServerThenTheAppEnds() throws Exception {
		StandIn.server();
		List<Throwable> system = new ArrayList<Throwable>();
		// The app's default handler is replaced with one that only records, so a crash reaching it
		// does not end the test run.
		ReflectionHelpers.setField(app.handlerError, "mDefaultHandler", (Thread.UncaughtExceptionHandler) (t, e) -> system.add(e));
		// With no main screen open, the crash goes to the default handler and no dialog appears.
		crash("未开主界面"); // no screen for the dialog yet: the system's handler takes it
		assertEquals("未开主界面", system.get(0).getMessage());
		Robolectric.buildActivity(MainActivity.class).setup();
		// The nanoTime makes the message unique, and the "&" must come through intact for the
		// final check to pass.
		String message = "崩溃&at=" + System.nanoTime();
		crash(message);
		String sorry = "很抱歉，程序发生意外错误，发送错误报告将帮助我们提升产品质量。";
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& sorry.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button sends the report and kills the process; the wait ends once the kill
		// is recorded.
		StandIn.idleUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
		List<Rec> errors = traces(r -> r.g("events").equals("Error"));
		assertFalse(errors.isEmpty());
		// The newest Error trace must carry the exception type and this exact message.
		assertTrue(errors.get(errors.size() - 1).g("errMsg"), errors.get(errors.size() - 1).g("errMsg").contains("IllegalStateException \n Message:" + message));
	}

	private static void crash(String message) throws InterruptedException {
		// The exception is thrown on its own thread so it is uncaught and goes to the app's
		// handler; join waits until the thread has ended.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		crash.start();
		crash.join();
	}
}
