/*
 * Shows a user's profile: nickname, sex, constellation and avatar, plus a grid of shortcuts that
 * depends on how the viewer relates to that user. onCreate binds the views, and initData picks the
 * target user name, shows a loading dialog and registers one NetTools callback. onResume then
 * requests the profile each time the screen resumes. The callback dispatches on request code: the
 * profile reply fills the header and calls loadAppIcon, which sets the back label, button
 * visibility and grid entries. Add-friend and delete-friend requests go through the same NetTools
 * after a confirm dialog. The log-out path clears stored session data and broadcasts a tab change.
 */
package com.zs.bbg.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.chat.AddFriendsActivity;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.activitys.chat.MyFriendsActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.PersonalNewZoneAdapter;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.services.MsgService;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.UserInfo;
import com.zs.bbg.vo.UserInfoDetail;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能，个人的首页，也就是个人主页
 *
 */
public class PersonalNewZoneActivity extends BaseActivity {
	/**
	 * Created in initData and shared by all three requests; every result arrives through the
	 * callback set in iniNetRequestEvent.
	 */
	private NetTools netTool;
	/**
	 * Null until the first profile reply is parsed; the chat button and loadAppIcon read it.
	 */
	private UserInfoDetail userInfoDetail;
	/**
	 * Each showLoading call replaces this reference, and closeLoading dismisses only the dialog it
	 * holds.
	 */
	private ProgressDialog progressDialog;
	private NetTools.OnRequestResult onRequestResult;
	private TextView delFriendbtn;

	private TextView addChatBtn;

	private TextView backView;
	private TextView center_view;
	private TextView addFriendView;
	private GridView zoneAppView;
	private PersonalNewZoneAdapter personalNewZoneAdapter;

	private TextView userNameView;
	private TextView userSexView;
	private TextView userConstellationView;
	private ImageView userHeadView;
	/**
	 * Grid labels in display order; the click handler finds the action by comparing the clicked
	 * label, so a label added here must match its string in onItemClick exactly.
	 */
	private ArrayList<String> data;
	private AsyncImageLoader imageLoader;
	/**
	 * The user whose profile is shown: the "user_name" extra, or the logged-in user's name when
	 * that extra is absent.
	 */
	private String userName;
	/**
	 * The three request codes let the single shared callback tell the responses apart.
	 */
	private static final int REQUEST_FOR_PERSON_PROFILE = 101;
	private static final int REQUEST_FOR_PERSON_ADD_FRIEND = 102;
	private static final int REQUEST_FOR_PERSON_DEL_FRIEND = 103;
	/**
	 * Set from the intent in onResume; loadAppIcon uses it to label the left button "注销" (log out)
	 * instead of "返回" (back) on the user's own profile.
	 */
	private boolean isFromMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_new_zone);
		// Views are bound before initData and before onResume's request, because the response
		// handlers write straight into them.
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.left_view:
			// The button's label doubles as its mode: "返回" closes the screen, and any other label
			// (loadAppIcon sets "注销") asks to sign out.
			if (backView.getText().toString().equals("返回")) {
				finish();
			} else {
				new AlertDialog.Builder(mContext)
						.setTitle("提示")
						.setMessage("您确定要退出当前用户吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 退出登陆的时候所有缓存数据都要清理

										// 停止讯息推送服务MsgService
										Intent intent = new Intent();
										// Stops the message service first, so it does not keep
										// running for the user being signed out.
										intent.setClass(mContext,
												MsgService.class);
										mContext.stopService(intent);
										// 设置当前用户信息为空
										app.setUser(null);
										Preferences.setAccountName("");
										Preferences.setAccessToken("");
										// 将每次的基金总价清0;
										FundActivity.fundTotalValue = "0";
										Constants.sinaAccessToken = null;

										Preferences.setGroupRefreshTime("");
										Preferences
												.setGroupSectionRefreshTime("");
										Preferences.setGroupNewTopicNum("");
										Preferences.setNickName("");
										Preferences.setQqLogin("");
										// CookieSyncManager.createInstance must run before
										// getInstance, which otherwise throws; cookies are then
										// removed so WebView pages lose the old session.
										CookieSyncManager
												.createInstance(mContext);
										CookieSyncManager.getInstance()
												.startSync();
										CookieManager.getInstance()
												.removeAllCookie();

										// Broadcasts the "bbg_main_change_tab" action with the
										// value "1" to whatever receiver listens for it.
										Intent mIntent = new Intent(
												"bbg_main_change_tab");
										mIntent.putExtra("bbg_main_change_tab",
												"1");
										sendBroadcast(mIntent);
										showToast("注销成功");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
			break;
		case R.id.title_right:
			Intent intent4 = new Intent();
			intent4.setClass(mContext, CommonWebViewActivity.class);
			// The query string needs a logged-in user, because getUser_2() is dereferenced for
			// both the name and the token.
			String urlParams = "?vid=" + app.getVID() + "&username="
					+ app.getUser_2().getUserName() + "&access_token="
					+ app.getUser_2().getAccessToken();
			intent4.putExtra("title", "我的帐户");
			intent4.putExtra("traceName", "App:MyProfile");
			intent4.putExtra("url", app.getAppConfig().getRestfulServerIP()
					+ app.getAppConfig().getUpdatePortrait() + urlParams);
			mContext.startActivity(intent4);
			break;
		case R.id.add_friend:
			// The loading dialog opens before the input dialog. addFriend's cancel button and
			// logged-out branch close it; on confirm it stays until the request callback closes
			// it.
			showLoading();
			addFriend();
			break;
		case R.id.del_friend:
			delFriend();
			break;
		case R.id.add_chat:
			// userInfoDetail is set here, because this button only becomes visible after
			// loadAppIcon handles a "friend" reply.
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("title", userInfoDetail.getNickName());
			intent.putExtra("userName", userInfoDetail.getUserName());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then posts the delete request; a logged-out viewer is sent to the
	 * login screen instead.
	 */
	private void delFriend() {
		if (app.getUser_2() != null) {
			// The dialog is not cancelable, so only its two buttons can close it.
			AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle("您确定要解除好友关系吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Every parameter begins with '&', so the configured interface
									// address must already contain a query string.
									String url = app.getAppConfig()
											.getInterFaceAddress()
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
									// All parameters travel in the URL, so the POST body list is
									// empty.
									netTool.postToUrl(REQUEST_FOR_PERSON_DEL_FRIEND,
											url, new ArrayList<>());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									closeLoading();
								}
							}).create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		} else {
			closeLoading();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}

	}

	// 添加好友
	private void addFriend() {
		// Logged in: asks for a verification message and posts a friend request. Otherwise it
		// closes the loading dialog and opens login.
		if (app.getUser_2() != null) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_request_friends,
					(ViewGroup) findViewById(R.id.request_dialog));
			final EditText quest_content = (EditText) layout
					.findViewById(R.id.request_content);

			AlertDialog alertDialog = new AlertDialog.Builder(mContext)
					.setTitle("请输入好友验证信息").setView(layout)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String url = app.getAppConfig()
											.getInterFaceAddress()
											+ "&format=xml"
											+ "&method=User.friends.request.add"
											+ "&vid="
											+ app.getVID()
											+ "&FriendUserName="
											+ userName
											+ "&Access_Token="
											+ app.getUser_2().getAccessToken()
											+ "&UserName="
											+ app.getUser_2().getUserName()
											+ "&RequestContent="
											+ Uri.encode(quest_content.getText()
													.toString());
									netTool.postToUrl(REQUEST_FOR_PERSON_ADD_FRIEND,
											url, new ArrayList<>());
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									closeLoading();
								}
							}).create();
			// Without this, Back could close the dialog while the loading dialog shown by onClick
			// stays open, since only the button handlers close it.
			alertDialog.setCancelable(false);
			alertDialog.show();
			// The message field takes focus so the soft keyboard opened below types into it.
			quest_content.setFocusable(true);
			quest_content.setFocusableInTouchMode(true);
			quest_content.requestFocus();
			// 稍后弹出软键盘
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) quest_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(quest_content, 0);
				}
			}, 100);
		} else {
			closeLoading();
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		// Stored for loadAppIcon, which runs later when the profile reply is handled.
		isFromMain = getIntent().getBooleanExtra("isFromMain", false);

		// Records a page-load event under "App:Zone:Home" with the current vid.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:Zone:Home",
				app.getVID());
	}

	@Override
	protected void initViews() {
		backView = (TextView) findViewById(R.id.left_view);
		backView.setOnClickListener(this);
		// 添加好友、解除好友和发起聊天
		addFriendView = (TextView) findViewById(R.id.add_friend);
		addFriendView.setOnClickListener(this);
		delFriendbtn = (TextView) findViewById(R.id.del_friend);
		delFriendbtn.setOnClickListener(this);
		addChatBtn = (TextView) findViewById(R.id.add_chat);
		addChatBtn.setOnClickListener(this);
		// 初始化gridView控件
		zoneAppView = (GridView) findViewById(R.id.personal_new_zone_app);
		// 初始化用户个人信息控件
		userNameView = (TextView) findViewById(R.id.name);
		userSexView = (TextView) findViewById(R.id.sex);
		userConstellationView = (TextView) findViewById(R.id.constellation);
		userHeadView = (ImageView) findViewById(R.id.head);
		center_view = (TextView) findViewById(R.id.center_view);
		imageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	protected void initData() {
		// Precondition: either the extra is present or a user is logged in; otherwise getUser_2()
		// is null here.
		userName = getIntent().getStringExtra("user_name");

		if (userName == null) {
			userName = app.getUser_2().getUserName();
		}
		// This dialog stays open until the first profile reply, timeout or error closes it.
		showLoading();
		netTool = new NetTools(this);
		// The callback is registered here, before onResume issues the first request.
		iniNetRequestEvent();
	}

	private void loadData() {

		// A logged-in viewer also sends a token and VisitorUserName to identify themselves; the
		// anonymous form sends only the target name.
		if (app.getUser_2() != null) {

			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=User.info.get" + "&vid="
					+ app.getVID() + "&username=" + userName + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&VisitorUserName="
					+ app.getUser_2().getUserName();
			netTool.getFromUrl(REQUEST_FOR_PERSON_PROFILE, url, 1, this);
		} else {
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&method=User.info.get" + "&vid="
					+ app.getVID() + "&username=" + userName;
			netTool.getFromUrl(REQUEST_FOR_PERSON_PROFILE, url, 1, this);
		}
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// Each code has its own handling here; codes not listed fall through to the
				// default and are ignored.
				switch (requestcode) {
				case REQUEST_FOR_PERSON_PROFILE:

					HWDSAXParser parser = new HWDSAXParser();
					// The whole XML reply is parsed into a UserInfoDetail before any view is
					// updated.
					userInfoDetail = parser.parseUserInfoDetail(respondStr);
					closeLoading();
					userNameView.setText(userInfoDetail.getNickName());
					// Any value except "female" in any case, including null, shows "男" (male); the
					// literal is the receiver, so a null sex cannot throw.
					if ("female".equalsIgnoreCase(userInfoDetail.getSex()))
						userSexView.setText("女");
					else
						userSexView.setText("男");
					userConstellationView.setText(userInfoDetail
							.getConstellation());
					asynLoadImage(imageLoader, userHeadView, userHeadView,
							userInfoDetail.getBigAvatar(),
							R.drawable.default_avatar);
					// The relation string from the server chooses the buttons and grid entries.
					loadAppIcon(userInfoDetail.getRelaction());
					break;
				case REQUEST_FOR_PERSON_ADD_FRIEND:
					showToast("发送添加好友请求成功。");
					closeLoading();
					break;
				case REQUEST_FOR_PERSON_DEL_FRIEND:
					showToast("解除好友请求成功。");
					// After a successful delete the buttons return to the non-friend state: add is
					// shown, delete and chat are hidden.
					addFriendView.setVisibility(View.VISIBLE);
					delFriendbtn.setVisibility(View.GONE);
					addChatBtn.setVisibility(View.GONE);
					// The local chat database is updated to match the server, using the viewer's
					// and target's names.
					MyFriendsVo temp = app.chatDataBase.getDelFriendData(app
							.getUser_2().getUserName(), userName);
					app.chatDataBase.updateFrienData(temp);
					closeLoading();
					break;

				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// All three requests handle a timeout the same way: a retry message, then close
				// the loading dialog.
				switch (requestcode) {
				case REQUEST_FOR_PERSON_PROFILE:
				case REQUEST_FOR_PERSON_ADD_FRIEND:
				case REQUEST_FOR_PERSON_DEL_FRIEND:
					showToast("网络连接超时,请稍候重试.");
					closeLoading();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// The error text from NetTools is shown as it is; only the three known codes are
				// handled.
				switch (requestcode) {
				case REQUEST_FOR_PERSON_PROFILE:
				case REQUEST_FOR_PERSON_ADD_FRIEND:
				case REQUEST_FOR_PERSON_DEL_FRIEND:
					showToast(errStr);
					closeLoading();
					break;
				}
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	/**
	 * 加载应用图标
	 */
	private void loadAppIcon(String relation) {
		// A new list is built on every reply, so repeated onResume loads replace the entries
		// instead of adding to them.
		data = new ArrayList<String>();
		// Friend: "返回" and "TA" titles, delete and chat buttons, and three shared entries.
		if ("friend".equalsIgnoreCase(relation)) {
			backView.setText("返回");
			backView.setVisibility(View.VISIBLE);
			center_view.setText("TA");
			addFriendView.setVisibility(View.GONE);
			delFriendbtn.setVisibility(View.VISIBLE);
			addChatBtn.setVisibility(View.VISIBLE);
			data.add("日历");
			data.add("圈子");
			data.add("观点");
		} else if ("visitor".equalsIgnoreCase(relation)) {
			backView.setText("返回");
			backView.setVisibility(View.VISIBLE);
			center_view.setText("TA");
			addFriendView.setVisibility(View.VISIBLE);
			delFriendbtn.setVisibility(View.GONE);
			addChatBtn.setVisibility(View.GONE);
			data.add("日历");
		} else {
			backView.setVisibility(View.VISIBLE);
			if (isFromMain) {
				backView.setText("注销");
			} else {
				backView.setText("返回");
			}
			if (app.getUser_2() != null) {
				UserInfo userInfo = app.getUser_2();
				// The fresh avatar URL is saved to Preferences and to the in-memory user, so other
				// screens show the current head image.
				Preferences.setUserHeadUrl(userInfoDetail.getBigAvatar());
				userInfo.setUserHeadUrl(userInfoDetail.getBigAvatar());
				app.setUser(userInfo);
				center_view.setText("我");
				addFriendView.setVisibility(View.GONE);
				delFriendbtn.setVisibility(View.GONE);
				addChatBtn.setVisibility(View.GONE);
				// The full set has 13 entries; "个人资料" and the others below need the login checked
				// above.
				data.add("个人资料");
				data.add("我的门店");
				data.add("签到");
				data.add("日历");
				data.add("会员卡");
				data.add("基金");
				data.add("积分兑礼");
				data.add("好友");
				data.add("圈子");
				data.add("观点");
				data.add("天气");
				data.add("节气");
				data.add("邀请");
			}
		}
		// 为GridView控件加上适配器
		personalNewZoneAdapter = new PersonalNewZoneAdapter(mContext, data);
		zoneAppView.setAdapter(personalNewZoneAdapter);
		// 为GridView控件加上点击事件监听器
		zoneAppView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Labels such as "化妆间" and "试衣间" are matched but never added by this method, so
				// those clicks do nothing.
				if (data.get(position).equals("个人资料")) {
					Intent intent = new Intent();
					intent.setClass(mContext, CommonWebViewActivity.class);
					String urlParams = "?vid=" + app.getVID() + "&username="
							+ app.getUser_2().getUserName() + "&access_token="
							+ app.getUser_2().getAccessToken();
					intent.putExtra("title", "我的帐户");
					intent.putExtra("traceName", "App:MyProfile");
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getUpdatePortrait()
							+ urlParams);
					mContext.startActivity(intent);
				} else if (data.get(position).equals("我的门店")) {
					Intent mIntent = new Intent(mContext,
							SingleStoresActivity.class);
					startActivity(mIntent);
				} else if (data.get(position).equals("签到")) {
					String ip = app.getAppConfig().getRestfulServerIP();
					Intent signinIntent = new Intent(
							PersonalNewZoneActivity.this,
							CommonWebViewActivity.class);
					signinIntent.putExtra("url", ip
							+ app.getAppConfig().getTips_signin());
					signinIntent.putExtra("title", "今日签到");
					signinIntent.putExtra("traceName", "App:CheckIn");
					startActivity(signinIntent);
				} else if (data.get(position).equals("日历")) {
					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					// "username=" is appended directly, so the configured calendar path must end
					// in '?' or '&'; friends below work the same way.
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getCalendar()
							+ "username="
							+ userName);
					intent.putExtra("title", "日历");
					startActivity(intent);
				} else if (data.get(position).equals("会员卡")) {
					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getVipCard());
					intent.putExtra("title", "会员卡");
					startActivity(intent);
				} else if (data.get(position).equals("基金")) {
					Intent intent = new Intent(mContext, FundActivity.class);
					startActivity(intent);
				} else if (data.get(position).equals("积分兑礼")) {
					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getGiftExchange());
					intent.putExtra("title", "积分兑礼");
					startActivity(intent);
				} else if (data.get(position).equals("好友")) {
					Intent intent = new Intent(mContext,
							MyFriendsActivity.class);
					// friendsType 1 and the friends URL are passed to MyFriendsActivity along with
					// the title.
					intent.putExtra("friendsType", 1);
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getFriends()
							+ "username="
							+ userName);
					intent.putExtra("title", "我的好友");
					startActivity(intent);
				} else if (data.get(position).equals("圈子")) {
					Intent intent = new Intent();
					intent.setClass(mContext, GroupActivity.class);
					// The group screen gets the profiled user's name, "Owner" ordering and a flag
					// saying it was opened from this page.
					intent.putExtra("user_name", userName);
					intent.putExtra("orderBy", "Owner");
					intent.putExtra("isFromZone", true);
					startActivity(intent);
				} else if (data.get(position).equals("观点")) {
					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					intent.putExtra("url", getMyOpinionUrl());
					intent.putExtra("title", "观点");
					startActivity(intent);
				} else if (data.get(position).equals("化妆间")
						|| data.get(position).equals("试衣间")) {
					// 不处理
				} else if (data.get(position).equals("天气")) {

					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getTips_weather());
					intent.putExtra("title", "天气");
					startActivity(intent);
				} else if (data.get(position).equals("节气")) {
					Intent intent = new Intent(mContext,
							CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig()
							.getRestfulServerIP()
							+ app.getAppConfig().getTips_24days());
					intent.putExtra("title", "节气");
					startActivity(intent);
				}
				else if (data.get(position).equals("邀请")) {
					Intent intent = new Intent(mContext,AddFriendsActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * "Zoom&username=" is joined directly onto the configured opinion path, so that path must end
	 * where the "Zoom" value belongs.
	 */
	private String getMyOpinionUrl() {
		return app.getAppConfig().getRestfulServerIP()
				+ app.getAppConfig().getMyOpinion() + "Zoom&username="
				+ userName;
	}




	/**
	 * Indeterminate and not cancelable; Back cannot dismiss it, so only closeLoading removes it.
	 */
	private void showLoading() {
		progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载",
				true, false);
	}

	/**
	 * Does nothing when no dialog is showing, so handlers can call it whether or not showLoading
	 * ran.
	 */
	private void closeLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
