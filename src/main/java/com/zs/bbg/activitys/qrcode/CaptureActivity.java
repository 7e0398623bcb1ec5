/*
 * Runs the camera preview on a SurfaceView and decodes QR codes from it. The camera opens only
 * once the surface exists, either in onResume or later in surfaceCreated. It closes on pause or
 * after a successful scan. Each requested frame goes to a DecodeTask on a thread pool. Back on the
 * main thread, the task's result either asks for another frame or goes to handleResult.
 */
package com.zs.bbg.activitys.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zs.bbg.R;
import com.zs.bbg.activitys.qrcode.camera.open.OpenCameraManager;
import com.zs.bbg.activitys.qrcode.decoding.AsyncTaskExecInterface;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.global.BaseActivity;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧解码二维码；结果是网址时用网页打开，否则显示出来
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null whenever the camera is closed; DecodeTask reads this to decide whether scanning should
	 * go on.
	 */
	private Camera camera;
	private SurfaceView previewView;
	private TextView resultView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
	 * camera at once or must wait for the callback.
	 */
	private boolean hasSurface;
	// 解码放到后台线程
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecInterface() {
		@Override
		public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
			// THREAD_POOL_EXECUTOR runs the decode on the shared pool instead of AsyncTask's
			// serial default executor. Only one decode is in flight at a time, because frames are
			// requested one shot at a time.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_main);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("扫一扫");
		findViewById(R.id.left_view).setOnClickListener(this);
		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		resultView = (TextView) findViewById(R.id.capture_result);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			// The surface is not ready yet, so surfaceCreated will open the camera.
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		if (!hasSurface) {
			// While a surface exists, the callback stays registered so that surfaceDestroyed can
			// still clear hasSurface.
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		camera = new OpenCameraManager().build().open();
		if (camera == null) {
			showToast("无法打开相机");
			return;
		}
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame and then clears itself, so frames never
			// pile up behind a slow decode.
			camera.setOneShotPreviewCallback(this);
		} catch (IOException e) {
			closeCamera();
			showToast("无法打开相机");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 每次只取一帧，解不出来再取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	private class DecodeTask extends AsyncTask<byte[], Void, String> {
		private int width;
		private int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(byte[]... data) {
			// The whole frame is used as the crop, from 0,0 to width by height, and is not
			// mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height, 0, 0, width,
					height, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				// A frame with no readable code yields null instead of an exception.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// If onPause or handleResult closed the camera while the decode ran, the result is
			// dropped and no new frame is requested.
			if (camera == null) {
				return;
			}
			if (text == null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				handleResult(text);
			}
		}
	}

	private void handleResult(String text) {
		// Closing first stops further frames. A result that does not start with "http" stays on
		// screen, and the camera remains closed until the activity resumes.
		closeCamera();
		resultView.setText(text);
		if (text.startsWith("http")) {
			Intent intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("title", "扫描结果");
			intent.putExtra("url", text);
			startActivity(intent);
			finish();
		}
	}
}
