/*
 * Drives PostSubjectCommentActivity, the comment composer for the activity id passed as the "id"
 * extra, against the StandIn server. A test builds a composer with post(), enters text, picks a
 * picture or holds the voice button, and sends with send(). sent() then dismisses the success
 * dialog and checks that the composer closed, and lastComment() reads the stored body back.
 * Logged-out sends are checked with next and target from GiftFundJobsTest.
 */
package com.zs.bbg.activitys.subject;

import static com.zs.bbg.activitys.GiftFundJobsTest.next;
import static com.zs.bbg.activitys.GiftFundJobsTest.target;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

/** Commenting on an activity with text, emoticons, a picture or a voice clip. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentJobsTest {

	private static PostSubjectCommentActivity post(String activity) {
		return Robolectric.buildActivity(PostSubjectCommentActivity.class, new Intent().putExtra("id", activity)).setup().get();
	}

	public static void send(Activity a) {
		// Taps the title bar's right button and settles, so the request and any toast finish
		// before the checks.
		a.findViewById(R.id.right_view).performClick();
		StandIn.settle();
	}

	public static void sent(Activity a) {
		// Waits for the 评论成功! dialog, presses its positive button, and expects the composer to
		// finish.
		StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "评论成功!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.settle();
		assertTrue(a.isFinishing());
	}

	/** The body of user's last comment on an activity, as the stand-in holds it. */
	private static String lastComment(String activity, String user) {
		// Finds the activity record by ActivityId and takes its last comment. Checking the author
		// stops another user's comment from passing.
		synchronized (StandIn.server().state) {
			List<State.Rec> l = StandIn.server().state.find("activity", "ActivityId", activity).sub("Comments");
			State.Rec c = l.get(l.size() - 1);
			assertEquals(user, c.g("UserName"));
			return c.g("Body");
		}
	}

	private static void wait(int ms) {
		// Advances the main looper clock by ms and runs the tasks that fall due, so a hold lasts
		// in looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Text plus an emoticon from the panel is posted; logged out, 发布 asks for a login. */
	@Test
	public void commentsWithTextAndEmoticon() {
		// Starts the server without making a shopper, so sending from this composer leads to the
		// login screen.
		StandIn.server();
		PostSubjectCommentActivity out = post("3");
		((TextView) out.findViewById(R.id.edt_comment)).setText("好看");
		send(out);
		assertEquals("LoginActivity", target(next(out)));

		String me = StandIn.shopper();
		PostSubjectCommentActivity a = post("3");
		TextView text = a.findViewById(R.id.edt_comment);
		text.setText("好看");
		// The counter shows the characters left: 200 - 2 = 198.
		assertEquals("198", ((TextView) a.findViewById(R.id.count)).getText().toString());
		a.findViewById(R.id.ly_emoction).performClick();
		StandIn.settle();
		GridView smileys = ((ViewGroup) a.findViewById(R.id.ly_bottom_panel)).findViewById(R.id.expression_panel);
		// Position 1 of the emoticon grid appends the [e]微笑[/e] markup after the typed text.
		smileys.performItemClick(null, 1, 1);
		assertEquals("好看[e]微笑[/e]", text.getText().toString());
		send(a);
		sent(a);
		assertEquals("好看[e]微笑[/e]", lastComment("3", me));
		// RESULT_OK is what the detail screen reacts to by reloading its page.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Nothing to send and too long a text are refused; a second tap within 3 s is ignored. */
	@Test
	public void checksTextBeforeSending() throws Exception {
		StandIn.shopper();
		PostSubjectCommentActivity a = post("3");
		// Sending nothing gives a toast, and sending also starts a 3-second guard.
		send(a);
		assertEquals("亲,请输入评论内容.", ShadowToast.getTextOfLatestToast());
		TextView text = a.findViewById(R.id.edt_comment);
		// Builds 201 copies of '长' by replacing the nulls of a fresh char array. The counter then
		// reads 200 - 201 = -1.
		text.setText(new String(new char[201]).replace('\0', '长'));
		assertEquals("-1", ((TextView) a.findViewById(R.id.count)).getText().toString());
		send(a);
		// This send falls within 3 s of the last one, so it is ignored and the old toast remains.
		// A real sleep, not looper time, gets past the guard.
		assertEquals("亲,请输入评论内容.", ShadowToast.getTextOfLatestToast());
		Thread.sleep(3000);
		send(a);
		assertEquals("输入字数超出限制", ShadowToast.getTextOfLatestToast());
	}

	/** Picks a file from the gallery (the picker answers with a file URI). */
	private static void pick(Activity a, File f) {
		a.findViewById(R.id.ly_picture).performClick();
		// Item 0 of the picture dialog opens the gallery, and receiveResult answers with the
		// file's URI. Item 2 removes a picked picture.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	private static File jpeg(Activity a) throws Exception {
		// A unique nanoTime name keeps repeated picks from reusing a file. The 40x30 bitmap is
		// compressed to JPEG at quality 90.
		File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A picture from the gallery is posted with the comment; a file that is not a picture is refused; a picture can be removed. */
	@Test
	public void commentsWithPicture() throws Exception {
		String me = StandIn.shopper();
		PostSubjectCommentActivity a = post("1");
		File txt = new File(a.getCacheDir(), "note.txt");
		txt.createNewFile();
		// An empty .txt file is refused as a picture.
		pick(a, txt);
		assertEquals("不是有效的图片文件", ShadowToast.getTextOfLatestToast());
		pick(a, jpeg(a));
		send(a);
		sent(a);
		String body = lastComment("1", me);
		assertTrue(body, body.matches("\\[image\\]http://127\\.0\\.0\\.1/Upload/Img/\\d+\\.jpg\\[/image\\]"));
		synchronized (StandIn.server().state) {
			assertTrue(StandIn.server().state.files.get(body.substring(23, body.length() - 8)).length > 0);
		}

		PostSubjectCommentActivity b = post("1");
		// Picks a picture and then removes it with item 2, so there is nothing to send.
		pick(b, jpeg(b));
		b.findViewById(R.id.ly_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		send(b);
		assertEquals("亲,请输入评论内容.", ShadowToast.getTextOfLatestToast());

		// A refused pick leaves no picture on this composer even though an earlier composer used
		// the same file name.
		PostSubjectCommentActivity c = post("1"); // a refused file leaves no picture to post, not the last one picked
		pick(c, txt);
		send(c);
		assertEquals("亲,请输入评论内容.", ShadowToast.getTextOfLatestToast());
	}

	private static void hold(Activity a, int ms) {
		// DOWN at t, then the looper advances ms, then UP stamped t + ms, so the press length is
		// measured in looper time.
		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.ly_voice).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		wait(ms);
		a.findViewById(R.id.ly_voice).dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** A voice clip held for 5 s is posted with its length; a clip under a second is dropped; no SD card, no recording. */
	@Test
	public void commentsWithVoice() {
		String me = StandIn.shopper();
		// With no external storage mounted, holding the button only shows a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PostSubjectCommentActivity a = post("2");
		hold(a, 500);
		assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PostSubjectCommentActivity b = post("2");
		hold(b, 5000);
		// A 5000 ms hold is shown and posted as 4, not 5.
		assertEquals("4''", ((TextView) b.findViewById(R.id.tv_voice_len)).getText().toString());
		send(b);
		sent(b);
		String body = lastComment("2", me);
		// The voice body carries the uploaded .amr URL followed by ",4", the length.
		assertTrue(body, body.matches("\\[voice\\]http://127\\.0\\.0\\.1/Upload/Audio/\\d+\\.amr,4\\[/voice\\]"));

		PostSubjectCommentActivity c = post("2");
		((TextView) c.findViewById(R.id.edt_comment)).setText("短音" + me);
		hold(c, 600);
		send(c);
		sent(c);
		assertEquals("短音" + me, lastComment("2", me));
	}
}
