/*
 * Builds the "Me" screen, which shows the signed-in user's profile (nickname, gender,
 * constellation and a round avatar), counts of orders waiting for payment, shipping and receipt,
 * and a grid of fixed labels. On each resume it requests user info, then fetches the three order
 * counts one after another. Each count response sets the field waitType and starts the request for
 * the next status. A single NetTools instance and one OnRequestResult listener handle every
 * request, telling them apart by request code. Clicks open settings, a profile web page, the login
 * screen, or the order list filtered by status.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.more.MoreActivity;
import com.zs.bbg.activitys.order.MyOrdersActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.MeAdapter;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.UserInfoDetail;
import com.zs.bbg.widgets.MyGridView;
import com.zs.bbg.xmlHandler.ResponseECCustomerOrders;

import java.util.ArrayList;

/**
 * 我的
 */
public class MeActivity extends BaseActivity {

	private TextView titleLeftView;
	private TextView titleLabelView;
	private TextView titleRightView;

	/**
	 * Created in initData when a user is signed in at startup, otherwise in onResume; every
	 * request in this screen goes through it.
	 */
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private HWDSAXParser parser;
	private Intent intent;

	private RelativeLayout loginLayout;
	private RelativeLayout unLoginLayout;
	private TextView loginView;
	private RelativeLayout waitPayView;
	private RelativeLayout waitProductView;
	private RelativeLayout waitReceiveProductView;

	private TextView waitPayCountView;
	private TextView waitProductCountView;
	private TextView waitReceiveProductCountView;

	private ProgressDialog progressDialog;

	private AsyncImageLoader imageLoader;

	private UserInfoDetail userInfoDetail;

	private ImageView userHeadView;
	private TextView userNameView;
	private TextView userGenderView;
	private TextView userConstellationView;

	/**
	 * Request codes passed to NetTools and switched on in onSuccess to decide which parser and
	 * views to use.
	 */
	private static final int GET_USER_INFO = 0;
	private static final int GET_MY_ORDERS_COUNT = 1;

	private ResponseECCustomerOrders responseECCustomerOrders;

	private MyGridView zoneAppView;

	private ArrayList<String> data;
	private MeAdapter meAdapter;
	/**
	 * Status index (0, 1 or 2) of the order-count request in flight, read by the response handler
	 * to pick the count view and the next step.
	 */
	private int waitType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);

		// initViews also starts the loading dialog and network setup when a user is already signed
		// in.
		initViews();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. The three order-status cases return right after opening login,
		// so no order list opens without a user.
		switch (v.getId()) {
			case R.id.right_view:
				Intent i = new Intent(MeActivity.this, MoreActivity.class);
				startActivity(i);
				break;

			case R.id.head:
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, CommonWebViewActivity.class);
				// The profile page URL is the REST server address plus the portrait path plus a
				// query carrying vid, username and access_token.
				String urlParams = new StringBuilder().append("?vid=").append(app.getVID())
						.append("&username=").append(app.getUser_2().getUserName())
						.append("&access_token=").append(app.getUser_2().getAccessToken())
						.toString();
				intent.putExtra("title", "我的帐户");
				intent.putExtra("traceName", "App:MyProfile");
				intent.putExtra("url", new StringBuilder().append(app.getAppConfig().getRestfulServerIP())
						.append(app.getAppConfig().getUpdatePortrait()).append(urlParams).toString());
				startActivity(intent);
				break;

			case R.id.login_label:
				// The login label does nothing once a user is signed in.
				if (app.getUser_2() == null) {
					openLogin();
				}
				break;

			case R.id.wait_pay_layout:
				if (app.getUser_2() == null) {
					openLogin();
					return;
				}
				Intent waitForPayIntent = new Intent(mContext, MyOrdersActivity.class);
				waitForPayIntent.putExtra("status", "WaitForPay");
				startActivity(waitForPayIntent);
				break;

			case R.id.wait_product_layout:
				if (app.getUser_2() == null) {
					openLogin();
					return;
				}
				Intent waitForShippingIntent = new Intent(mContext, MyOrdersActivity.class);
				waitForShippingIntent.putExtra("status", "WaitForShipping");
				startActivity(waitForShippingIntent);
				break;

			case R.id.wait_receive_product_layout:
				if (app.getUser_2() == null) {
					openLogin();
					return;
				}
				Intent waitForReceiveIntent = new Intent(mContext, MyOrdersActivity.class);
				waitForReceiveIntent.putExtra("status", "WaitForReceive");
				startActivity(waitForReceiveIntent);
				break;

		}
	}

	/**
	 * 打开登录
	 */
	public void openLogin() {
		Intent i = new Intent(MeActivity.this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * Clips the bitmap to a rounded rectangle with corner radius 100 on a new ARGB_8888 bitmap of
	 * the same size. For a 200x200 avatar the radius equals half the side, so the result is a full
	 * circle. If anything throws, the original bitmap is returned unchanged.
	 */
	private Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {

		Bitmap output = bitmap;

		try {
			// 创建一个和原始图片一样大小位图
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			// 创建带有位图output的画布
			Canvas canvas = new Canvas(output);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

			paint.setAntiAlias(true);
			// 去锯齿

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);
			canvas.drawRoundRect(rectF, 100, 100, paint);

			// With SRC_IN, the source image is kept only where the black rounded rectangle was
			// drawn, which produces the mask.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// 设置相交模式

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);
			// 把原图画上去
		} catch (Exception e) {
			output = bitmap;
		}

		return output;
	}

	/**
	 * Maps the index to a status string: 0 is WaitForPay, 1 is WaitForShipping and 2 is
	 * WaitForReceive. Any other index leaves the status empty.
	 */
	private void getMyOrdersCount(int type) {
		String status = "";
		// Stored before the request so the shared response handler knows which status this reply
		// belongs to.
		waitType = type;
		switch (type) {
			case 0:
				status = "WaitForPay";
				break;

			case 1:
				status = "WaitForShipping";
				break;

			case 2:
				status = "WaitForReceive";
				break;
		}
		// With no user, no request is sent, so the count chain ends here.
		if (app.getUser_2() != null) {

			// PageIndex 0 and PageSize 2 keep the reply small, since only the total count field of
			// the response is read.
			String url = new StringBuilder().append(app.getAppConfig().getInterFaceAddress())
					.append("&method=EC.Customer.Orders.Get").append("&format=xml").append("&vid=")
					.append(app.getVID()).append("&Access_Token=")
					.append(app.getUser_2().getAccessToken()).append("&UserName=")
					.append(app.getUser_2().getUserName()).append("&PageIndex=").append("0")
					.append("&PageSize=").append("2").append("&Status=").append(status).toString();
			// The third argument, 1, is passed to NetTools unchanged; its meaning is set inside
			// NetTools.
			netTool.getFromUrl(GET_MY_ORDERS_COUNT, url, 1, mContext);
		}
	}

	@Override
	protected void initViews() {
		loginLayout = (RelativeLayout) this.findViewById(R.id.top_login_layout);
		unLoginLayout = (RelativeLayout) this.findViewById(R.id.top_unlogin_layout);
		loginView = (TextView) this.findViewById(R.id.login_label);
		loginView.setOnClickListener(this);

		waitPayView = (RelativeLayout) this.findViewById(R.id.wait_pay_layout);
		waitProductView = (RelativeLayout) this.findViewById(R.id.wait_product_layout);
		waitReceiveProductView = (RelativeLayout) this.findViewById(R.id.wait_receive_product_layout);
		waitPayView.setOnClickListener(this);
		waitProductView.setOnClickListener(this);
		waitReceiveProductView.setOnClickListener(this);

		waitPayCountView = (TextView) this.findViewById(R.id.wait_pay_count);
		waitProductCountView = (TextView) this.findViewById(R.id.wait_product_count);
		waitReceiveProductCountView = (TextView) this
				.findViewById(R.id.wait_receive_product_count);

		titleLeftView = (TextView) this.findViewById(R.id.left_view);
		titleLeftView.setVisibility(View.INVISIBLE);
		titleLabelView = (TextView) this.findViewById(R.id.center_view);
		titleLabelView.setText("我的");

		titleRightView = (TextView) this.findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		titleRightView.setText("设置");

		userNameView = (TextView) this.findViewById(R.id.name);
		userGenderView = (TextView) this.findViewById(R.id.gender);
		userConstellationView = (TextView) this.findViewById(R.id.constellation);

		userHeadView = (ImageView) this.findViewById(R.id.head);
		userHeadView.setOnClickListener(this);

		imageLoader = new AsyncImageLoader(mContext);

		zoneAppView = (MyGridView) this.findViewById(R.id.me_grid);

		initAppData();

		meAdapter = new MeAdapter(this, data);
		zoneAppView.setAdapter(meAdapter);

		// Only a signed-in user gets the loading dialog and initData here. Otherwise netTool stays
		// null until onResume.
		if (app.getUser_2() != null) {
			loginLayout.setVisibility(View.VISIBLE);
			unLoginLayout.setVisibility(View.INVISIBLE);

			this.showLoading();
			this.initData();
		} else {
			loginLayout.setVisibility(View.INVISIBLE);
			unLoginLayout.setVisibility(View.VISIBLE);
		}
	}

	private String getMyOpinionUrl() {
		return new StringBuilder().append(app.getAppConfig().getRestfulServerIP())
				.append(app.getAppConfig().getMyOpinion()).append("Zoom&username=")
				.append(app.getUser_2().getUserName()).toString();
	}

	/**
	 * Fifteen fixed labels, in display order, that MeAdapter renders in the grid.
	 */
	private void initAppData() {

		data = new ArrayList<String>();

		data.add("个人资料");
		data.add("我的订单");
		data.add("收货地址");
		data.add("我的会员卡");
		data.add("积分兑礼");

		data.add("旅游基金");
		data.add("我的好友");
		data.add("邀请好友");
		data.add("我的门店");
		data.add("我的圈子");
		data.add("我的观点");
		data.add("签到");
		data.add("日历");
		data.add("天气");
		data.add("节气");

	}

	@Override
	protected void initData() {
		netTool = new NetTools(this);
		iniNetRequestEvent();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// netTool is still null when no user was signed in at creation. It is built here with the
		// no-argument constructor, and the listener is attached.
		if (netTool == null) {
			netTool = new NetTools();
			iniNetRequestEvent();
		}
		// Sends the user-info request first, then starts the order-count chain at index 0. Both go
		// through the same netTool.
		this.loadData();
		this.getMyOrdersCount(0);

		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:Home", app.getVID());
	}

	private void loadData() {
		if (app.getUser_2() != null) {
			String url = new StringBuilder().append(app.getAppConfig().getInterFaceAddress())
					.append("&format=xml").append("&method=User.info.get").append("&vid=")
					.append(app.getVID()).append("&username=").append(app.getUser_2().getUserName())
					.append("&Access_Token=").append(app.getUser_2().getAccessToken())
					.append("&VisitorUserName=").append(app.getUser_2().getUserName()).toString();
			// This request passes the activity itself rather than mContext as the context
			// argument.
			netTool.getFromUrl(GET_USER_INFO, url, 1, this);
		} else {
			// When signed out, the unlogged layout is shown and all three counts are blanked, so
			// stale numbers from an earlier session are not left on screen.
			loginLayout.setVisibility(View.INVISIBLE);
			unLoginLayout.setVisibility(View.VISIBLE);
			waitPayCountView.setText("");
			waitProductCountView.setText("");
			waitReceiveProductCountView.setText("");
		}
	}

	private void showLoading() {
		// The final true makes the dialog cancelable by the user. The reference is kept so
		// closeLoading can dismiss it.
		progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载", true, true);
	}

	private void closeLoading() {
		// Safe to call more than once, because the user-info reply, the last count reply and both
		// failure paths all call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 初始化联网事件
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			// One listener for every request, dispatched on requestcode.
			public void onSuccess(int requestcode, String respondStr) {

				switch (requestcode) {
					case GET_USER_INFO:
						parser = new HWDSAXParser();
						userInfoDetail = (UserInfoDetail) parser.parseUserInfoDetail(respondStr);
						closeLoading();
						userNameView.setText(userInfoDetail.getNickName());
						// Only a case-insensitive "female" shows 女. Any other value, including
						// null, shows 男.
						if ("female".equalsIgnoreCase(userInfoDetail.getSex()))
							userGenderView.setText("女");
						else
							userGenderView.setText("男");
						if (app.getUser_2() != null) {
							loginLayout.setVisibility(View.VISIBLE);
							unLoginLayout.setVisibility(View.INVISIBLE);

							// initData replaces netTool with a new instance and re-registers this
							// listener on it.
							initData();
						} else {
							loginLayout.setVisibility(View.INVISIBLE);
							unLoginLayout.setVisibility(View.VISIBLE);
						}
						userConstellationView.setText(userInfoDetail.getConstellation());
						// The avatar view is passed as its own parent, so the callback's
						// findViewWithTag checks the view itself.
						asynLoadImageByCircle(imageLoader, userHeadView, userHeadView,
								userInfoDetail.getBigAvatar(), R.drawable.default_avatar);
						break;

					case GET_MY_ORDERS_COUNT:
						parser = new HWDSAXParser();
						responseECCustomerOrders = (ResponseECCustomerOrders) parser
								.parseEBOrderVos(respondStr);
						// A null parse result stops the chain without requesting the next status.
						if (responseECCustomerOrders != null) {
							String count = responseECCustomerOrders.getCount();

							// Chain order is 0, then 1, then 2. Each step shows its count, with
							// "0" shown as blank, and requests the next status. Only step 2 closes
							// the loading dialog.
							if (waitType == 0) {
								if ("0".equals(count))
									waitPayCountView.setText("");
								else
									waitPayCountView.setText(count);

								getMyOrdersCount(1);

							} else if (waitType == 1) {
								if ("0".equals(count))
									waitProductCountView.setText("");
								else
									waitProductCountView.setText(count);
								getMyOrdersCount(2);
							} else if (waitType == 2) {
								if ("0".equals(count))
									waitReceiveProductCountView.setText("");
								else
									waitReceiveProductCountView.setText(count);
								closeLoading();
							}

						}
				}
			}

			// A timeout or error shows a toast and closes the dialog. The next count is requested
			// only on success, so any failure ends the chain.
			public void onTimeOut(int requestcode) {
				showToast("网络连接超时,请稍候重试.");
				closeLoading();
			}

			public void onError(int requestcode, int code, String errStr) {
				showToast(errStr);
				closeLoading();
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void asynLoadImageByCircle(AsyncImageLoader imageLoader, final View parentView,
			ImageView imageView, String imageUrl, int drawId) {
		// The URL is used as the view tag, so a late callback updates the view only if it is still
		// tagged with that same URL.
		imageView.setTag(imageUrl);

		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && null != imageDrawable) {

					// The loaded drawable is cast to BitmapDrawable, so the loader must return
					// bitmap-backed drawables for both this path and the cached one.
					BitmapDrawable bd = (BitmapDrawable) imageDrawable;
					Bitmap bm = bd.getBitmap();
					Bitmap bitmap = GetRoundedCornerBitmap(bm);
					imageViewByTag.setImageBitmap(bitmap);
				}
			}
		});

		// On a cache miss the placeholder is shown until the callback arrives. A drawId of 0 or
		// less leaves the current image in place.
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			// On a cache hit the image is rounded and set right away, without waiting for a
			// callback.
			BitmapDrawable bd = (BitmapDrawable) cachedImage;
			Bitmap bm = bd.getBitmap();
			Bitmap bitmap = GetRoundedCornerBitmap(bm);
			imageView.setImageBitmap(bitmap);
		}
	}

}
