/*
 * Lets the user compose a new group topic, or edit an existing one, with up to four described
 * images. Picked gallery or camera images are scaled, rotated and re-encoded into the cache
 * directory, and each becomes an item view in rootView whose tag holds its file path, or its URL
 * for images of a topic being edited. In edit mode, initData requests the topic, and onSuccess
 * fills in its text and adds one item per image via saveUrlPicture. postTopic reads rootView's
 * children from index 2 on and sends a multipart post. The Preferences edit flag and the static
 * tempView decide whether the next picked image replaces an existing item or appends a new one, so
 * the flag must be set before addClick runs.
 */
package com.zs.bbg.activitys;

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
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CacheMgr;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.ImageUtil;
import com.zs.bbg.vo.GroupTopicImgVo;
import com.zs.bbg.vo.TopicVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 发帖
 * 
 */
public class GroupPostTopicActivity extends BaseActivity {
	/**
	 * Request codes that tell the two network responses apart in onSuccess.
	 */
	private static final int REQUEST_FOR_CMD_POST = 100;
	private static final int REQUEST_FOR_CMD_GET = 101;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private ProgressDialog progressDialog;

	/**
	 * Request codes passed to startActivityForResult and switched on in onActivityResult.
	 */
	public static final int TAKE_IMAGE_FOR_GALLERY = 0;
	public static final int TAKE_IMAGE_FOR_CAMERA = 1;

	private Uri pictureFileUri;

	private LinearLayout rootView;
	LayoutInflater layoutInflater;
	private String GroupId;
	private String TopicId;
	/**
	 * Item view whose image is being replaced; set by the image click listeners and reused by
	 * savePicture while the edit flag is true.
	 */
	private static View tempView;
	/**
	 * Name of the camera output file under the external storage root; kept in the instance state
	 * so the camera result can rebuild the path after the activity is recreated.
	 */
	private String fileName;
	private File resultFile;
	private AsyncImageLoader imageLoader;

	/**
	 * Description captured from the item being replaced, written back into it once the new image
	 * is saved.
	 */
	private String tempEditTextContent;
	private String selectedContentPath;

	private boolean isEditPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_post_topic);
		initViews();
		initData();
		// Restored after initData, so a camera result delivered to a recreated activity still
		// finds its file.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fileName", fileName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_back:
			this.finish();
			break;
		case R.id.btn_right:
			postTopic();
			break;

		case R.id.img_add:
			// Clearing the edit flag makes the next picked image be appended as a new item instead
			// of replacing tempView.
			Preferences.setIsEditPic(false);
			addClick();
			break;
		}

	}

	/**
	 * Returns the DATA column of the first row the resolver gives for uri, or null when there is none.
	 */
	private String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// moveToFirst is false on an empty cursor, so no rows also gives null.
			if (column_index < 0 || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(column_index);
		} finally {
			cursor.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_IMAGE_FOR_GALLERY:
				if (data != null) {
					Uri uri = data.getData();
					if (uri.toString().startsWith("content")) {
						selectedContentPath = getPath(uri);
					} else {
						selectedContentPath = uri.toString().substring(
								uri.toString().indexOf(":") + 3);
					}
					if (selectedContentPath != null) {
						savePicture(selectedContentPath, "");
					} else {
						showToast("读取照片出错");
					}
				}
				break;
			case TAKE_IMAGE_FOR_CAMERA:
				// The camera wrote to the file named in addClick, so the same path is rebuilt
				// here; if the file is missing nothing is added.
				resultFile = new File(Environment.getExternalStorageDirectory(),
						fileName);
				selectedContentPath = resultFile.getAbsolutePath();

				if (resultFile.exists()) {
					savePicture(selectedContentPath, "");
				}
				break;
			}
		}

		// reset
		pictureFileUri = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void savePicture(String fileName, String desc) {

		// Every image is re-encoded under a fresh random cache name, and that path becomes the
		// item's tag, which postTopic later uploads.
		String descPictrueFileName = getCacheDir() + File.separator
				+ UUID.randomUUID().toString() + ".jpg";

		File f = new File(fileName);
		if (!f.exists()) {
			showToast("拍照失败，文件名：" + fileName);
		} else {
			View view = null;
			isEditPic = Preferences.getIsEditPic();
			// In edit mode the existing item is reused, so its image, tag and listeners are
			// overwritten instead of a new item being made.
			if (isEditPic) {
				view = tempView;
			} else {
				view = layoutInflater.inflate(
						R.layout.ly_group_post_topic_img_item, null);
			}
			ImageView del_imgView = (ImageView) view
					.findViewById(R.id.img_del);
			ImageView img_post = (ImageView) view.findViewById(R.id.img_post);
			img_post.setTag(view);
			img_post.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View parent = (View) v.getTag();
					EditText et_content = (EditText) parent
							.findViewById(R.id.ed_desc);
					tempEditTextContent = et_content.getText().toString();
					Preferences.setIsEditPic(true);
					tempView = parent;
					addClick();
				}
			});
			view.setTag(descPictrueFileName);
			EditText et_content = (EditText) view.findViewById(R.id.ed_desc);
			isEditPic = Preferences.getIsEditPic();
			if (isEditPic) {
				et_content.setText(tempEditTextContent);
			} else {
				et_content.setText(desc);
			}
			del_imgView.setTag(view);
			del_imgView.setOnClickListener(onDelImageClickListener);

			// The rotation angle is read from the original file and applied after decoding.
			int degree = ImageUtil.readPictureDegree(fileName);

			Bitmap bmp = null;
			BitmapFactory.Options opts1 = new BitmapFactory.Options();
			opts1.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(fileName, opts1);

				// The sample size is the height in screen heights, rounded up when the remainder
				// is at least half a screen, then doubled, with a minimum of 1. E.g. screenHeight
				// 1280 and outHeight 3264 give 2, remainder 704 (0.55) raises it to 3, and
				// doubling gives 6. BitmapFactory rounds this down to a power of two, so 4 is
				// used.
				float be_float = (float) opts1.outHeight / screenHeight;
				int be = (int) (be_float);
				int ys = opts1.outHeight % screenHeight;
				float ys_float = (float) ys / screenHeight;
				if (ys_float >= 0.5) {
					be = be + 1;
				}
				if (be <= 0) {
					be = 1;
				} else {
					be = be * 2;
				}
				opts1.inSampleSize = be;
				opts1.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(fileName, opts1);
			} catch (Exception e) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				bmp = null;
			}


			if (bmp == null) {
				showToast("读取照片出错");
			} else {
				// The rotated bitmap is both shown and written at JPEG quality 100 to the cache
				// path set as the item's tag.
				Bitmap bmp1 = ImageUtil.rotaingImageView(degree, bmp);
				img_post.setImageBitmap(bmp1);
				try {
					FileOutputStream fos = new FileOutputStream(
							descPictrueFileName);
					bmp1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				isEditPic = Preferences.getIsEditPic();
				// Only new items are added, and only while rootView has under 6 children: the
				// first two children are not image items, so at most four images fit.
				if (!isEditPic) {
					if (rootView.getChildCount() < 6) {
						rootView.addView(view);
					}
				}
			}
		}
	}

	/**
	 * The delete icon's tag is its item view; removing it from rootView after confirmation also
	 * drops the image from the next post.
	 */
	private View.OnClickListener onDelImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			showConfirm("示例商城", "确定要删除此图片吗？", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					View parent = (View) v.getTag();
					rootView.removeView(parent);
				}
			}, null);

		}
	};

	private void addClick() {
		isEditPic = Preferences.getIsEditPic();
		// The limit applies only when adding: in edit mode the pick replaces an item, so a full
		// list may still be changed.
		if (!isEditPic && rootView.getChildCount() > 5) {
			showToast("最多只能添加4张图片！");
		} else {
			CharSequence[] items = { "相册", "拍照", "取消" };
			Dialog dialog = new AlertDialog.Builder(this).setTitle("图片来源")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							if (item == 0) {
								if (isExistSDCard()) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_GET_CONTENT);
									intent.setType("image/*");
									startActivityForResult(intent,
											TAKE_IMAGE_FOR_GALLERY);
								} else {
									Toast.makeText(mContext, "您的SD卡不存在",
											Toast.LENGTH_LONG).show();
								}
							} else if (item == 1) {
								if (isExistSDCard()) {
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyyMMddHHmmss", Locale.CHINA);
									fileName = dateFormat
											.format(new Date(System.currentTimeMillis()))
											+ ".jpg";
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera save the full image to this
									// file rather than return it in the result.
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Environment
															.getExternalStorageDirectory(),
													fileName)));
									startActivityForResult(intent,
											TAKE_IMAGE_FOR_CAMERA);
								} else {
									Toast.makeText(mContext, "您的SD卡不存在",
											Toast.LENGTH_LONG).show();
								}
							} else {
								// The third item just closes the dialog.
								dialog.dismiss();
							}
						}
					}).create();
			dialog.show();
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.img_add).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_activity_back).setOnClickListener(this);

	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		GroupId = getIntent().getStringExtra("groupid");
		TopicId = getIntent().getStringExtra("topicid");

		netTool = new NetTools(this);
		iniNetRequestEvent();
		// A topic id that is present and not "0" means edit mode; postTopic repeats the same test
		// to choose the update or add method.
		if (TopicId != null && TopicId.length() > 0 && !TopicId.equals("0")) {
			((TextView) findViewById(R.id.txt_activity_title)).setText("编辑话题");
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=group.topic.get" + "&vid="
					+ app.getVID() + "&TopicId=" + TopicId;
			// The reply is handled by the REQUEST_FOR_CMD_GET branch of onSuccess.
			netTool.getFromUrl(REQUEST_FOR_CMD_GET, url, 1, mContext);
		} else {
			((TextView) findViewById(R.id.txt_activity_title)).setText("发布话题");
		}
		layoutInflater = LayoutInflater.from(this);
		rootView = (LinearLayout) findViewById(R.id.ly_root);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("网络超时");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				// The progress dialog is only shown for posts; when the parser returns false, no
				// toast is shown and the screen stays open.
				case REQUEST_FOR_CMD_POST:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (parser.parseGroupPostTopicResult(respondStr)) {
						GroupPostTopicActivity.this.setResult(RESULT_OK);
						showToast("发布成功");
						finish();
					}
					break;
				case REQUEST_FOR_CMD_GET:
					// Each image of the edited topic becomes an item tagged with its URL rather
					// than a cache path.
					TopicVo topicVo = parser.parseTopicDetailResult(respondStr);
					// 回显话题
					EditText et_content = (EditText) findViewById(R.id.et_content);
					et_content.setText(topicVo.getTopicContent());
					int size = topicVo.getTopicImgs().size();
					for (int i = 0; i < size; i++) {
						saveUrlPicture(((GroupTopicImgVo) topicVo.getTopicImgs().get(i)).getUrl(),
								((GroupTopicImgVo) topicVo.getTopicImgs().get(i)).getPicDesc());
					}
					break;
				}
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

	private void postTopic() {
		// Without a logged-in user the login screen opens instead of posting.
		if (app.getUser_2() != null) {
			EditText ed = (EditText) findViewById(R.id.et_content);
			String topicContent = ed.getText().toString();

			if (topicContent == null || topicContent.equals("")) {
				showToast("话题内容不能为空");
			} else {
				String accessToken = app.getUser_2().getAccessToken();
				String userName = app.getUser_2().getUserName();
				Map<String, String> params = new LinkedHashMap<String, String>();
				Map<String, File> files = new LinkedHashMap<String, File>();
				params.put("format", "xml");
				params.put("AppKey", app.getAppConfig().getRestfuAppKey());
				params.put("vid", app.getVID());
				params.put("Access_Token", accessToken);
				params.put("UserName", userName);
				params.put("groupId", GroupId);
				params.put("title", "");
				if (TopicId != null && TopicId.length() > 0 && !TopicId.equals("0")) {
					// 编辑话题
					params.put("method", "Group.topic.update");
					params.put("TopicId", TopicId);
				} else {
					// 添加话题
					params.put("method", "Group.topic.Add");
				}
				// Items are numbered by pos, which only advances for existing files, so names stay
				// contiguous: files A, missing B, C give "0.jpg"/ImgDesc0 and "1.jpg"/ImgDesc1.
				// Tags containing "http" are URLs of edited images, resolved to their cached
				// files.
				int count = rootView.getChildCount();
				int pos = 0;
				for (int i = 0; i < count; i++) {
					if (i > 1) {
						// 前两个子视图不是图片项
						View item = rootView.getChildAt(i);
						String file =  item.getTag().toString();
						File f;
						if (file.contains("http")) {
							f = CacheMgr.getFileFromCache(mContext, file);
						} else {
							f = new File(file);
						}
						if(f.exists() ) {
							files.put(pos + ".jpg", f);
							if (((EditText) item.findViewById(R.id.ed_desc)).getText().toString() == null
									|| ((EditText) item.findViewById(R.id.ed_desc)).getText()
											.toString().equals("")) {
								// One empty description stops the whole post before anything is
								// sent.
								showToast("话题图片描述不能为空");
								return;
							}
							params.put(
									"ImgDesc" + pos,
									((EditText) item.findViewById(R.id.ed_desc))
											.getText().toString());
							pos++;
						}
					}
				}
				params.put("Body", topicContent);
				netTool.postFile(REQUEST_FOR_CMD_POST,
						app.getAppConfig().getPostServer(), params, files);
				// Not cancelable by the user; onSuccess, onError and onTimeOut dismiss it.
				progressDialog = ProgressDialog
						.show(this, "Loading...", "正在处理...", true, false);

			}
		} else {
			Intent i = new Intent(GroupPostTopicActivity.this, LoginActivity.class);
			startActivity(i);
		}

	}

	/**
	 * Builds an item for an image already on the server, tagged with its URL. Tapping the image
	 * sets the edit flag, so a new pick replaces this item and its tag with a local cache path.
	 */
	private void saveUrlPicture(String url, String content) {
		View view = layoutInflater.inflate(R.layout.ly_group_post_topic_img_item,
				null);
		ImageView del_imgView = (ImageView) view.findViewById(R.id.img_del);
		final ImageView img_post = (ImageView) view.findViewById(R.id.img_post);
		EditText img_desc = (EditText) view.findViewById(R.id.ed_desc);
		img_desc.setText(content);
		img_post.setTag(view);
		img_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View parent = (View) v.getTag();
				Preferences.setIsEditPic(true);
				tempView = parent;
				EditText et_content = (EditText) parent
						.findViewById(R.id.ed_desc);
				tempEditTextContent = et_content.getText().toString();
				addClick();
			}
		});
		
		asynLoadImage(imageLoader, img_post, url, 0);
		view.setTag(url);
		del_imgView.setTag(view);
		del_imgView.setOnClickListener(onDelImageClickListener);
		rootView.addView(view);
	}

	public void asynLoadImage(AsyncImageLoader imageLoader,
			final ImageView imageView, String imageUrl, int drawId) {

		// A cached drawable is shown at once; otherwise the callback sets it once it loads, and
		// drawId 0 (as passed here) means no placeholder.
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageView != null && imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}

	}

	private boolean isExistSDCard() {
		// True only when external storage is mounted; both gallery and camera picks require it.
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

}
