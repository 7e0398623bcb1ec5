/*
 * Shows a user's profile card, fetching that user's details as XML and filling in the name,
 * constellation, sex and avatar. From the card the viewer can follow or unfollow the user, or open
 * the user's zone. initData registers a single NetTools result callback before getUserInfo sends
 * its request, and that callback dispatches every response by its request code. All requests share
 * progressDialog, and whichever result, error or timeout arrives dismisses it. isFollowed decides
 * whether tapping follow asks to unfollow or sends a follow request; a viewer who is not logged in
 * goes to LoginActivity instead.
 */
package com.zs.bbg.activitys.zone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.UserInfoDetail;

import java.util.ArrayList;

public class ZoneCardActivity extends BaseActivity {

	private View parentView;
	private ImageView fllow_imgView, visitZone_imgView, avatar_imgView;
	private TextView userName_tvView, userDetal_tvView;
	/**
	 * Set by getScale to offsets measured on a 720-pixel-wide design, scaled to the current screen
	 * width.
	 */
	private int top, size;

	/**
	 * Becomes true on a "Friend" relation or a successful follow, and false after a successful
	 * unfollow; followUser reads it to pick the action.
	 */
	private boolean isFollowed = false;
	/**
	 * Rewritten on each follow or unfollow request; getUserInfo uses locals of the same names
	 * instead.
	 */
	private String userName = "", url = "";
	private NetTools netTool;
	private UserInfoDetail userInfo;

	private ProgressDialog progressDialog;
	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Request codes tell onSuccess which response it is parsing; RESULT_FOR_LOGIN is the request
	 * code handed to LoginActivity.
	 */
	private static final int REQUEST_FOR_CMD_GET_USER_INFO = 1;
	private static final int REQUEST_FOR_CMD_FOLLOW_USER = 2;
	private static final int REQUEST_FOR_CMD_UNFOLLOW_USER = 3;
	private static final int RESULT_FOR_LOGIN = 10;
	/**
	 * Same key as the "user_name" literal this class reads from its intent.
	 */
	public static final String INTENT_KEY_USER_NAME = "user_name";

	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_card);

		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		avatar_imgView = (ImageView) findViewById(R.id.img_avatar);
		// For example, a 720-pixel screen gives 720 / 5.5 = 130.9, truncated to a 130-pixel top
		// margin.
		int margin_top = (int) (screenWidth / 5.5);
		TableLayout.LayoutParams lp = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, margin_top, 0, 0);
		avatar_imgView.setLayoutParams(lp);

		userName_tvView = (TextView) findViewById(R.id.tv_userName);
		userDetal_tvView = (TextView) findViewById(R.id.tv_userDetail);

		parentView = findViewById(R.id.ly_avatar);
		visitZone_imgView = (ImageView) findViewById(R.id.img_visit_zone);
		fllow_imgView = (ImageView) findViewById(R.id.img_follow);

		findViewById(R.id.btn_back).setOnClickListener(this);

	}

	/**
	 * The two scales cancel to top = 125 * screenWidth / 720; for a 480-wide bitmap on a 1080
	 * screen, sys_scale 1.5 gives real_top 83.3, times 2.25 gives 187. size follows the same path:
	 * 405 / 1.5 = 270, times 2.25 = 607.
	 */
	private void getScale() {
		Bitmap cardBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.card_bg);
		int pic_width = cardBg.getWidth();
		float sys_scale = (float) (720.0 / pic_width);
		float scale = (float) (screenWidth * 1.0 / pic_width);
		float real_scale = scale;
		float real_top = 125 / sys_scale;
		float real_height = 405 / sys_scale;
		top = (int) (real_top * real_scale);
		size = (int) (real_height * real_scale);
	}

	@Override
	protected void initData() {
		visitZone_imgView.setOnClickListener(this);
		fllow_imgView.setOnClickListener(this);

		imageLoader = new AsyncImageLoader(mContext);

		getScale();
		netTool = new NetTools(this);
		// Registers the result callback before getUserInfo issues the request it must handle.
		iniNetRequestEvent();
		getUserInfo();
	}

	/**
	 * 获取用户详细信息
	 */
	private void getUserInfo() {
		String userName = getIntent().getStringExtra("user_name");
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=User.info.get" + "&vid=" + app.getVID()
				+ "&UserName=" + userName;
		// Logged-in viewers send their token and user name; otherwise both parameters are sent
		// empty.
		if (app.getUser_2() != null) {
			url += "&Access_Token=" + app.getUser_2().getAccessToken()
					+ "&VisitorUserName=" + app.getUser_2().getUserName();
		} else {
			url += "&Access_Token=&VisitorUserName=";
		}
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_USER_INFO, url, 0, this);
		// Reuses a dialog that is already showing rather than stacking another; the dialog is
		// indeterminate and cannot be cancelled by the user.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, false);
		}
	}

	/**
	 * 初始化网络请求事件
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast(errStr);
			}

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("超时退出");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				// 获取用户信息
				case REQUEST_FOR_CMD_GET_USER_INFO:
					userInfo = parser.parseUserInfoDetail(respondStr);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Relation, compared ignoring case: "self" hides both buttons, "Friend" shows
					// the followed image, "Visitor" shows the follow image; any other value leaves
					// the image and isFollowed unchanged.
					if (userInfo.getRelaction().equalsIgnoreCase("self")) {
						fllow_imgView.setVisibility(View.INVISIBLE);
						visitZone_imgView.setVisibility(View.INVISIBLE);
					} else if (userInfo.getRelaction().equalsIgnoreCase(
							"Friend")) {
						fllow_imgView.setImageResource(R.drawable.card_followed);
						isFollowed = true;
					} else if (userInfo.getRelaction().equalsIgnoreCase(
							"Visitor")) {
						fllow_imgView.setImageResource(R.drawable.card_follow);
					}
					userName_tvView.setText(userInfo.getNickName());
					// "female" must be replaced before "male", since "male" is inside "female";
					// the other order would turn "female" into "fe男".
					userDetal_tvView.setText(userInfo.getConstellation() + "  "
							+ userInfo.getSex().replace("female", "女")
									.replace("male", "男"));
					// The avatar is sized at screenWidth / 1.8, so a 720-pixel screen gives 400.
					asynLoadImage(imageLoader, parentView, avatar_imgView,
							userInfo.getBigAvatar(), R.drawable.default_avatar,
							(int) (screenWidth / 1.8));
					break;
				case REQUEST_FOR_CMD_FOLLOW_USER:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// The button and isFollowed change only when the result parses as a success;
					// otherwise they stay as they were, and the dialog is still closed.
					if (parser.parseUserAddFriendResult(respondStr)) {
						fllow_imgView
								.setImageResource(R.drawable.card_followed);
						isFollowed = true;
					}
					break;
				case REQUEST_FOR_CMD_UNFOLLOW_USER:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					if (parser.parseUserDelFriendResult(respondStr)) {
						fllow_imgView.setImageResource(R.drawable.card_follow);
						isFollowed = false;
					}
					break;
				default:
					break;
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 访问空间
		case R.id.img_visit_zone:
			openZone();
			break;
		case R.id.img_follow:
			followUser();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开个人空间
	 */
	private void openZone() {
		Intent intent = new Intent(this, PersonalNewZoneActivity.class);
		// Reads userInfo, which is set only after the info request succeeds; before then the
		// "user_name" extra is used.
		intent.putExtra("user_name", userInfo != null ? userInfo.getUserName()
				: getIntent().getStringExtra("user_name"));
		startActivity(intent);
	}

	private void followUser() {
		// Without a logged-in user, the login screen opens for a result; the follow is not retried
		// when it returns.
		if (app.getUser_2() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, RESULT_FOR_LOGIN);
		} else {
			// Unfollowing needs confirmation through the dialog; the negative button only closes
			// it.
			if (isFollowed) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("提示").setMessage("您是否取消对该用户的关注")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消关注操作
								if (progressDialog == null
										|| !progressDialog.isShowing()) {
									progressDialog = ProgressDialog.show(
											ZoneCardActivity.this, "Loading...",
											"正在处理...", true, false);
								}
								// The target user comes from the intent extra, not from the loaded
								// userInfo.
								userName = getIntent().getStringExtra(
										"user_name");
								url = app.getAppConfig().getInterFaceAddress()
										+ "&format=xml"
										+ "&method=User.friends.Relation.Delete"
										+ "&vid="
										+ app.getVID()
										+ "&FriendUserName="
										+ userName
										+ "&Access_Token="
										+ app.getUser_2().getAccessToken()
										+ "&UserName="
										+ app.getUser_2().getUserName();
								// POST with an empty parameter list; every value travels in the
								// query string built above.
								netTool.postToUrl(
										REQUEST_FOR_CMD_UNFOLLOW_USER, url,
										new ArrayList<>());
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
			} else {
				// Following is sent at once, with no confirmation.
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(this, "Loading...",
							"正在处理...", true, false);
				}
				userName = getIntent().getStringExtra("user_name");
				url = app.getAppConfig().getInterFaceAddress()
						+ "&format=xml" + "&method=User.friends.request.add"
						+ "&vid=" + app.getVID() + "&FriendUserName="
						+ userName + "&Access_Token="
						+ app.getUser_2().getAccessToken() + "&UserName="
						+ app.getUser_2().getUserName();
				netTool.postToUrl(REQUEST_FOR_CMD_FOLLOW_USER, url,
						new ArrayList<>());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 登录完成
		case RESULT_FOR_LOGIN:
			// If the user who just logged in owns this card, both buttons are hidden as in the
			// "self" case. Skipped while userInfo has not loaded.
			if (app.getUser_2() != null && userInfo != null
					&& app.getUser_2().getUserName()
							.equals(userInfo.getUserName())) {
				fllow_imgView.setVisibility(View.INVISIBLE);
				visitZone_imgView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
		// Runs the base handling after this class has dealt with its own request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
