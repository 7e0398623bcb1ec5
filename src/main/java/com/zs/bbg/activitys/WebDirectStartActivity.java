/*
 * Runs a splash screen that on first launch shows a four-page swipe guide with clickable dots, and
 * otherwise moves on to the main or login screen. Delayed Handler messages drive the startup: a
 * page-load trace, a version request plus a launch-image request, and a version check that either
 * shows an update dialog or calls goHome. NetTools responses come back through onRequestResult and
 * are stored in the "shareUtile" preferences, which the version check and the next launch read
 * back. A location callback geocodes the coordinates on a background thread into the shared
 * locationInfo field.
 */
package com.zs.bbg.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.DispatchLocationManager;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.ImageDownloader;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.ToolsUtility;
import com.zs.bbg.utils.UpdateManager;
import com.zs.bbg.vo.LocationInfo;
import com.zs.bbg.vo.NewContent;
import com.zs.bbg.vo.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDirectStartActivity extends BaseActivity implements DispatchLocationManager.LocationCallBack{
	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;

	private SharedPreferences sharefile;
	private UpdateManager update;

	/**
	 * These codes serve both as Handler message types and as NetTools request codes, so the same
	 * number leads into handleMessage and onSuccess. The two switches give it different meanings:
	 * in handleMessage, REQUEST_LOCATION_SEND_CODE only records a page trace.
	 */
	private final int REQUEST_VESION_CODE = 10;
	private final int REQUEST_DEVICE_CODE = 20;
	private final int REQUEST_NEWCONTENT_CODE = 30;
	private final int REQUEST_LOCATION_SEND_CODE = 40;

	/**
	 * Epoch milliseconds. It is loaded in onCreate and sent as LastUpdateTime by getNewContent.
	 */
	private long last_GetNewContentTime = 0;

	private ImageDownloader imageDownLoader;

	private ImageView mImgEnterView;

	private ImageView mSplash_imgView;

	public final static String WELCOME_FILENAME = "init_login.jpg";
	/**
	 * The downloaded launch image is written to init_login.png in this folder, and the same file
	 * is read into the splash view in initViews.
	 */
	public final static String WELCOME_PATH = "/data/data/com.zs.bbg/img/";
	
	/** 引导图片资源 **/
	private static final  int[] pics = { R.drawable.first_1,
			R.drawable.first_2 ,R.drawable.first_3 , R.drawable.first_4
			};

	/** 底部小点图片 **/
	private ImageView[] dots;

	/** 记录当前选中位置 **/
	private int currentIndex;
	/** 定位对象类 **/
	private LocationInfo locationInfo = new LocationInfo();
	/**
	 * Geocoding results written from the background thread in onCurrentLocation; empty strings
	 * mean there is no fix or the lookup failed.
	 */
	private String zAddress;
	private String zLat;
	private String zLong;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	private GestureDetector gestureDetector;

	/**
	 * Set when the pager enters the settling state (2) and cleared at idle (0), so the guide can
	 * tell a finished page change from a drag that never settled.
	 */
	private boolean isLast = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		imageDownLoader = new ImageDownloader();
		sharefile = this.getSharedPreferences("shareUtile", MODE_PRIVATE);
		last_GetNewContentTime = sharefile.getLong("NewContentTime", 0);
		// On the very first run nothing is stored, so the current time is used and then persisted
		// by getNewContent.
		if (last_GetNewContentTime == 0) {
			last_GetNewContentTime = System.currentTimeMillis();
		}

		initViews();
		initData();
		// The version message fires at 200 ms, which is before the version request goes out at 500
		// ms from initData. That check therefore reads flags stored by an earlier run's response,
		// and the page trace is recorded at 1000 ms.
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_LOCATION_SEND_CODE), 1000);
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_VESION_CODE), 200);
	}

	private String time2Str(long time) {
		// Formats in the device's default time zone; the result is put into the new-content URL as
		// it is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		return simpleDateFormat.format(time);
	}

	@Override
	protected void initViews() {
		mSplash_imgView = (ImageView) findViewById(R.id.splash_imgView);
		ToolsUtility.iniImg(getApplicationContext());
		String fileName = WELCOME_PATH + "init_login.png";
		// Shows the launch image downloaded on an earlier run, if one exists; createFromPath is
		// handed the fixed path whether or not the file exists.
		mSplash_imgView.setBackgroundDrawable(Drawable.createFromPath(fileName));

		views = new ArrayList<View>();

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		// One full-screen image page per entry in pics, so the page count, the dot count and the
		// index bounds all follow pics.length.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);

		// 绑定回调
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// 设置底部小点选中状态
				setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

				Log.v("test","A:" + vp.getCurrentItem());

				Log.v("test", "B:" + state);

				int pos = vp.getCurrentItem();
				// The guide is hidden only on reaching idle without settling since the last idle
				// while on index 3, the last of the four pages. For example, landing on page 3
				// goes settling then idle and only clears the flag; a later drag on page 3 that
				// ends idle without settling hides the pager and dots.
				if(state == 2){
					isLast=true;
				}else if(state == 0){
					// 停在最后一页且未再滑动时隐藏引导页
					if(!isLast && pos == 3){

						vp.setVisibility(View.INVISIBLE);
						findViewById(R.id.ll).setVisibility(View.INVISIBLE);
					}
					isLast=false;
				}
			}
		});
		initDots();
	}

	private void setCurView(int position) {
		// Ignores out-of-range positions; with four pics only 0 to 3 change the page.
		if (position < 0 || position >= pics.length) {
			return;
		}

		vp.setCurrentItem(position);
	}

	/**
	 * 每个小点的单击事件
	 * 
	 */
	private View.OnClickListener dotClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The tag was set to the dot's index in initDots, so the cast always receives an
			// Integer for these dots.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	};

	/**
	 * 设置当前页面对应的小点选中状态
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// A disabled dot marks the selected page. For example, moving from 0 to 2 disables
		// dots[2], re-enables dots[0] and sets currentIndex to 2; a repeat of the current index
		// does nothing.
		if (positon < 0 || positon > pics.length - 1
				|| currentIndex == positon) {
			return;
		}

		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	private void initDots() {
		/**
		 * 初始化viewpage的切换小点
		 */

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[pics.length];

		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			// Requires the ll layout to hold at least pics.length ImageView children in page
			// order; a missing child would leave a null in dots.
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(dotClick);// 设置监听
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	private void goHome() {
		// A non-null getUser_2 opens MainActivity, otherwise LoginActivity. Both get
		// global_login=true and this activity finishes.
		if (app.getUser_2() != null) {
			Intent intent = new Intent(WebDirectStartActivity.this,
					MainActivity.class);
			intent.putExtra("global_login", true);
			startActivity(intent);
			WebDirectStartActivity.this.finish();
		} else {
			Intent intent = new Intent(WebDirectStartActivity.this,
					LoginActivity.class);
			intent.putExtra("global_login", true);
			startActivity(intent);
			WebDirectStartActivity.this.finish();
		}

		// Drops a pending version message so handleMessage cannot call goHome a second time after
		// the user has already flung ahead.
		handler.removeMessages(REQUEST_VESION_CODE);
	}

	@Override
	protected void initData() {
		// Only onFling acts; every other callback returns false or does nothing, so this detector
		// reacts to flings alone.
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {

			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				boolean result = false;
				// Needs a leftward move of more than 120 px at over 200 px/s. For example, a fling
				// from x=400 to x=250 at 300 px/s gives 150 > 120 and calls goHome; a rightward
				// fling gives a negative difference and is ignored.
				if ((e1.getX() - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
					goHome();

					result = true;
				}
				return result;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

		app.mainOpened = false;

		// The guide is shown only once: the flag is cleared right away. While the pager is visible
		// the version message leaves without navigating.
		if (Preferences.getFirstRun()) {
			vp.setVisibility(View.VISIBLE);
			findViewById(R.id.ll).setVisibility(View.VISIBLE);

			Preferences.setFirstRun(false);
		}

		netTool = new NetTools(this);
		iniNetRequestEvent();

		// The version and new-content requests go out together at 500 ms.
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_DEVICE_CODE),
				500);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onError(int requestcode, int code, String errStr) {
				Log.v("info", "start page: net request err:" + errStr);
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				// Each response is parsed by request code; errors and timeouts are only logged.
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_LOCATION_SEND_CODE:
					locationInfo = parser.parseLocationInfo(respondStr);
					// The parser result replaces the shared locationInfo even when it is null;
					// onCurrentLocation re-creates it in that case.
					if (locationInfo != null && locationInfo.getResult() != null) {
						Log.e("location_result", locationInfo.getResult());
					}
					break;

				case REQUEST_VESION_CODE:

					VersionInfo version = parser.parseVersionInfo(respondStr);

					if (version != null) {
						// Each value is committed on its own. Both flags are reset before one of
						// them is raised, so a response that asks for no update clears flags left
						// by an earlier run.
						sharefile.edit()
								.putString("apkurl", version.getURL())
								.commit();
						sharefile.edit()
								.putString("number", version.getNumber())
								.commit();
						sharefile.edit().putString("note", version.getNote())
								.commit();

						sharefile.edit().putBoolean("mustUpdate", false)
								.commit();

						sharefile.edit().putBoolean("canUpdate", false)
								.commit();

						// mustUpdate takes precedence: canUpdate is considered only when the
						// forced flag is not "true".
						if (version.getMustUpdate().equalsIgnoreCase("true")) {
							sharefile.edit().putBoolean("mustUpdate", true)
									.commit();
						} else if (version.getVersionNeedUpgrade()
								.equalsIgnoreCase("true")) {
							sharefile.edit().putBoolean("canUpdate", true)
									.commit();
						}
					}
					break;
				case REQUEST_NEWCONTENT_CODE:
					NewContent newContent = parser
							.parseNewContentInfo(respondStr);

					// A download happens only for a non-empty URL that differs, ignoring case,
					// from the one stored last time.
					if (newContent != null
							&& newContent.getAppLaunchScreen() != null
							&& newContent.getAppLaunchScreen().length() > 0) {
						if (!newContent.getAppLaunchScreen().equalsIgnoreCase(
								sharefile.getString("StartImgUrl", ""))) {
							// The URL is stored as soon as the thread starts, not when the write
							// completes, so a later run with the same URL skips the download
							// whatever its outcome.
							downStartImgThread(newContent.getAppLaunchScreen());
							sharefile.edit().putString("StartImgUrl",
									newContent.getAppLaunchScreen()).commit();
						}
					}
					break;

					default:break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				Log.v("info", "start page: net request timeout:" + requestcode);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void downStartImgThread(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; a null bitmap writes nothing.
				Bitmap bitmap = imageDownLoader.downloadBitmap(url);
				if (bitmap != null) {
					String fileName = WELCOME_PATH + "init_login.png";
					File f = new File(fileName);
					try {
						// Saved as JPEG at quality 100 under the .png name. Any exception is
						// dropped, so the splash view simply keeps whatever file exists.
						FileOutputStream fOut = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
						bitmap.recycle();
					} catch (Exception e) {

					}
				}
			}
		}).start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself go to the fling detector, which offers a way past
		// the splash once the guide is hidden.
		return gestureDetector.onTouchEvent(event);
	}

	private void getVessionInfo() {
		// The interface address comes first and the fixed query parameters are added after it, so
		// it must already contain a query.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml&method=app.version.get&Device=android"
				+ "&OS=android&CurrentVersion="
				+ app.getAppConfig().getAppVersion() + "&vid=" + app.getVID();

		netTool.getFromUrl(REQUEST_VESION_CODE, url, 0, getApplicationContext());
	}

	private void getNewContent() {
		// Sends the stored or first-run time as LastUpdateTime and the screen_pixels value as res.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml&method=app.newContent.get&Device=android"
				+ "&OS=android&LastUpdateTime="
				+ time2Str(last_GetNewContentTime) + "&res=" + screen_pixels
				+ "&vid=" + app.getVID();

		netTool.getFromUrl(REQUEST_NEWCONTENT_CODE, url, 0, getApplicationContext());

		// Writes back the same timestamp it just sent. Because last_GetNewContentTime is set only
		// in onCreate, the stored value stays at the time saved on the first run.
		sharefile.edit()
				.putLong("NewContentTime", last_GetNewContentTime)
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the version message is removed; the device and trace messages can still run after
		// destruction if they are pending.
		handler.removeMessages(REQUEST_VESION_CODE);
	}

	private boolean showUpdateVessionDialog() {
		boolean reslut = false;
		// Returns true when an update flow has started, so the caller skips goHome; the update
		// callbacks then decide whether to navigate.
		if (sharefile.getBoolean("mustUpdate", false)) {
			doUpdateVersion(true);
			reslut = true;
		} else {
			if (sharefile.getBoolean("canUpdate", false)) {
				doUpdateVersion(false);
				reslut = true;
			}
		}
		return reslut;
	}

	private void doUpdateVersion(boolean isMust) {
		// The update callbacks end the run: cancel or terminate exits the app, "later" goes home,
		// and a network error does nothing.
		update = new UpdateManager(this);
		update.setOnUpdateResult(new UpdateManager.OnUpdateResult() {

			@Override
			public void onUpdateCancel() {
				app.exitPro();
			}

			@Override
			public void onTeminate() {
				app.exitPro();
			}

			@Override
			public void onNetworkError() {

			}

			@Override
			public void onLateUpdate() {
				goHome();
			}

			@Override
			public void onDownSuccess() {
				// Clears both flags after a successful download, so the next launch does not
				// prompt again until a new version response raises them.
				sharefile.edit().putBoolean("mustUpdate", false)
						.commit();
				sharefile.edit().putBoolean("canUpdate", false)
						.commit();
			}
		});
		// The URL, title number and note come from the preferences written by the version
		// response; each falls back to "" if none is stored.
		update.setApkUrl(sharefile
				.getString("apkurl", ""));
		update.setTitleMsg("有可用新版本"
				+ sharefile
				.getString("number", ""));
		update.setUpdateMsg(sharefile
				.getString("note", ""));

		// A forced update and an optional one are configured through different setters; only one
		// is ever set per call.
		if (isMust) {
			update.setNeedFocusUpdate(true);
		} else {
			update.setCanUpdate(true);
		}
		update.checkUpdate();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// No ids are handled, so every click falls to the default case.
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 接收定位的消息
	 */
	@Override
	public void onCurrentLocation(Location location) {
		// A null location clears the coordinates and address strings and skips the lookup.
		if (location != null) {
			//取得经纬度
			float lat = (float) location.getLatitude();
			// Narrowing to float keeps about seven significant digits, which is what gets stored
			// in Preferences and sent in the geocode query.
			float lng = (float) location.getLongitude();
			if (locationInfo == null) {
				locationInfo = new LocationInfo();
			}
			locationInfo.setLatitude(lat);
			locationInfo.setLongitude(lng);

			zLat = String.valueOf(lat);
			zLong = String.valueOf(lng);

			Preferences.setLocationLat(zLat);
			Preferences.setLocationLong(zLong);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// The reverse-geocoding request asks for Chinese results; the HTTP call runs
					// on this thread so the main thread is not blocked.
					try {
						//请求Google获取地址
						HttpGet httpRequest = new HttpGet(
								"http://maps.google.com/maps/api/geocode/json?latlng="
								+ zLat
								+ ","
								+ zLong
								+ "&language=zh-CN"
								+ "&sensor=true");
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// Only a 200 response is parsed; any other status, or an I/O or
							// protocol error, leaves zAddress empty and locationInfo unchanged.
							zAddress = EntityUtils.toString(httpResponse
									.getEntity());
							//把地址JSON数据转换为对象
							locationInfo = parseAddress(zAddress);
						} else {
							zAddress = "";
						}
					} catch (ClientProtocolException e) {
						zAddress = "";
						e.printStackTrace();
					} catch (IOException e) {
						zAddress = "";
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			zLat = "";
			zLong = "";
			zAddress = "";

		}

	}
	
	/**
	 * 引导页图片适配器
	 * 
	 * 
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		public List<View> mListViews;

		/**
		 * Keeps the caller's list itself, so the page count always matches that list's size.
		 */
		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {

			return mListViews.size();
		}

		/**
		 * Adds the pre-built view at index 0 and returns the view itself as the page key, which is
		 * why isViewFromObject can compare references.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);

			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Matches by identity, because instantiateItem returned the page view itself.
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {

			// No pager state is saved, so after a restore the guide starts again from the
			// adapter's defaults.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 处理版本检查、内容请求和页面统计的延时消息
	 */
	Handler handler = new Handler() {
		// The handler is created with the activity on the main thread, so these cases run on the
		// UI thread and can touch views.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_VESION_CODE:

				// While the guide is visible this message does nothing and is not posted again;
				// leaving then depends on the fling gesture.
				if (vp.getVisibility() == View.VISIBLE) {
					break;
				}
				if (!showUpdateVessionDialog()) {
					goHome();
				}

				break;
			case REQUEST_DEVICE_CODE:
				// Both requests share netTool and come back separately through onSuccess by
				// request code.
				getVessionInfo();
				getNewContent();

				break;
			case REQUEST_LOCATION_SEND_CODE:
				// Despite the location-send name, this case only records a PageLoad trace for
				// "App:Home".
				UserTrace.Record(WebDirectStartActivity.this, UserTrace.EventType.PageLoad, "App:Home", app.getVID());
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 得到地址的JSON解析
	 */
	private LocationInfo parseAddress(String strResult) {
		// Only the first result is used, and each component is classified by the first entry in
		// its types array. An empty results array throws inside the try and leaves locationInfo as
		// it was.
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			if (jsonObject.has("results")) {
				JSONArray jsonArray = new JSONArray(jsonObject.get("results").toString());
				jsonObject = (JSONObject) jsonArray.get(0);
				if (jsonObject.has("address_components")) {
					JSONArray jsonArray_address_components = new JSONArray(jsonObject.get("address_components").toString());
					for (int i = 0; i < jsonArray_address_components.length(); i++) {
						jsonObject = (JSONObject) jsonArray_address_components.get(i);
						if (jsonObject.has("types") && jsonObject.has("long_name")) {
							// For example, a component with types ["locality","political"] and
							// long_name "X" sets the city to "X" and saves it in Preferences.
							// Province is saved the same way; the other fields are kept only in
							// locationInfo.
							String type = (String) new JSONArray(
									jsonObject.get("types").toString()).get(0);
							String longName = jsonObject.get("long_name").toString();
							if ("country".equalsIgnoreCase(type.trim())) { // 国家
								locationInfo.setCountry(longName);
							} else if ("administrative_area_level_1".equalsIgnoreCase(type.trim())) {// 省份
								locationInfo.setProvince(longName);
								Preferences.setLocationProvince(longName);
							} else if ("locality".equalsIgnoreCase(type.trim())) { // 城市
								locationInfo.setCity(longName);
								Preferences.setLocationCity(longName);
							} else if ("sublocality".equalsIgnoreCase(type.trim())) { // 地区
								locationInfo.setDistrict(longName);
							} else if ("route".equalsIgnoreCase(type.trim())) { // 小区
								locationInfo.setRoute(longName);
							} else if ("street_number".equalsIgnoreCase(type.trim())) { // 门牌号
								locationInfo.setStreet_number(longName);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns the same shared object it changed, so assigning the result in onCurrentLocation
		// keeps the field pointing at it.
		return locationInfo;
	}
}
