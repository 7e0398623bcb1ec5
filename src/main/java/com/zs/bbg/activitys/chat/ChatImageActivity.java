/*
 * Shows one chat image from the "image_url" intent extra. A value starting with "http" is loaded
 * asynchronously through AsyncImageLoader into the image view. Any other value is decoded as a
 * local file path.
 */
package com.zs.bbg.activitys.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.global.BaseActivity;

public class ChatImageActivity extends BaseActivity {

	private AsyncImageLoader imageLoader;
	private ImageView iv_chat_image;
	private RelativeLayout ly_chat_image;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatimage);
		initViews();
		initData();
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
	protected void initViews() {
		((TextView)findViewById(R.id.center_view)).setText("图片");
		findViewById(R.id.right_view).setVisibility(View.INVISIBLE);
		imageLoader = new AsyncImageLoader(mContext);
		iv_chat_image = (ImageView)findViewById(R.id.iv_chat_image);
		ly_chat_image = (RelativeLayout) findViewById(R.id.ly_chat_image);
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String image_url = getIntent().getStringExtra("image_url");
		setImageView(image_url);
	}

	private void setImageView(String image_url) {
		// "https" addresses also match this prefix and take the asynchronous path.
		if(image_url.startsWith("http")){
			asynLoadImage(imageLoader, ly_chat_image, iv_chat_image, image_url, R.drawable.default_avatar);
		}else{
			// decodeFile returns null when the file is missing or cannot be decoded, and
			// setImageBitmap(null) then leaves the view empty.
			Bitmap bitmap = BitmapFactory.decodeFile(image_url);
			iv_chat_image.setImageBitmap(bitmap);
		}
	}

}
