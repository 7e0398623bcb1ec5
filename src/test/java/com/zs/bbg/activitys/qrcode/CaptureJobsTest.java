/*
 * Drives CaptureActivity through Robolectric's camera shadow. The preview surface callbacks are
 * fired by hand so the screen opens its camera, and then generated NV21 frames are fed to its
 * preview callback. A frame holding an address makes the scan finish, release the camera and open
 * the address in CommonWebViewActivity. A frame holding plain text shows that text on the screen.
 * The opened Camera is read from the screen's private field "camera" by reflection.
 */
package com.zs.bbg.activitys.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.more.MoreActivity;
import com.zs.bbg.common.CommonWebViewActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** 扫一扫 from the 设置 screen, decoding camera preview frames that hold a QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {

	@Test
	public void scanAQrCodeWithAnAddressOpensThePage() {
		StandIn.server();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_capture_layout).performClick();
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		assertEquals("扫一扫", ((TextView) scan.findViewById(R.id.center_view)).getText().toString());
		Camera camera = surfaceReady(scan);
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());

		// a frame with nothing to read: the screen keeps the camera and waits for the next frame
		shadow.invokePreviewCallback(frame(camera, null));
		StandIn.settle();
		assertFalse(scan.isFinishing() || shadow.isReleased());

		String url = "http://127.0.0.1/wap/pages/store/map.aspx?vid=1";
		shadow.invokePreviewCallback(frame(camera, url));
		StandIn.idleUntil(scan::isFinishing);
		assertTrue(shadow.isReleased());
		Intent open = shadowOf(scan).getNextStartedActivity();
		CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();
		assertEquals("扫描结果", ((TextView) page.findViewById(R.id.center_view)).getText().toString());
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
	}

	@Test
	public void scanAQrCodeWithTextShowsItAndLeavingReleasesTheCamera() {
		StandIn.server();
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity scan = controller.get();
		Camera camera = surfaceReady(scan);
		shadowOf(camera).invokePreviewCallback(frame(camera, "示例百货会员 880000000001"));
		TextView result = (TextView) scan.findViewById(R.id.capture_result);
		// Right after the frame the hint is still shown, because the text appears only once the
		// decode finishes, which the test waits for through the camera release.
		assertEquals("将二维码放入取景框内即可自动扫描", result.getText().toString());
		StandIn.idleUntil(() -> shadowOf(camera).isReleased());
		assertEquals("示例百货会员 880000000001", result.getText().toString());
		assertFalse(scan.isFinishing());

		// back on the screen the camera opens again; leaving the screen gives it back
		controller.pause().resume();
		// After resuming, the field is read again because the screen may have opened a different
		// Camera object.
		Camera again = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(again).isPreviewing());
		controller.pause();
		assertTrue(shadowOf(again).isReleased());
		scan.findViewById(R.id.left_view).performClick();
		assertTrue(scan.isFinishing());
	}

	/** The system creates the preview surface; answers the camera the screen opened on it. */
	private static Camera surfaceReady(CaptureActivity scan) {
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.capture_preview);
		SurfaceHolder holder = preview.getHolder();
		// The callbacks are copied to an array before they are called, so a callback that changes
		// the holder's list does not disturb the loop.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
		}
		return ReflectionHelpers.getField(scan, "camera");
	}

	/** A preview frame (NV21) of the camera's preview size: grey, or a QR code of text on white. */
	private static byte[] frame(Camera camera, String text) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame has a full-size luma plane followed by a half-size interleaved chroma
		// plane, so a 640 by 480 preview needs 640 * 480 * 3 / 2 = 460800 bytes.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Setting 128 everywhere gives a mid-grey luma and neutral chroma.
		Arrays.fill(data, (byte) 128);
		if (text == null) {
			return data;
		}
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
		} catch (WriterException e) {
			throw new AssertionError(e);
		}
		// The 300 by 300 code is centred. Only the luma plane is written, because y stops at
		// height: dark modules become 0 and everything else becomes 255, which is white.
		int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean inside = x >= left && x < left + 300 && y >= top && y < top + 300;
				data[y * size.width + x] = (byte) (inside && code.get(x - left, y - top) ? 0 : 255);
			}
		}
		return data;
	}
}
