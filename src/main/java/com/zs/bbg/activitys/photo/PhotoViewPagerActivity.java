/*
 * Shows a set of images as swipeable, zoomable pages, starting at the index passed in the
 * launching intent, with a "current/total" counter in a top bar. initViews reads the intent
 * extras, builds the pager in code and attaches the adapter, which creates one PhotoView per page
 * and starts an asynchronous image load for it. The top bar is hidden through the handler's
 * message 1, which is posted with a 3000 ms delay at start-up and after each finger lift. A touch
 * down cancels that message and shows the bar again, and onDestroy removes any pending message.
 */
package com.zs.bbg.activitys.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.global.BaseActivity;

public class PhotoViewPagerActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Image locations from the intent extra imagePath. The field is static, so every instance of
	 * this activity shares one array, which initViews replaces each time it runs. The adapter
	 * count and the counter text both read its length, so the extra must be present.
	 */
	private static String[] imagePath=null;
	private ViewPager mViewPager;
	/**
	 * Zero-based index of the first page shown; it is 0 when the intent has no pagePosition extra.
	 */
	private int pagePosition;
	private RelativeLayout ry_viewpager_top;
	private TextView tv_pagerSize;
	private AsyncImageLoader imageLoader;
	private RelativeLayout relativeLayout;
	private static String userName;
	private static String productId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoviewpager);
		initViews();
		initData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Only message 1 is handled, and it hides the top bar. Because touch down removes message 1
	 * and finger lift posts it again, the bar disappears three seconds after the last lift.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ry_viewpager_top.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Runs before any child view gets the touch, so every tap or swipe shows the bar. The event is
	 * still passed on to the normal dispatch, so paging and zooming keep working.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) { 
	    case MotionEvent.ACTION_DOWN:
	    	handler.removeMessages(1);
	    	ry_viewpager_top.setVisibility(View.VISIBLE);
	    	break;
	    case MotionEvent.ACTION_UP:
	    	handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
	    	break;
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Drops any pending hide so that the handler does not touch the bar after the activity is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		handler.removeMessages(1);
		super.onDestroy();
	}
	@Override
	protected void initViews() {
		imagePath = getIntent().getStringArrayExtra("imagePath");
		pagePosition = getIntent().getIntExtra("pagePosition", 0);
		ry_viewpager_top = (RelativeLayout) findViewById(R.id.ry_viewpager_top);
		relativeLayout = (RelativeLayout) findViewById(R.id.ry_viewpage);
		tv_pagerSize = (TextView) findViewById(R.id.tv_pager_size);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The pager is created in code and added to the container instead of being inflated from
		// the layout.
		mViewPager = new HackyViewPager(this);
		relativeLayout.addView(mViewPager);
		imageLoader = new AsyncImageLoader(this);
		// The adapter must be set before setCurrentItem, because ViewPager ignores a current item
		// request while it has no adapter.
		mViewPager.setAdapter(new SamplePagerAdapter());
		mViewPager.setCurrentItem(pagePosition);
		// The counter is one-based: with pagePosition 2 and five paths it shows "3/5".
		tv_pagerSize.setText(new StringBuilder().append(pagePosition + 1).append("/").append(imagePath.length).toString());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tv_pagerSize.setText(new StringBuilder().append(position + 1).append("/").append(imagePath.length).toString());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
		// Schedules the first auto-hide, so the bar disappears 3000 ms after launch unless a touch
		// comes first.
		handler.sendMessageDelayed(handler.obtainMessage(1), 3000);
	}
	
	/**
	 * Builds pages on demand. The PhotoView itself is the page key, and isViewFromObject matches
	 * it by identity.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imagePath.length;
		}
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Starts the asynchronous load with default_picture as the fallback drawable. The view
			// is added to the container before the image may have arrived.
			asynLoadImage(imageLoader, relativeLayout, photoView, imagePath[position], R.drawable.default_picture);
			container.addView(photoView,  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page the pager drops; if that page scrolls back into range,
			// instantiateItem builds it and loads the image again.
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	@Override
	protected void initData() {}
}
