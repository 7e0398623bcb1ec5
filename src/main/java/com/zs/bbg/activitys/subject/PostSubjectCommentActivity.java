/*
 * Lets the user write and post a comment that can carry text, one picture and one voice clip, all
 * sent as a single multipart request. Typing updates a remaining-character counter, and the emoji
 * panel inserts image spans into the text. The picture dialog gets an image from the gallery or
 * the camera. onActivityResult turns the result into a file path, and savePicture downsamples it,
 * rotates it, shows a preview and writes it to a cache file. Holding the voice button starts
 * recording through timeHandler, which also advances the shared static progressNum once a second;
 * releasing stops the recorder and keeps the file path. postComment picks the API method from the
 * first intent id present, appends picture and voice markers to the body and hands everything to
 * NetTools, whose callbacks close the progress dialog and report the result.
 */
package com.zs.bbg.activitys.subject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.ExpressionAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.AudioRecorder;
import com.zs.bbg.utils.EmotionUtil;
import com.zs.bbg.utils.FileUtil;
import com.zs.bbg.utils.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 发布评论
 */
public class PostSubjectCommentActivity extends BaseActivity implements
		View.OnTouchListener, AudioRecorder.OnRecordStopListener,
		AudioRecorder.OnVoiceValueChangeListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request code passed to postFile and matched in onSuccess to recognise the reply to a comment
	 * post.
	 */
	public static final int REQUEST_FOR_CMD_POST = 0x001;
	private EditText contentView;
	private RelativeLayout bottomView;
	private NetTools netTool;
	private ProgressDialog progressDialog;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * The three target ids come from the intent; postComment uses the first non-null one in the
	 * order activityId, topicId, fundId.
	 */
	private String activityId;
	private String topicId;
	private String fundId;
	private String fileName;
	/**
	 * Clip length in seconds recorded on release; the voice marker prefers it over progressNum.
	 */
	private String realVideoTime;
	/**
	 * After showRecordPopWindow this points at the temporary .amr file, and cancelRecordPopWindow
	 * returns its path.
	 */
	private File fPath;
	private ImageView voiceRecordView;
	private PopupWindow popupWindow;
	private InputMethodManager imm;
	private AudioRecorder audioRecorder;

	private TextView voiceLen;

	/**
	 * Raw Y positions at press and release; a rise of more than 70 pixels leaves the recorded
	 * length unchanged.
	 */
	private float downCoordinate;
	private float upCoordinate;

	/**
	 * Set when the delayed start message fires and cleared on release; while it is true a press
	 * does not schedule another start.
	 */
	private boolean isPressing;
	/**
	 * Message code for the one-second tick; code 21 is the other message, which starts recording.
	 */
	private final static int UPDATE_PROGRESS = 0x000;

	/**
	 * Time of the last accepted publish click; further clicks within 3000 ms are ignored.
	 */
	private long tempClickTime;
	private TextView countView;
	private String videoPath;

	/**
	 * Static, and reassigned by initRecordPopWindow every time the popup is built; timeHandler
	 * reads them on each tick.
	 */
	private static TextView voiceRecordTimeView;
	private static ProgressBar voiceRecordTimeProgress;

	/**
	 * Seconds counter shared across instances. It is reset on create and when recording starts,
	 * and each tick raises it, to at most 31. Release and postComment read it, and it goes back to
	 * 0 after a voice clip is posted.
	 */
	public static int progressNum = 0;

	private ViewPager expressionViewPager;
	private ViewGroup expressionGroup;
	private ViewGroup expressionMain;
	private View panelExpressionView;
	private ImageView[] imageViews;
	private ExpressionAdapter expressionAdapter;
	private GridView panelExpressionGridView;
	private ArrayList<View> pageViews;
	private ArrayList<Drawable> expressions;
	/**
	 * Current emoji page; onItemClick adds expressionPage * EXPRESSIONNUM to the grid position to
	 * get the smiley index.
	 */
	private int expressionPage;
	/**
	 * Characters left out of 200; a negative value blocks posting. It stays 0 until the text first
	 * changes.
	 */
	private int strLength;

	public static final int TAKE_IMAGE_FOR_GALLERY = 0;
	public static final int TAKE_IMAGE_FOR_CAMERA = 1;

	/**
	 * Source of the last picked or captured image; cleared at the end of every onActivityResult.
	 */
	private Uri pictureFileUri;
	/**
	 * Path of the chosen source picture; empty means no picture is attached.
	 */
	private String pictureFileName = "";
	/**
	 * Restored into pictureFileName when a new pick cannot be read or is not an image.
	 */
	private String previousPictureFileName = "";
	/**
	 * Fixed cache file that receives the processed JPEG; postComment uploads this file, not the
	 * source.
	 */
	private String descPictrueFileName;
	/**
	 * Emoji per page, also the largest end index loadExpressions accepts.
	 */
	private static final int EXPRESSIONNUM = 30;

	@Override
	protected void onResume() {
		// Logs a page-load event tagged with the visitor id every time the screen comes to the
		// foreground.
		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:Activity:Comment:Input", app.getVID());
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Reset before anything reads it, since the static counter may still hold a value left by
		// an earlier instance.
		progressNum = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_subject_comment);
		initViews();
		initData();
	}

	/**
	 * Rebuilds the emoji pager from scratch, which creates a new expressionMain; it must run
	 * before expressionMain is added to bottomView.
	 */
	private void resetBottomView() {
		bottomView.removeAllViews();
		expressionPage = 0;
		loadExpressionPager();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			// Throttle: with a click at 0 ms, a second click at 2500 ms is ignored and one at 3000
			// ms is accepted. The first click always passes because tempClickTime starts at 0.
			if (System.currentTimeMillis() - tempClickTime >= 3000) {
				tempClickTime = System.currentTimeMillis();

				// strLength >= 0 means at most 200 characters; 201 characters give -1 and only
				// show the toast.
				if (strLength >= 0) {
					setResult(RESULT_OK);
					// A clip whose released length is 2 or less is dropped. For example, releasing
					// after about 1.5 s leaves progressNum at 2, which becomes 1 on release and is
					// discarded here.
					if (progressNum <= 2) {
						videoPath = null;
					}
					postComment(videoPath);
				} else {
					showToast("输入字数超出限制");
				}
			}
			break;
		case R.id.ly_emoction:
			// Toggles the emoji panel: empty bottom panel shows it, otherwise hides it.
			if (bottomView.getChildCount() == 0) {
				// 如果有软键盘，先隐藏软键盘
				imm = (InputMethodManager) getSystemService(PostSubjectCommentActivity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
				resetBottomView();
				// -2 is WRAP_CONTENT for the width; the height is 43% of the screen, e.g. 1920 *
				// 43 / 100 = 825 pixels.
				bottomView
						.addView(expressionMain, -2, screenHeight * 43 / 100);
			} else {
				bottomView.removeAllViews();
			}
			break;
		case R.id.ly_picture:
			openPictureView();
			break;
		case R.id.edt_comment:
			// Tapping the text field closes the emoji panel so the keyboard can take the space.
			bottomView.removeAllViews();
			break;
		}
	}

	/**
	 * Empties pictureFileName so postComment attaches nothing, and puts back the placeholder icon.
	 */
	private void clearPicture() {
		pictureFileUri = null;
		pictureFileName = "";
		((ImageView) findViewById(R.id.img_picture))
				.setImageResource(R.drawable.comment_picture);
	}

	@SuppressWarnings("deprecation")
	private void savePicture() {
		File f = new File(pictureFileName);
		if (!f.exists()) {
			showToast("拍照失败，文件名：" + pictureFileName);
			pictureFileName = previousPictureFileName;
		} else {
			// The EXIF rotation is read from the source file before decoding so the saved image
			// can be turned upright.
			int degree = ImageUtil.readPictureDegree(pictureFileName);
			Bitmap bmp = null;

			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(pictureFileName, opts1);
				// The sample size is the height divided by screen height, rounded up when the
				// remainder is at least half a screen, then doubled. For example, 4000 px on a
				// 1920 px screen gives 2, then 4. A photo under half a screen tall gives 0, which
				// becomes 1.
				int be = opts1.outHeight / screenHeight;
				int ys = opts1.outHeight % screenHeight;
				float fe = (float) ys / screenHeight;
				if (fe >= 0.5)
					be = be + 1;

				if (be <= 0)
					be = 1;
				else
					be = be * 2;

				opts1.inSampleSize = be;
				// The bounds-only flag must be cleared, or the second decode would again return no
				// bitmap.
				opts1.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(pictureFileName, opts1);
			} catch (Exception e) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				bmp = null;
			}

			// On a failed decode the previous picture stays selected.
			if (bmp == null) {
				showToast("读取照片出错");
				pictureFileName = previousPictureFileName;
			} else {
				// The rotated full bitmap is what gets saved; bmp_small only sizes the preview to
				// the placeholder drawable.
				Bitmap bmp1 = ImageUtil.rotaingImageView(degree, bmp);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// A bounds-only decode of the placeholder yields its pixel size without allocating
				// a bitmap.
				BitmapFactory.decodeResource(getResources(),
						R.drawable.comment_picture, opts);

				Bitmap bmp_small = ImageUtil.zoomBitmap(bmp1, opts.outWidth,
						opts.outHeight);
				ImageView img_picture = (ImageView) findViewById(R.id.img_picture);
				img_picture.setImageBitmap(bmp_small);

				try {
					// Overwrites the cache file at JPEG quality 100. Write failures are only
					// logged, and the preview stays updated.
					FileOutputStream fos = new FileOutputStream(
							descPictrueFileName);
					bmp1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (!bmp.isRecycled()) {
					bmp.recycle();
				}

				if (bmp1.isRecycled()) {
					bmp1.recycle();
				}
			}
		}
	}

	/**
	 * 发送评论
	 */
	private void postComment(String videoPath) {
		// Without a logged-in user the login screen opens instead, and the typed content stays in
		// place.
		if (app.getUser_2() != null) {

			String body = contentView.getText().toString();

			// LinkedHashMap keeps the request parameters and files in insertion order.
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, File> files = new LinkedHashMap<String, File>();

			params.put("format", "xml");
			params.put("AppKey", app.getAppConfig().getRestfuAppKey());
			params.put("vid", app.getVID());
			params.put("Access_Token", app.getUser_2().getAccessToken());
			params.put("UserName", app.getUser_2().getUserName());

			// When none of the three ids is set, no method parameter is sent.
			if (activityId != null) {
				params.put("ActivityId", activityId);
				params.put("method", "Activity.Comment.add");
			} else if (topicId != null) {
				params.put("TopicId", topicId);
				params.put("method", "group.topic.replies.add");
			} else if (fundId != null) {
				params.put("FundId", fundId);
				params.put("method", "Fund.Product.Comment.add");
			}

			// Posting needs at least one of text, picture or voice; a too-short clip has already
			// been cleared by onClick.
			if ((pictureFileName == null || pictureFileName.length() == 0)
					&& (videoPath == null || videoPath.length() == 0)
					&& (body == null || body.length() == 0)) {
				showToast("亲,请输入评论内容.");
			} else {

				// The marker names the same file key used in files, which is how the body refers
				// to the uploaded picture.
				if (pictureFileName.length() > 0) {// 有图片
					files.put("comment.jpg", new File(descPictrueFileName));
					body += "[image]comment.jpg[/image]";
				}
				if (videoPath != null) {
					files.put("comment.amr", new File(videoPath));

					// Caps the fallback length, so 30 becomes 31 and the marker reports 30.
					// realVideoTime is used whenever the release set it.
					if (progressNum >= 30) {
						progressNum = 31;
					}
					if (realVideoTime == null || "".equals(realVideoTime)) {
						body += "[voice]comment.amr," + (progressNum - 1)
								+ "[/voice]";
					} else {
						body += "[voice]comment.amr," + realVideoTime
								+ "[/voice]";
					}
					// Only the counter is reset; videoPath and realVideoTime keep their values
					// after posting.
					progressNum = 0;
				}

				params.put("Body", body);
				// The reply arrives through onRequestResult, which dismisses this non-cancelable
				// progress dialog.
				netTool.postFile(REQUEST_FOR_CMD_POST,
						app.getAppConfig().getPostServer(), params, files);
				progressDialog = ProgressDialog.show(this, "Loading...",
						"正在处理...", true, false);
			}
		} else {
			Intent i = new Intent(PostSubjectCommentActivity.this,
					LoginActivity.class);
			startActivity(i);
		}
	}

	private void openPictureView() {
		// The delete entry, index 2, appears only when a picture is already chosen.
		final CharSequence[] itemsWithoutDelete = { "选取相册图片", "现在拍摄" };
		final CharSequence[] itemsWithDelete = { "选取相册图片", "现在拍摄", "删除图片" };

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setItems(
						(pictureFileName.length() > 0) ? itemsWithDelete
								: itemsWithoutDelete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									// Opens a picker for openable images; the chosen Uri comes
									// back in the result intent.
									Intent localIntent = new Intent(
											"android.intent.action.GET_CONTENT");
									localIntent
											.addCategory("android.intent.category.OPENABLE");
									localIntent.setType("image/*");
									startActivityForResult(localIntent,
											TAKE_IMAGE_FOR_GALLERY);
								} else if (item == 1) {
									Intent localIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File file_pic = null;
									// Generates names until an unused one is found so the camera
									// never overwrites an existing file. The Uri is kept in the
									// field because onActivityResult reads it from there.
									file_pic = new File(
											FileUtil.generateGalleryFileName(PostSubjectCommentActivity.this));

									while (file_pic.exists()) {
										file_pic = new File(
												FileUtil.generateGalleryFileName(PostSubjectCommentActivity.this));
									}

									pictureFileUri = Uri.fromFile(file_pic);
									localIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											pictureFileUri);
									startActivityForResult(localIntent,
											TAKE_IMAGE_FOR_CAMERA);
								} else if (item == 2) {
									clearPicture();
								} else {
									dialog.dismiss();
								}
							}
						}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK skip all processing; the Uri is still cleared below.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The gallery case has no break and falls into the camera case, so both share the path
			// resolution once pictureFileUri is set.
			case TAKE_IMAGE_FOR_GALLERY:
				if (data != null) {
					pictureFileUri = data.getData();
				} else {
					pictureFileUri = null;
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
			case TAKE_IMAGE_FOR_CAMERA:
				if (pictureFileUri != null) {
					previousPictureFileName = pictureFileName;
					// A content Uri is resolved through the MediaStore DATA column. If the column
					// or the row is missing, the name stays null, fails the extension test and the
					// previous name returns.
					if (pictureFileUri.toString().startsWith("content")) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(
								pictureFileUri, proj, null, null, null);
						pictureFileName = null;
						if (actualimagecursor != null) {
							int actual_image_column_index = actualimagecursor
									.getColumnIndex(MediaStore.Images.Media.DATA);
							if (actual_image_column_index >= 0
									&& actualimagecursor.moveToFirst()) {
								pictureFileName = actualimagecursor
										.getString(actual_image_column_index);
							}
						}

					} else {
						pictureFileName = pictureFileUri.getPath();
					}
					// The case-insensitive extension test accepts "IMG.JPG" and rejects names such
					// as ".webp".
					String tmp = pictureFileName == null ? "" : pictureFileName.toLowerCase();
					if (tmp.endsWith(".jpg") || tmp.endsWith(".png")
							|| tmp.endsWith(".gif") || tmp.endsWith(".jpeg")) {
						savePicture();
					} else {
						Toast.makeText(this, "不是有效的图片文件", Toast.LENGTH_LONG)
								.show();
						pictureFileName = previousPictureFileName;
					}
				}
			// The camera case falls through here, which only breaks.
			default:
				break;
			}
		}
		// Cleared after every result so a stale Uri is never reused.
		pictureFileUri = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("评论");
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.ly_emoction).setOnClickListener(this);
		findViewById(R.id.ly_picture).setOnClickListener(this);
		// The voice button uses a touch listener rather than a click listener so both press and
		// release are seen.
		findViewById(R.id.ly_voice).setOnTouchListener(this);

		TextView right_view = (TextView) findViewById(R.id.right_view);
		right_view.setText("发布");
		right_view.setOnClickListener(this);

		countView = (TextView) findViewById(R.id.count);

		bottomView = (RelativeLayout) findViewById(R.id.ly_bottom_panel);
		contentView = (EditText) findViewById(R.id.edt_comment);
		contentView.setOnClickListener(this);
		contentView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text length is subtracted from 200; for example, 205 characters show -5 and
				// posting is refused.
				strLength = 200 - s.length();
				countView.setText(String.valueOf(200 - s.length()));

			}

		});

		voiceLen = (TextView) findViewById(R.id.tv_voice_len);
	}

	@Override
	protected void initData() {
		// The extra named "id" carries the activity id.
		activityId = getIntent().getStringExtra("id");
		topicId = getIntent().getStringExtra("topicId");
		fundId = getIntent().getStringExtra("fundId");

		// A single fixed cache path, so each processed picture replaces the last.
		descPictrueFileName = getCacheDir() + File.separator + "comment.jpg";
		netTool = new NetTools(this);
		// Must follow the NetTools construction, because it registers the callbacks on netTool.
		iniNetRequestEvent();
	}

	private void showConfirmDialog() {
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.app_name).setMessage("评论成功!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		// The dialog cannot be cancelled, so the only way out is the button, which closes the
		// screen.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops a pending start and the tick chain so recording does not start and the timer stops
		// rescheduling once the screen is hidden.
		timeHandler.removeMessages(21);
		timeHandler.removeMessages(UPDATE_PROGRESS);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_POST:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The XML parser decides whether the server accepted the comment.
					if (parser.parseActivityPostCommentResult(respondStr)) {
						showConfirmDialog();
						setResult(RESULT_OK);
					} else {
						showToast("评论失败");
					}
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("网络超时");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast(errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.ly_voice:

			// 如果有软键盘，先隐藏软键盘
			imm = (InputMethodManager) getSystemService(PostSubjectCommentActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

			// Recording starts 100 ms after the press, so a tap released sooner removes message 21
			// and records nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				timeHandler.removeMessages(21);
				downCoordinate = event.getRawY();
				if (!isPressing) {
					// 按下 100 毫秒后开始录音
					timeHandler.sendMessageDelayed(
							timeHandler.obtainMessage(21),
							100);
				}
			}
			// Release stops the popup and recorder, keeps the last file path or "", and cancels
			// both message kinds.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				isPressing = false;
				upCoordinate = event.getRawY();
				videoPath = cancelRecordPopWindow();
				timeHandler.removeMessages(21);
				timeHandler.removeMessages(UPDATE_PROGRESS);
				if (downCoordinate - upCoordinate > 70) {
					// 上滑超过 70 像素时不记录录音时长
				} else {
					// Subtracts the increment already made after the last display. For example,
					// with 00:05 showing, progressNum is 6 and 5 is recorded and shown as 5''.
					// Values of 0 or 1 are left unchanged.
					if (progressNum > 1) {
						progressNum = progressNum - 1;
						realVideoTime = String.valueOf(progressNum);
						voiceLen.setText(String.valueOf(progressNum) + "''");
					}
				}
			}

			break;
		}
		return false;
	}

	/**
	 * Creates a recorder for each press. Recording goes into a new temporary .amr file with a
	 * 30000 ms limit, which matches the 30-step counter. Without mounted storage only a toast
	 * appears and no timer starts.
	 */
	private void showRecordPopWindow() {
		audioRecorder = new AudioRecorder();
		if (isExistSDCard()) {
			fPath = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "BBGRecordList");

			fPath.mkdirs();

			SimpleDateFormat timeStampFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss", Locale.CHINA);
			fileName = timeStampFormat.format(new Date());
			try {
				// createTempFile inserts a unique part between prefix and suffix, so two
				// recordings in the same second still get distinct files.
				fPath = File.createTempFile("record_" + fileName + "_", ".amr",
						fPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioRecorder.startRecord(fPath.getAbsolutePath());

			audioRecorder.setMaxRecordDuring(30000);

			audioRecorder.setOnRecordStopListener(this);
			audioRecorder.setOnVoiceValueChangeListener(this);
			initRecordPopWindow();
			popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
		} else {
			Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	private boolean isExistSDCard() {
		// 判断手机是否有存储卡
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);// 判断是否挂载
	}

	/**
	 * Builds the popup and stores its progress bar and label in the static fields, then sends the
	 * first tick. It must precede any UPDATE_PROGRESS message, since the handler uses those views.
	 * Touching the popup only dismisses the window.
	 */
	private void initRecordPopWindow() {
		View popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.activity_message_detail_record_pop, null, false);
		// 内容，宽度，高度
		popupWindow = new PopupWindow(popupWindowView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		voiceRecordView = (ImageView) popupWindowView
				.findViewById(R.id.voice_rcd_number);
		voiceRecordTimeProgress = (ProgressBar) popupWindowView
				.findViewById(R.id.voice_rcd_time_progress);
		voiceRecordTimeView = (TextView) popupWindowView
				.findViewById(R.id.voice_rcd_time);
		voiceRecordTimeView.setText("00:00");
		popupWindowView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		timeHandler.sendEmptyMessage(UPDATE_PROGRESS);
	}

	/**
	 * Created on the main thread as an activity field, so messages run there. Code 21 starts
	 * recording, and UPDATE_PROGRESS shows 0 through 30 once a second, stopping after progressNum
	 * reaches 31.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:
				progressNum = 0;
				isPressing = true;
				showRecordPopWindow();
				break;
			case UPDATE_PROGRESS:
				// Removes any queued tick so only one timer chain runs.
				timeHandler.removeMessages(UPDATE_PROGRESS);

				voiceRecordTimeProgress.setProgress(progressNum);
				String prefix = "00:";
				// Pads single digits: 7 shows "00:07" and 12 shows "00:12".
				if (progressNum < 10) {
					prefix += "0";
				}
				if (progressNum <= 30) {
					voiceRecordTimeView.setText(prefix
							+ String.valueOf(progressNum));
					progressNum++;
					timeHandler.sendMessageDelayed(
							timeHandler.obtainMessage(UPDATE_PROGRESS), 1000);
					break;
				}
				break;
			}

		}
	};

	/**
	 * Nothing happens on the recorder's stop callback; stopping is handled on button release.
	 */
	@Override
	public void onStop(int what) {
	}

	@Override
	public void onChange(int audioDb) {
		switch (audioDb / 7) {
		case 0:
			voiceRecordView.setImageResource(R.drawable.amp1);
			break;
		case 1:
			voiceRecordView.setImageResource(R.drawable.amp2);
			break;
		case 2:
			voiceRecordView.setImageResource(R.drawable.amp3);
			break;
		case 3:
			voiceRecordView.setImageResource(R.drawable.amp4);
			break;
		case 4:
			voiceRecordView.setImageResource(R.drawable.amp5);
			break;
		case 5:
			voiceRecordView.setImageResource(R.drawable.amp6);
			break;
		case 6:
			voiceRecordView.setImageResource(R.drawable.amp7);
			break;

		default:
			voiceRecordView.setImageResource(R.drawable.amp7);
			break;
		}
	}

	/**
	 * Also works when the popup is already gone or no recorder was created.
	 */
	private String cancelRecordPopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
		}

		return fPath == null ? "" : fPath.getAbsolutePath();
	}

	/**
	 * The loop runs once, with k = 0, building one page for smileys 0 to 29. A dot is added per
	 * page, and the adapter is attached.
	 */
	private void loadExpressionPager() {

		pageViews = new ArrayList<View>();

		for (int k = 0; k < 1; k++) {

			expressions = new ArrayList<Drawable>();
			panelExpressionView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.expression_panel, null);
			panelExpressionGridView = (GridView) panelExpressionView
					.findViewById(R.id.expression_panel);
			loadExpressions(k * EXPRESSIONNUM + 0, k * EXPRESSIONNUM
					+ EXPRESSIONNUM);
			expressionAdapter = new ExpressionAdapter(getApplicationContext(),
					expressions);
			panelExpressionGridView.setAdapter(expressionAdapter);
			panelExpressionGridView.setOnItemClickListener(this);
			pageViews.add(panelExpressionView);

		}

		// One indicator dot per page; the first starts focused.
		imageViews = new ImageView[pageViews.size()];
		expressionMain = (ViewGroup) getLayoutInflater().inflate(
				R.layout.expression_main, null);
		expressionGroup = (ViewGroup) expressionMain
				.findViewById(R.id.viewGroup);
		expressionViewPager = (ViewPager) expressionMain
				.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 5, 5);
			imageView.setLayoutParams(lp);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			expressionGroup.addView(imageViews[i]);
		}

		expressionViewPager.setAdapter(new GuidePageAdapter());
		expressionViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Serves the prebuilt page views; isViewFromObject compares identity because instantiateItem
	 * returns the view itself.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
			expressionPage = arg0;
		}

	}

	/**
	 * The index is position + page * 30, so page 0, position 4 gives smiley_4. The text token from
	 * EmotionUtil goes into an ImageSpan, so the editor shows the picture while
	 * getText().toString() yields the token. Lookup failures are logged and nothing is appended.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {
		case R.id.expression_panel:
			try {
				Class<R.drawable> c = R.drawable.class;
				// The reflected field holds the resource id as an int, read via toString and
				// parsed back.
				int res = Integer.parseInt(c
						.getDeclaredField("smiley_"
								+ (position + expressionPage * EXPRESSIONNUM))
						.get(null).toString());
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						res);
				ImageSpan imageSpan = new ImageSpan(getApplicationContext(),
						bitmap);
				String str = EmotionUtil.emotionToWord(position
						+ expressionPage * EXPRESSIONNUM);
				SpannableString spannableString = new SpannableString(str);
				spannableString.setSpan(imageSpan, 0,
						spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				contentView.append(spannableString);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 加载表情
	 * 
	 * @param startExpressionNum
	 *            起始
	 * @param endExpressionNum
	 *            结束
	 */
	private void loadExpressions(int startExpressionNum, int endExpressionNum) {
		// An end above EXPRESSIONNUM loads nothing. Only indices below 27 are loaded, so the range
		// 0 to 30 yields at most 27 drawables, and missing fields are skipped.
		if (endExpressionNum <= EXPRESSIONNUM) {
			for (int i = startExpressionNum; i < endExpressionNum; i++) {
				if (i < 27) {
					Field rField = null;
					try {
						rField = R.drawable.class.getDeclaredField("smiley_"
								+ i);
						if (rField != null) {
							try {
								int res = Integer
										.parseInt(rField.get(null).toString());
								Drawable dr = getResources().getDrawable(res);
								expressions.add(dr);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}

						}
					} catch (NoSuchFieldException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
}
