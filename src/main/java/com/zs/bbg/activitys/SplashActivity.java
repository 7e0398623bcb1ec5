/*
 * Runs the launch screen: it shows a saved start image, shows a four-page guide pager only when
 * the stored app version differs from the running one, and starts location lookup. Timed messages
 * on one Handler drive the start-up work. At 200 ms the update flags saved in the "shareUtile"
 * preferences may open an update dialog and allow the exit gesture. At 500 ms the version,
 * new-content and device requests go out through NetTools, and at 1000 ms a page-load trace is
 * recorded. Replies come back through one OnRequestResult keyed by the same request codes and are
 * saved to preferences, and a leftward fling routes on to the store picker, the store screen or
 * login.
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
import com.zs.bbg.common.LocationTool;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.ToolsUtility;
import com.zs.bbg.utils.UpdateManager;
import com.zs.bbg.vo.ImMsgVo;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the LocationTool callbacks set up in initData, raw Location fixes also arrive through
 * onCurrentLocation.
 */
public class SplashActivity extends BaseActivity implements
		DispatchLocationManager.LocationCallBack {
	
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private UpdateManager update;
	private LocationTool locationTool;
	
	/**
	 * Each code serves twice: as a Handler message what in handler and as the request code
	 * NetTools hands back to onSuccess, so both switches rely on the same values.
	 */
	private final int REQUEST_VESION_CODE = 10;
	private final int REQUEST_DEVICE_CODE = 20;
	private final int REQUEST_NEWCONTENT_CODE = 30;
	private final int REQUEST_LOCATION_SEND_CODE = 40;
	
	/**
	 * Time kept under NewContentTime; the first launch seeds it with the current time and
	 * getNewContent writes it back unchanged, so later launches keep that first value.
	 */
	private long last_GetNewContentTime = 0;
	
	/**
	 * Shared location record, filled by onCurrentLocation, by the geocoding thread through
	 * parseAddress, and replaced by the parsed reply in onSuccess.
	 */
	private LocationInfo locationInfo = new LocationInfo();
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown disabled; initDots starts it at 0.
	 */
	private int currentIndex;
	/**
	 * Set when the pager starts settling toward a page, so the following idle state can tell a
	 * real page change from a drag that went nowhere.
	 */
	private boolean isLast = false;
	
	private ImageView mSplash_imgView,mImgEnterView;
	/**
	 * Becomes true once the version message has run; until then onFling ignores swipes.
	 */
	private boolean ischecked = false;
	/**
	 * True on the first launch of a new app version; passed to the next screen as the isFirst
	 * extra.
	 */
	private boolean isFirst = false;
	
	 /** X方向滑动速度小于此值不执行滑动动作 */
    private static final float SHIFT_THRESHOLD = 200F;
    /** X滑动阀值， 超过此值执行滑动 */
    private static final float X_THRESHOLD = 120F;
    
    private GestureDetector gestureDetector;
	
	/**
	 * Directory of the start image; initViews reads and downStartImgThread writes init_login.png
	 * here.
	 */
	public static final String WELCOME_PATH = "/data/data/com.zs.bbg/img/";
	public static final String WELCOME_FILENAME = "init_login.jpg";
	/**
	 * Holds the update flags, apk url, version number and note, the last start image url and
	 * NewContentTime across launches.
	 */
	private SharedPreferences sharefile;
	private ImageDownloader imageDownLoader;
	
	
	/**
	 * Written both by onCurrentLocation and by its geocoding thread.
	 */
	private String zAddress,zLat,zLong;
	
	//引导图的图集
	private static final int[] pics = {R.drawable.first_1, R.drawable.first_2,R.drawable.first_3, R.drawable.first_4};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏   
		setContentView(R.layout.activity_splash);
		
		imageDownLoader = new ImageDownloader();
		
		sharefile = getSharedPreferences("shareUtile", MODE_PRIVATE);
		last_GetNewContentTime = sharefile.getLong("NewContentTime", 0);
		// A stored 0 means no value yet, so the current time is used instead.
		if (last_GetNewContentTime == 0){
			last_GetNewContentTime = System.currentTimeMillis();
		}
		
		// initViews has to run first because initData makes the pager visible and needs vp already
		// set.
		initViews();
		initData();
		// The delays fix the order: version message at 200 ms, the request message queued by
		// initData at 500 ms, then this trace message at 1000 ms.
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_LOCATION_SEND_CODE), 1000);
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_VESION_CODE), 200);
	}
	
	
	/**
	 * Formats epoch milliseconds as a 24-hour year-month-day hour:minute:second string; a new
	 * formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
	 */
	private String time2Str(long time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(time);
	}

	/**
	 * 初始化实体对象处理，例如findViewById等
	 */
	@Override
	protected void initViews() {
		mSplash_imgView = (ImageView) findViewById(R.id.splash_imgView);
		ToolsUtility.iniImg(getApplicationContext());
		// Shows the image that downStartImgThread saved on an earlier launch.
		String borPath = WELCOME_PATH+"init_login.png";
		
		mSplash_imgView.setBackgroundDrawable(Drawable.createFromPath(borPath));
		
		views = new ArrayList<View>();
		// -1 is MATCH_PARENT in both directions, so each guide image fills the pager.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(-1,
				-1);
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			// Tapping any guide page hides the pager at once.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vp.setVisibility(View.INVISIBLE);
				}
			});
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("test", "A:" + vp.getCurrentItem());
				Log.v("test", "B:" + state);
				int pos = vp.getCurrentItem();
				// State 2 is settling and 0 is idle. Example: on the last page (index 3) a
				// leftward drag has nowhere to go, so the pager returns to idle without settling,
				// isLast stays false and the pager and dots are hidden; arriving at page 3 from
				// page 2 settles first, so nothing is hidden.
				if (state == 2) {
					isLast = true;
				} else if (state == 0) {
					if (isLast == false && pos == 3) {
						vp.setVisibility(View.INVISIBLE);
						findViewById(R.id.ll).setVisibility(View.INVISIBLE);
					}
					isLast = false;
				}

			}
		});
		initDots();
	}

	/**
	 * 设置当前view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Ignores positions outside the four guide pages.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	/**
	 * 设置当前指示点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Skips out-of-range positions and the dot that is already current, which lines below
		// would otherwise leave enabled.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		// The disabled dot marks the current page; the previous one is enabled again.
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	private View.OnClickListener dotClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the dot index set in initDots.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	};

	/**
	 * 设置底部小点的图片
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[pics.length];

		for (int i = 0; i < pics.length; i++) {
			// Expects the ll layout to hold one ImageView child per guide page, in page order.
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(dotClick);
			dots[i].setTag(i);
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Picks the next screen: on first run with no saved store ids the single-store picker,
	 * otherwise the store screen when app.getUser_2() is set, else login; every branch finishes
	 * this activity.
	 */
	private void goHome() {
		if(Preferences.getFirstRun() && (Preferences.getStoreIds()== null || "".equals(Preferences.getStoreIds()))){
			Intent intent = new Intent(mContext, SingleStoresActivity.class);
			intent.putExtra("isFrom", "fromSplash");
			startActivity(intent);
			finish();
		}else{
			if(app.getUser_2() != null){
				Intent intent = new Intent(this, StoresActivity.class);
				intent.putExtra("isFirst", isFirst);
				intent.putExtra("isFrom", "fromSplash");
				intent.putExtra("global_login", true);
				startActivity(intent);
				finish();
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("isFirst", isFirst);
				intent.putExtra("global_login", true);
				startActivity(intent);
				finish();
			}
		}
		// Marks the first run as over once navigation has started.
		Preferences.setFirstRun(false);
		//hander移除
		handler.removeMessages(10);
	}

	@Override
	protected void initData() {
		//初始化定位
		locationTool = new LocationTool(getApplicationContext());
		// Both callbacks stop location updates, so each startLocation call in onResume ends after
		// one fix or one failure.
		locationTool.setOnLocation(new LocationTool.OnLocation() {
			
			@Override
			public void onLocationSuccess(LocationTool.LocationInfo location) {
				Preferences.setLocationDistrict(location.getDistrict());
				Preferences.setLocationCity(location.getCity());
				Preferences.setLocationLat(location.getLatitude());
				Preferences.setLocationLong(location.getLongitude());
				Preferences.setLocationProvince(location.getProvince());
				
				locationTool.stopLocation();
			}
			
			@Override
			public void onLocationFaild(String errcode) {
				locationTool.stopLocation();
			}
		});
		
		
		// Only onFling acts; the other callbacks return false or do nothing.
		gestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {
					/**
					 * 按压，手触摸到屏幕 短时间没有移动调用
					 */
					@Override
					public void onShowPress(MotionEvent e) {
					}

					/**
					 * 轻击屏幕抬手后调用
					 */
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					/**
					 * 触摸屏幕滑动时调用
					 */
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					/**
					 * 长按调用
					 */
					@Override
					public void onLongPress(MotionEvent e) {
					}

					/**
					 * 手指按在触摸屏上后，快速滑动并松开调用
					 */
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Needs a leftward move of more than 120 px, a speed above 200 px/s and
						// the version check done. Example: down at x=400 and up at x=250 gives 150
						// > 120, so with velocityX of -600 the app leaves the splash.
						if (e1.getX() - e2.getX() > X_THRESHOLD
								&& Math.abs(velocityX) > SHIFT_THRESHOLD
								&& ischecked) {
							goHome();
							return true;
						}
						return false;
					}

					/**
					 * 手指按下屏幕时调用
					 */
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
		
		app.mainOpened = false;

		String currentVersionId = app.getAppConfig().getAppVersion();
		// A stored version that differs from the running one, or none at all since equals(null) is
		// false, marks the first launch of this version.
		if (!currentVersionId.equals(Preferences.getVersionId())) {
			isFirst = true;
			Preferences.setVersionId(currentVersionId);
			// 发送第一条消息
			ImMsgVo imMsgVo = new ImMsgVo();
			imMsgVo.setFrom("系统");
			imMsgVo.setTo("@");
			imMsgVo.setLastUpdateTime(time2Str(System.currentTimeMillis()));
			imMsgVo.setMsg("亲爱的用户，您好，欢迎您成为星河商城移动电商APP的使用用户。在这里，您可以看大牌，在线轻松购物；可以找圈子，参与热门话题讨论；找好友，交友神侃海聊；更可以查积分、超值礼品和基金兑换，尊享会员VIP体验。赶快使用吧！");
			imMsgVo.setOwner("@");
			imMsgVo.setStatus("Sended");
			// Seeds the chat store with a welcome message from the system sender, once per new
			// version.
			app.chatDataBase.insertMsgData(imMsgVo);
			
			// The guide pages are made visible here, for a new version only.
			vp.setVisibility(View.VISIBLE);
		}
		
		
		netTool = new NetTools(this);
		// The listener is registered before the 500 ms message fires the requests.
		iniNetRequestEvent();
		handler.sendMessageDelayed(handler.obtainMessage(REQUEST_DEVICE_CODE), 500);
	}
	
	private void iniNetRequestEvent(){
		onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onTimeOut(int requestcode) {
				Log.v("info", "start page: net request timeout:"+requestcode);
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				
				HWDSAXParser parser = new HWDSAXParser();
				
				switch(requestcode){
				case REQUEST_VESION_CODE:
					VersionInfo version = parser.parseVersionInfo(respondStr);
					if(version != null){
						// Saves the reply for the version message of a later launch; both flags
						// are reset first, then at most one is set, with mustUpdate taking
						// priority over canUpdate.
						sharefile.edit().putString("apkurl",version.getURL()).commit();
						sharefile.edit().putString("number",version.getNumber()).commit();
						sharefile.edit().putString("note",version.getNote()).commit();
						sharefile.edit().putBoolean("mustUpdate", false).commit();
						sharefile.edit().putBoolean("canUpdate", false).commit();
						
						if(version.getMustUpdate().equalsIgnoreCase("true")){
							sharefile.edit().putBoolean("mustUpdate", true).commit();
						}else{
							if(version.getHasNewVersion().equalsIgnoreCase("true")){
								sharefile.edit().putBoolean("canUpdate", true).commit();
							}
						}
					}
					break;
				case REQUEST_NEWCONTENT_CODE:
					NewContent newContent = parser.parseNewContentInfo(respondStr);
					if (newContent != null){
						// A missing topic count is stored as "0".
						if (newContent.getIsNewGroupTopic() != null){
							Preferences.setGroupNewTopicNum(newContent.getIsNewGroupTopic());
						}else{
							Preferences.setGroupNewTopicNum("0");
						} 
					}
					// Downloads a new start image only when the url is non-empty and differs from
					// the saved one; the url is recorded right after the download thread starts.
					if (newContent != null && newContent.getAppLaunchScreen() != null && newContent.getAppLaunchScreen().length() > 0 &&
							!newContent.getAppLaunchScreen().equalsIgnoreCase(sharefile.getString("StartImgUrl", ""))){
						downStartImgThread(newContent.getAppLaunchScreen());
						sharefile.edit().putString("StartImgUrl",newContent.getAppLaunchScreen()).commit();
					}
					break;
				case REQUEST_LOCATION_SEND_CODE:
					locationInfo = parser.parseLocationInfo(respondStr);
					// The null check covers a reply that did not parse.
					if (locationInfo != null && locationInfo.getResult() != null){
						Log.e("location_result", locationInfo.getResult());
					}
					break;
				default:
						
				}
			}
			
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				Log.v("info", "start page: net request err:"+errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
		
	}
	
	
	/**
	 * Fetches the image on a worker thread and saves it as JPEG at full quality to the start-image
	 * path, where initViews reads it on the next launch.
	 */
	private void downStartImgThread(final String url) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = imageDownLoader.downloadBitmap(url);
				if (bitmap != null){
					String fileName = WELCOME_PATH+"init_login.png";
					File f = new File(fileName);
					try {
						FileOutputStream fOut = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
						fOut.flush();  
						fOut.close();
						// The bitmap is recycled only after it has been written out.
						bitmap.recycle();
					}catch (Exception e) {
					}
				}
			}
		}).start();
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches no child view consumed reach here; they feed the detector that runs
		// onFling.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		
	}

	
	
	private void getVessionInfo() {

		// Asks for version info in XML, sending the running version and the VID.
		String url = new StringBuilder()
		.append(app.getAppConfig().getInterFaceAddress())
		.append("&format=xml").append("&method=app.version.get")
		.append("&Device=android").append("&OS=android")
		.append("&CurrentVersion=")
		.append(app.getAppConfig().getAppVersion()).append("&vid=").append(app.getVID()).toString();
		netTool.getFromUrl(REQUEST_VESION_CODE, url, 1,this.getApplicationContext());
	}
	
	private void getNewContent(){
		String url ;
		// LastUpdateTime is sent only when an earlier refresh time is stored.
		if (Preferences.getGroupRefreshTime() != null && !"".equals(Preferences.getGroupRefreshTime())){
			url = new StringBuilder()
			.append(app.getAppConfig().getInterFaceAddress())
			.append("&format=xml").append("&method=app.newContent.get")
			.append("&Device=android").append("&OS=android")
			.append("&LastUpdateTime=").append(Preferences.getGroupRefreshTime())
			.append("&res=").append(screen_pixels)
			.append("&vid=").append(app.getVID()).toString();
		}else{
			url = new StringBuilder()
			.append(app.getAppConfig().getInterFaceAddress())
			.append("&format=xml").append("&method=app.newContent.get")
			.append("&Device=android").append("&OS=android")
			.append("&res=").append(screen_pixels)
			.append("&vid=").append(app.getVID()).toString();
		}
		netTool.getFromUrl(REQUEST_NEWCONTENT_CODE, url, 0,this.getApplicationContext());
		// Records the request time as the next LastUpdateTime, right after issuing the request
		// rather than on reply.
		Preferences.setGroupRefreshTime(time2Str(System.currentTimeMillis()));
		sharefile.edit().putLong("NewContentTime", last_GetNewContentTime).commit();
	}
	/**
	 * Posts an empty parameter list; every field travels in the query string.
	 */
	private void updateDevice(){
		String url = new StringBuilder()
		.append(app.getAppConfig().getInterFaceAddress())
		.append("&method=Device.update").append("&OS=android")
		.append("&AppVersion=").append(app.getAppConfig().getAppVersion())
		.append("&vid=").append(app.getVID())
		.append("&APNS_Token=").toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_DEVICE_CODE, url, params);
	}
	
	/** 中转handler：分发消息 */
	Handler handler = new Handler() {
		// Runs on the main thread; which case runs when follows the delays set in onCreate and
		// initData.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUEST_VESION_CODE:
				// Reads flags saved from an earlier version reply, since this runs at 200 ms and
				// the version request only goes out at 500 ms; the dialog time is stored only when
				// a dialog starts.
				if (showUpdateVessionDialog()){
					Preferences.setLastVersionDialog(System.currentTimeMillis());
				}
				// Enables the fling exit whether or not a dialog opened.
				ischecked = true;
				break;
			case REQUEST_DEVICE_CODE:
				// The three requests go out together; onSuccess matches replies by request code.
				getVessionInfo();
				getNewContent();
				updateDevice();
				break;
			case REQUEST_LOCATION_SEND_CODE:
				UserTrace.Record(SplashActivity.this, UserTrace.EventType.PageLoad, "App:Home" ,app.getVID());
				break;
			}

		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending version message so no update dialog starts for a destroyed activity.
		handler.removeMessages(REQUEST_VESION_CODE);
	}

	/**
	 * 初始化布局 View适配器
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		public List<View> mListViews;

		/**
		 * Keeps the given list itself; each page is a view that also serves as its own key.
		 */
		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是界面
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 删除页卡
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// 返回页卡的数量
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 这个方法用来实例化页卡
			((ViewPager) container).addView(mListViews.get(position), 0);

			// Returns the view itself as the page key, which isViewFromObject matches by identity.
			return mListViews.get(position);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	
	/**
	 * 判断系统是否有定位信息，有的话才请求Url返回地址并获取GPS信息
	 * 获取检测到的信号
	 * @param location
	 */
	@Override
	public void onCurrentLocation(Location location) {
		// Converts the fix to float, saves it to locationInfo and Preferences, then
		// reverse-geocodes it on a worker thread; a null fix clears the three strings instead.
		if (location != null){
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			//设置纬度
			float geoLintitude = (float)latitude;
			//设置经度
			float geoLongitude = (float)longitude;
			
			if (locationInfo == null){
				locationInfo = new LocationInfo();
			}
			locationInfo.setLatitude(geoLintitude);
			locationInfo.setLongitude(geoLongitude);

			// The string form of the float goes both into Preferences and into the geocoding
			// query.
			zLat = String.valueOf(geoLintitude);
			zLong = String.valueOf(geoLongitude);
			
			Preferences.setLocationLat(zLat);
			Preferences.setLocationLong(zLong);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							// Asks the geocoding service for the address at these coordinates,
							// with Chinese names.
							HttpGet httpRequest = new HttpGet(
								"http://maps.google.com/maps/api/geocode/json?latlng="
									+ zLat + "," + zLong
									+ "&language=zh-CN&sensor=true");
						    HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
						    // Only a 200 reply is parsed; any other status or an I/O error leaves
						    // zAddress empty.
						    if (httpResponse.getStatusLine().getStatusCode() == 200) 
						    { 
						    	
						    	zAddress = EntityUtils.toString(httpResponse.getEntity()); 
						    	locationInfo = parseAddress(zAddress);
						    } 
                            else{
						    	zAddress = "";
                            }
                         } 
			             catch (ClientProtocolException e) {  
			        	    zAddress = ""; 
        	                e.printStackTrace(); 
                         } 
                         catch (IOException e) {  
                    	    zAddress = ""; 
                            e.printStackTrace();  
                         }  
				}
			}).start();
		}else{
			zLat = "";
			zLong = "";
			zAddress = "";
		}
	}

	@Override
	protected void onResume() {
		// Location starts on every resume; the callbacks set in initData stop it after one result.
		locationTool.startLocation();
		super.onResume();
	}
	
	/**
	 * Reads the first result's address components, takes each component's first type and copies
	 * its long_name into the matching locationInfo field; province and city also go to
	 * Preferences. Unknown types are ignored. It returns the same locationInfo object it filled,
	 * so on a JSON error the fields set so far stay.
	 */
	private LocationInfo parseAddress(String strJson) {
		try {
			JSONObject response = new JSONObject(strJson);
			if (response.has("results")) {

				JSONArray jsonArray_results = new JSONArray(response
						.get("results").toString());
				JSONObject jsonObject_address = (JSONObject) jsonArray_results
						.get(0);
				if (jsonObject_address.has("address_components")) {
					JSONArray jsonArray_address_components = new JSONArray(
							jsonObject_address.get("address_components")
									.toString());
					for (int i = 0; i < jsonArray_address_components.length(); i++) {
						JSONObject component = (JSONObject) jsonArray_address_components
								.get(i);
						if (component.has("types")
								&& component.has("long_name")) {
							JSONArray types = new JSONArray(
									component.get("types").toString());
							String type = (String) types
									.get(0);
							String longName = component.get(
									"long_name").toString();
							if ("country".equalsIgnoreCase(type
									.trim())) {
								locationInfo
										.setCountry(longName);
							} else if ("administrative_area_level_1"
									.equalsIgnoreCase(type.trim())) {
								locationInfo
										.setProvince(longName);
								Preferences.setLocationProvince(longName);
							} else if ("locality".equalsIgnoreCase(type
									.trim())) {
								locationInfo.setCity(longName);
								Preferences.setLocationCity(longName);
							} else if ("sublocality".equalsIgnoreCase(type
									.trim())) {
								locationInfo.setDistrict(longName);
							} else if ("route".equalsIgnoreCase(type
									.trim())) {
								locationInfo.setRoute(longName);
							} else if ("street_number"
									.equalsIgnoreCase(type.trim())) {
								locationInfo.setStreet_number(longName);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locationInfo;
	}
	
	
	
	/**
	 * mustUpdate wins over canUpdate; returns true when an update dialog was started.
	 */
	private boolean showUpdateVessionDialog(){
		boolean res  = false ;
		if(sharefile.getBoolean("mustUpdate", false)){
			res = true;
			doUpdateVersion(true);
		}else{
			if(sharefile.getBoolean("canUpdate", false)){
				res = true;
				doUpdateVersion(false);
			}
		}
		return res;
	}
	
	/**
	 * Cancelling or ending the update exits the app, and a finished download clears both flags so
	 * the next launch does not prompt again; isMust selects a forced update over an optional one.
	 */
	private void doUpdateVersion(boolean isMust){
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
			}

			@Override
			public void onDownSuccess() {
				sharefile.edit().putBoolean("mustUpdate", false).commit();
				sharefile.edit().putBoolean("canUpdate", false).commit();
			}
		});
		update.setApkUrl(sharefile.getString("apkurl", ""));
		// The title is a fixed prefix followed by the stored version number.
		update.setTitleMsg("有可用新版本"+sharefile.getString("number", ""));
		update.setUpdateMsg(sharefile.getString("note", ""));
		if(isMust){
			update.setNeedFocusUpdate(true);
		}else{
			update.setCanUpdate(true);
		}
		update.checkUpdate();
	}
	
}
