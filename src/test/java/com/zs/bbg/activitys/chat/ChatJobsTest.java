/*
 * Runs the chat screens end to end under Robolectric against the StandIn server. Users are
 * registered and paired through FriendsJobsTest's helpers, and screens are opened with the intents
 * the app would use. Each step checks both what the views draw and what the server's shared State
 * recorded. queue and last read the server's message list under the State lock. Server replies
 * reach the views off the main thread, so checks of a result wait with StandIn.idleUntil instead
 * of asserting at once. The first test sends each kind of message in turn; the second follows one
 * message from the sender, through the receiver's login and conversation list, to reading and
 * deleting it.
 */
package com.zs.bbg.activitys.chat;

import static com.zs.bbg.activitys.chat.FriendsJobsTest.befriend;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.call;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.next;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.open;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.rows;
import static com.zs.bbg.activitys.chat.FriendsJobsTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.MyMessageActivity;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.global.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.State.Rec;

/** Chatting with a friend, the conversation list, a chat picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The messages queued at the stand-in for user to (what its Msg.get would answer and more). */
	static List<Rec> queue(String to) {
		// The filter runs inside synchronized(st) because the server thread also appends to
		// st.msgs. The result is a new list of clones in queue order, and it is empty when nothing
		// is addressed to the user.
		State st = StandIn.server().state;
		synchronized (st) {
			return st.msgs.stream().filter(m -> m.g("To").equals(to)).map(m -> (Rec) m.clone()).collect(Collectors.toList());
		}
	}

	/**
	 * Returns the Body of the newest record addressed to the user. When nothing is queued it
	 * returns an empty string, never null, so idleUntil predicates can call equals before anything
	 * arrives.
	 */
	static String last(String to) {
		List<Rec> q = queue(to);
		return q.isEmpty() ? "" : q.get(q.size() - 1).g("Body");
	}

	static ChatActivity chat(String friend, String title) {
		// The title extra is what the header shows, as the first test asserts, and userName names
		// the friend being chatted with.
		return open(ChatActivity.class, new Intent().putExtra("title", title).putExtra("userName", friend));
	}

	static View bubble(ListView list, int i) {
		// Position i counts message rows only, because getHeaderViewsCount is added first;
		// bubble(list, 0) is therefore the first message. Each call builds a new view from the
		// adapter, so it reflects the current data even when the list has not been laid out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static String unread(ListView list, int row) {
		// The row is built through the adapter. The badge text is returned only when the badge is
		// visible, so an empty string means no unread badge.
		TextView count = list.getAdapter().getView(row, null, list).findViewById(R.id.my_message_unread_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	private static void touch(View v, int action) {
		// Down and up carry the same timestamp at point (1, 1). Any hold time comes from the real
		// delay between the two calls, not from event times.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	@Test
	public void sendTextEmoticonPictureAndVoiceToAFriend() throws Exception {
		// chatLogin logs this device in as the new user. Its user name is what the server then
		// records as From.
		String me = StandIn.chatLogin(user("我")).getUserName();
		String li = user("李明");
		befriend(me, li);
		ChatActivity chat = chat(li, "李明");
		ListView list = chat.findViewById(R.id.chat_list);
		TextView input = chat.findViewById(R.id.chat_input);
		assertEquals("李明", ((TextView) chat.findViewById(R.id.center_view)).getText().toString());
		// empty text is not sent
		input.setText("  ");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		// text
		input.setText("你好 & 再见");
		chat.findViewById(R.id.chat_send).performClick();
		// A successful send clears the input at once, before the server has stored the message.
		assertEquals("", input.getText().toString());
		StandIn.idleUntil(() -> last(li).equals("你好 & 再见"));
		assertEquals(me, queue(li).get(0).g("From"));
		// The sending indicator turns GONE once the send finishes. Only then is the bubble
		// rebuilt, to check its text and that no failure mark shows.
		StandIn.idleUntil(() -> bubble(list, 0).findViewById(R.id.my_message_sending).getVisibility() == View.GONE);
		View bubble = bubble(list, 0);
		assertEquals("你好 & 再见", ((TextView) bubble.findViewById(R.id.my_message_label)).getText().toString());
		assertEquals(View.GONE, bubble.findViewById(R.id.my_message_failed).getVisibility());
		// emoticon
		chat.findViewById(R.id.chat_emotion).performClick();
		GridView faces = chat.findViewById(R.id.chat_expression);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Grid item 0 puts its code into the input instead of sending it. The send button then
		// sends the code like ordinary text.
		faces.performItemClick(null, 0, 0);
		assertEquals("[em]微笑[/em]", input.getText().toString());
		chat.findViewById(R.id.chat_send).performClick();
		StandIn.idleUntil(() -> last(li).equals("[em]微笑[/em]"));
		// picture: picked from the gallery, uploaded, then sent as its address
		chat.findViewById(R.id.chat_picture).performClick();
		// The picture button starts a content picker for a result; the test answers that same
		// request below.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(chat.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// An 8x8 bitmap is written to the cache as PNG. Its bytes are kept so the upload can
			// be compared byte for byte with what the server stored.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] bytes = Files.readAllBytes(photo.toPath());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		StandIn.idleUntil(() -> last(li).startsWith("[img]"));
		// The body has the form [img]address,…; the regex keeps the text between the tag and the
		// first comma, which is the uploaded address.
		String url = last(li).replaceAll("\\[img\\]([^,]*),.*", "$1");
		assertTrue(last(li), url.startsWith(StandIn.server().state.base + "/Upload/Img/"));
		synchronized (StandIn.server().state) {
			// The files map is keyed by path relative to base, so the base prefix is cut off
			// before the lookup.
			assertArrayEquals(bytes, StandIn.server().state.files.get(url.substring(StandIn.server().state.base.length())));
		}
		// voice: too short, then held for over a second (the recorder stand-in writes no clip, so the test does)
		View voice = chat.findViewById(R.id.chat_voice);
		// Pressing changes the button label. Lifting right away is rejected with a toast as too
		// short.
		touch(voice, MotionEvent.ACTION_DOWN);
		assertEquals("松开 发送", ((TextView) voice).getText().toString());
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		touch(voice, MotionEvent.ACTION_DOWN);
		// The activity's private voiceFile is read by reflection and filled with a few bytes, so
		// the upload has a clip to send.
		Files.write(ReflectionHelpers.<File>getField(chat, "voiceFile").toPath(), "amr".getBytes());
		// Sleeping just over a second pushes the hold past the short-press limit. The expected
		// body below ends with ,1 after the upload address.
		Thread.sleep(1100);
		touch(voice, MotionEvent.ACTION_UP);
		assertEquals("按住 说话", ((TextView) voice).getText().toString());
		StandIn.idleUntil(() -> last(li).startsWith("[voice]"));
		assertTrue(last(li), last(li).matches("\\[voice\\]http://127\\.0\\.0\\.1/Upload/Audio/\\d+\\.amr,1\\[/voice\\]"));
		// tapping the picture bubble shows the picture full size
		bubble(list, 2).findViewById(R.id.my_message_layout).performClick();
		Intent big = next(chat);
		assertEquals(ChatImageActivity.class.getName(), big.getComponent().getClassName());
		ChatImageActivity image = open(ChatImageActivity.class, big);
		assertEquals("图片", ((TextView) image.findViewById(R.id.center_view)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) image.findViewById(R.id.iv_chat_image)).getDrawable()).getBitmap());
	}

	@Test
	public void twoUsersChat_receiverGetsItOnItsLoginListsConversationsAndReadsThem() {
		// Only the first two users are friends. The third user only sends a friend request, which
		// becomes one of the receiver's system notices.
		String jia = user("甲"), yi = user("乙"), bing = user("丙");
		befriend(jia, yi);
		// 甲 writes to 乙 on this phone
		StandIn.chatLogin(jia);
		ChatActivity chat = chat(yi, "乙");
		((TextView) chat.findViewById(R.id.chat_input)).setText("在吗");
		chat.findViewById(R.id.chat_send).performClick();
		StandIn.idleUntil(() -> last(yi).equals("在吗"));
		chat.finish();
		// Both calls go straight to the server as if from other devices. One is a friend request
		// and the other an activity invitation; together they make the two notices in the system
		// conversation.
		call(bing, "method=User.friends.request.add&FriendUserName=" + yi + "&RequestContent=hi");
		call(jia, "method=User.invite.friend.add&ContentId=1&FriendUserNames=" + yi);
		// then 乙 logs in here: the main screen fetches the queue (Msg.get) and reports it received
		StandIn.chatLogin(yi);
		// setup runs the main screen's start-up. Its fetch makes the server mark every queued
		// record Received, and then the new-message marker appears.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIn.idleUntil(() -> queue(yi).stream().allMatch(m -> m.containsKey("Received")));
		StandIn.idleUntil(() -> main.findViewById(R.id.message_have).getVisibility() == View.VISIBLE);
		// tab 3: the conversations
		ActivityController<MyMessageActivity> tab = Robolectric.buildActivity(MyMessageActivity.class).setup();
		MyMessageActivity talks = tab.get();
		ListView list = talks.findViewById(R.id.my_message_list);
		StandIn.idleUntil(() -> rows(list).contains("甲"));
		String shown = rows(list);
		assertTrue(shown, shown.contains("甲 在吗") && shown.contains("系统消息 甲邀请您参加活动:周末美食节"));
		// The two conversations may come in either order. The friend's row is found from where its
		// text falls in the joined rows: 0 if it comes before the system row, otherwise 1.
		int friendRow = shown.indexOf("甲 在吗") < shown.indexOf("系统消息") ? 0 : 1;
		assertEquals("1", unread(list, friendRow));
		list.performItemClick(null, friendRow, 0);
		Intent it = next(talks);
		assertEquals(ChatActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(jia, it.getStringExtra("userName"));
		// Opening the chat shows the stored message as a friend bubble with no own-message layout.
		// The server later gets a Read mark for that message.
		ChatActivity read = open(ChatActivity.class, it);
		ListView bubbles = read.findViewById(R.id.chat_list);
		assertEquals("在吗", ((TextView) bubble(bubbles, 0).findViewById(R.id.friend_message_label)).getText().toString());
		assertEquals(View.GONE, bubble(bubbles, 0).findViewById(R.id.my_message_layout).getVisibility());
		StandIn.idleUntil(() -> queue(yi).stream().anyMatch(m -> m.g("Body").equals("在吗") && m.containsKey("Read")));
		// The badge is re-checked only after pause and resume, so the list is expected to refresh
		// on resume.
		tab.pause().resume();
		assertEquals("", unread(list, friendRow));
		// the system notice: read-only, its click event opens the friend requests
		list.performItemClick(null, 1 - friendRow, 0);
		Intent sys = next(talks);
		assertTrue(sys.getBooleanExtra("isSystem", false));
		ChatActivity notices = open(ChatActivity.class, sys);
		// System conversations hide the input bar; they can only be read.
		assertEquals(View.GONE, notices.findViewById(R.id.chat_bottom).getVisibility());
		ListView n = notices.findViewById(R.id.chat_list);
		bubble(n, 0).findViewById(R.id.friend_message_layout).performClick();
		assertEquals(NewFriendsActivity.class.getName(), next(notices).getComponent().getClassName());
		// Clicking a notice is reported to the server, which marks a record Clicked.
		StandIn.idleUntil(() -> queue(yi).stream().anyMatch(m -> m.containsKey("Clicked")));
		bubble(n, 1).findViewById(R.id.friend_message_layout).performClick();
		Intent subject = next(notices);
		assertEquals(SubjectDetailActivity.class.getName(), subject.getComponent().getClassName());
		assertEquals("1", subject.getStringExtra("id"));
		assertEquals("周末美食节", subject.getStringExtra("name"));
		// The invite notice carries the activity id and name. The detail address is built from the
		// server base and that id.
		assertEquals(StandIn.server().state.base + "/wap/pages/activity/detail.aspx?id=1", subject.getStringExtra("url"));
		// long-press deletes a conversation; 清空 empties a chat
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1 - friendRow, 0);
		assertEquals("确定删除该会话吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rows(list).contains("系统消息"));
		// right_view on the chat screen empties the conversation after confirmation. Both the list
		// and the local database query for this pair then come back empty.
		read.findViewById(R.id.right_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bubbles.getAdapter().getCount() - bubbles.getHeaderViewsCount());
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.chatDataBase.getMsgData(yi, jia, 0, 15).isEmpty());
	}
}
