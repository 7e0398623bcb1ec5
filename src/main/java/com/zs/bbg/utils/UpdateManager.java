/*
 * Runs an app update: checkUpdate shows a prompt whose second button is exit for a forced update
 * or later otherwise, and choosing update opens a progress dialog and starts a worker thread that
 * saves the APK as BBG/update.apk on external storage. The worker reports progress, success or
 * failure to a main-looper Handler, which updates the dialog, notifies OnUpdateResult and launches
 * the system installer. The volatile interceptFlag, set by the cancel button, stops the download
 * loop and makes the Handler ignore every later message. The setters must be called before
 * checkUpdate.
 */
package com.zs.bbg.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示对话框，下载安装包并安装
 */
public class UpdateManager {
	/**
	 * Message codes from the download thread to mHandler; DOWN_UPDATE carries the percent in arg1.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	private OnUpdateResult onUpdateResult;
	private String apkUrl = "";
	private String titleMsg = "";
	private String updateMsg = "";
	// 强制更新：只能更新或退出
	private boolean needFocusUpdate = false;
	// 可选更新：可以稍后再更新
	private boolean canUpdate = false;

	private ProgressDialog downloadDialog;
	private File apkFile;
	/**
	 * Written on the UI thread and read by the download thread, hence volatile.
	 */
	private volatile boolean interceptFlag = false;

	public interface OnUpdateResult {
		// 强制更新时选择退出
		void onUpdateCancel();

		// 强制更新时中止下载
		void onTeminate();

		// 下载失败
		void onNetworkError();

		// 以后再说
		void onLateUpdate();

		// 下载完成
		void onDownSuccess();
	}

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setOnUpdateResult(OnUpdateResult onUpdateResult) {
		this.onUpdateResult = onUpdateResult;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setTitleMsg(String titleMsg) {
		this.titleMsg = titleMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public void setNeedFocusUpdate(boolean needFocusUpdate) {
		this.needFocusUpdate = needFocusUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	/**
	 * 显示更新提示
	 */
	public void checkUpdate() {
		// Not cancelable, so the prompt closes only through one of its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(titleMsg)
				.setMessage(updateMsg).setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		if (needFocusUpdate) {
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onUpdateResult != null) {
						onUpdateResult.onUpdateCancel();
					}
				}
			});
		} else {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onUpdateResult != null) {
						onUpdateResult.onLateUpdate();
					}
				}
			});
		}
		builder.create().show();
	}

	private void showDownloadDialog() {
		// Cleared so a new download after an earlier cancel is not stopped at once.
		interceptFlag = false;
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle("正在下载新版本");
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before dismissing so the loop stops at its next check and any
						// progress or completion already queued is ignored.
						interceptFlag = true;
						dialog.dismiss();
						if (onUpdateResult != null) {
							if (needFocusUpdate) {
								onUpdateResult.onTeminate();
							} else {
								onUpdateResult.onLateUpdate();
							}
						}
					}
				});
		downloadDialog.show();
		new Thread(downApkRunnable).start();
	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// After a cancel, late messages must not touch the dismissed dialog or start
			// installation.
			if (interceptFlag) {
				return;
			}
			switch (msg.what) {
			case DOWN_UPDATE:
				downloadDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				if (onUpdateResult != null) {
					onUpdateResult.onDownSuccess();
				}
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				if (onUpdateResult != null) {
					onUpdateResult.onNetworkError();
				}
				// 强制更新时重新提示，只能更新或退出
				if (needFocusUpdate) {
					checkUpdate();
				}
				break;
			}
		}
	};

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(DOWN_ERROR);
					return;
				}
				// -1 when the server sends no length; then no progress messages are sent and the
				// bar stays at 0.
				int length = conn.getContentLength();
				File dir = new File(Environment.getExternalStorageDirectory(), "BBG");
				dir.mkdirs();
				apkFile = new File(dir, "update.apk");
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int numread;
				// interceptFlag is checked before every read, so a cancel takes effect within one
				// 4096-byte chunk.
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Multiplying as long avoids int overflow, since 30,000,000 bytes times
						// 100 exceeds the int range; with length 2,000,000 and count 500,000 the
						// percent is 25.
						mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// A cancelled download sends nothing and leaves the partial file in place.
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	// 调用系统安装程序
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// apkFile is set by the download thread before DOWN_OVER is sent, so it is non-null here.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
