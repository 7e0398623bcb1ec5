/*
 * Lets the user collect image file paths from the gallery or the camera and shows them one per
 * page in a ViewPager, with a button that deletes the current page. insertImage starts one of two
 * result requests, and onActivityResult turns the returned or pre-chosen Uri into a file path,
 * checks its extension and appends it to pics. The inner adapter reads pics directly, decoding a
 * downsampled bitmap per page and recycling it when the page is destroyed. Both pics and
 * takePhotoFileUri are saved in the instance state, so a camera result that arrives after the
 * activity is recreated still has its output Uri.
 */
package com.zs.bbg.activitys.subject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentPictureActivity extends BaseActivity {

	private List<String> pics;
	private ViewPager pictureShow_vpView;

	private ImageViewsAdapter adapter;

	private Uri takePhotoFileUri;

	public final static int TAKE_IMAGE_FOR_GALLERY = 0;
	public final static int TAKE_IMAGE_FOR_CAMERA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_picture);
		initViews();
		initData();
		// Restoring runs after initData because pics and the adapter must already exist before
		// saved paths are added.
		if (savedInstanceState != null) {
			takePhotoFileUri = savedInstanceState.getParcelable("takePhotoFileUri");
			ArrayList<String> savedPics = savedInstanceState.getStringArrayList("pics");
			if (savedPics != null) {
				pics.addAll(savedPics);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putParcelable("takePhotoFileUri", takePhotoFileUri);
		outState.putStringArrayList("pics", new ArrayList<String>(pics));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_append:
			insertImage();
			break;
		case R.id.img_delete:
			if(pics.size()>0){
				int pos = pictureShow_vpView.getCurrentItem();
				// The adapter's getItemPosition returns POSITION_NONE for the removed file, which
				// lets the pager drop that page on the notify below.
				pics.remove(pos);
				adapter.notifyDataSetChanged();
				// Moves to the previous page, e.g. deleting index 2 of three pages leaves index 1
				// shown.
				pictureShow_vpView.setCurrentItem(pos - 1);
			}
			break;
		default:
			break;			
		}
	}

	@Override
	protected void initViews() {

		pictureShow_vpView = (ViewPager) findViewById(R.id.vp_image_show);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.img_append).setOnClickListener(this);
		findViewById(R.id.img_delete).setOnClickListener(this);
	}

	@Override
	protected void initData() {

		pics = new ArrayList<String>();
		adapter = new ImageViewsAdapter();
		pictureShow_vpView.setAdapter(adapter);
	}

	private void insertImage() {

		// Item indexes 0, 1 and 2 select the gallery, camera and cancel branches below.
		final CharSequence[] items = { "相册", "拍照", "取消" };

		Dialog dialog = new AlertDialog.Builder(this).setTitle("图片来源")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 本地相册
						if (item == 0) {
							Intent localIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							localIntent.addCategory(Intent.CATEGORY_OPENABLE);
							localIntent.setType("image/*");

							startActivityForResult(localIntent,
									TAKE_IMAGE_FOR_GALLERY);
						}
						// 直接拍照
						else if (item == 1) {
							Intent localIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							File file_pic = new File(
									FileUtil.generateGalleryFileName(CommentPictureActivity.this));

							// A new name is generated until it names no existing file, so the
							// camera never writes over an image already on disk.
							while (file_pic.exists()) {
								file_pic = new File(
										FileUtil.generateGalleryFileName(CommentPictureActivity.this));
							}
							// Kept in a field because the camera writes to this Uri, and
							// onActivityResult reads the photo's path from it rather than from the
							// result intent.
							takePhotoFileUri = Uri.fromFile(file_pic);
							localIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									takePhotoFileUri);
							startActivityForResult(localIntent,
									TAKE_IMAGE_FOR_CAMERA);
						} else {
							dialog.dismiss();
						}
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		String picPath;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_IMAGE_FOR_GALLERY:
				// With no break, a gallery result falls through into the camera case so both share
				// the path resolution, and a null intent clears the Uri and returns early.
				if (data != null) {
					takePhotoFileUri = data.getData();
				} else {
					takePhotoFileUri = null;
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
			case TAKE_IMAGE_FOR_CAMERA:
				if (takePhotoFileUri != null) {
					String img_path;
					// Content Uris are resolved through the MediaStore DATA column, while other
					// Uris, such as the file Uri from the camera branch, use their path directly.
					if (takePhotoFileUri.toString().startsWith("content")) {
						String[] proj = { MediaStore.Images.Media.DATA };

						@SuppressWarnings("deprecation")
						Cursor actualimagecursor = managedQuery(
								takePhotoFileUri, proj, null, null, null);

						img_path = null;
						if (actualimagecursor != null) {
							int actual_image_column_index = actualimagecursor
									.getColumnIndex(MediaStore.Images.Media.DATA);

							if (actual_image_column_index >= 0
									&& actualimagecursor.moveToFirst()) {
								img_path = actualimagecursor
										.getString(actual_image_column_index);
							}
						}
					} else {
						img_path = takePhotoFileUri.getPath();
					}
					// A null path becomes an empty string, so it fails the extension test and
					// shows the toast, and the lowercase copy accepts names like PHOTO.JPG.
					String tmp = img_path == null ? "" : img_path.toLowerCase();
					if (tmp.endsWith(".jpg") || tmp.endsWith(".png")
							|| tmp.endsWith(".gif") || tmp.endsWith(".jpeg")) {
						picPath = img_path;

						// 复用原文件
						pics.add(picPath);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, "不是有效的图片文件", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			default:
				takePhotoFileUri = null;
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		// Every route that reaches here clears the pending Uri, including cancelled or failed
		// results.
		takePhotoFileUri = null;
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ImageViewsAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			// Reads the live list size, so each change to pics needs notifyDataSetChanged.
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View viewGroup, int position) {

			Log.v("test", "Create");
			String fileName = pics.get(position);
			ImageView view = new ImageView(mContext);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			try {
				// 读取图片原数据
				BitmapFactory.Options imageOptions = new BitmapFactory.Options();
				imageOptions.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this pass fills only the dimensions and allocates
				// no pixels.
				BitmapFactory.decodeFile(fileName, imageOptions);
				int width = imageOptions.outWidth;
				int height = imageOptions.outHeight;

				// 设置缩放大小
				if (width != 0 && height != 0) {
					// Averages the width-over-400 and height-over-600 ratios, e.g. 1200 by 1800
					// gives (3 + 3) / 2 = 3, and a 300 by 500 image gives 0, which the decoder
					// treats as no downsampling.
					imageOptions.inSampleSize = (width / 400 + height / 600) / 2;
				}

				// 加载图片
				imageOptions.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeFile(fileName, imageOptions);

				view.setImageBitmap(bmp);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.bmp = bmp;
				viewHolder.fileName = fileName;

				// The tag is set only when decoding succeeds, and getItemPosition treats an
				// untagged view as POSITION_NONE.
				view.setTag(viewHolder);
			} catch (Exception e) {
			}

			((ViewPager) viewGroup).addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup viewGroup, int position, Object object) {

			Log.v("test", "Destroy");
			ImageView view = (ImageView) (object);
			Bitmap bmp = ((ViewHolder) view.getTag()).bmp;

			// The view is removed before its bitmap is recycled, so the pager never draws a
			// recycled bitmap.
			viewGroup.removeView((View) object);

			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			System.gc();
			System.gc();
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public int getItemPosition(Object object) {

			// Maps a page view back to its current index by file name, with the first match
			// winning for duplicates, and returns POSITION_NONE once the file is gone, which makes
			// the pager destroy the page.
			if (((ImageView) object).getTag() != null) {
				ViewHolder v = (ViewHolder) ((ImageView) object).getTag();
				String tmp = v.fileName;
				for (int i = 0; i < getCount(); i++) {
					if (pics.get(i).equals(tmp)) {
						return i;
					}
				}
				return POSITION_NONE;
			}
			return POSITION_NONE;
		}

		/**
		 * Links a page view to its bitmap for recycling in destroyItem and to its file name for
		 * lookup in getItemPosition.
		 */
		private class ViewHolder {
			public Bitmap bmp;
			public String fileName;
		}
	}

}
