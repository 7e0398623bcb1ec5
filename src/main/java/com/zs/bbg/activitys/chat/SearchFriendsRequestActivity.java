/*
 * Lists people the user can befriend, from one of four sources chosen by the "type" intent extra:
 * a keyword search on the app server (0), Sina Weibo bilateral friends (1), Tencent Weibo fans (2)
 * or phone contacts (3). Weibo pages are fetched through the Weibo SDK, and their JSON reaches the
 * handler, which collects open ids and posts them to the server. The server's reply is parsed by
 * HWDSAXParser, split by state and sorted by pinyin on a worker thread, then handed back to the
 * handler, which fills newFriendsList and tempDataList. The adapter draws newFriendsList with add,
 * invite or chat actions. For contacts, a 27-cell letter index driven by touch jumps the list
 * through indexMap. pageIndex is one counter shared by every paging path.
 */
package com.zs.bbg.activitys.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;
import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.activitys.subject.InviteEditActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.PingYinUtil;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.utils.FriendshipsAPI;
import com.zs.bbg.vo.NewFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ThirdFriendVo;
import com.zs.bbg.widgets.MyListView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 搜索朋友列表
 */
public class SearchFriendsRequestActivity extends BaseActivity {
	private Context context = this;
	private TextView et_searchfriends_search;
	private RelativeLayout ly_tyitle;
	private LinearLayout ly_addfriends_index;
	private TextView footView_textView;
	/**
	 * Holds the search text URL-encoded as UTF-8 by initData. It stays empty for the other types
	 * and is sent as the Keywords parameter.
	 */
	private String keyWords = "";
	/**
	 * Unfiltered copy of every loaded row. The text watcher refills newFriendsList from it before
	 * each filter pass, so a narrowing filter can later be widened again.
	 */
	private List<NewFriendsVo> tempDataList;
	/**
	 * The list the adapter renders. Keyword filtering removes entries from it in place, and the
	 * contacts handler replaces it with a new list object.
	 */
	private List<NewFriendsVo> newFriendsList;
	private MyListView listview_searchfriends;
	/**
	 * Last parsed search response. On a bottom scroll, its count minus one is compared with the
	 * number of loaded rows to decide whether another page is requested.
	 */
	private ReturnArrayVo searchReturnArrayVo;
	/**
	 * Read once from the intent in initData. It then selects paging behaviour, row layout, invite
	 * text and whether the letter index reacts to touches.
	 */
	private int type = 0;// 0 搜索 1 新浪 2 腾讯 3 通讯录
	private TextView center_view;
	private View footer_view;
	private NetTools netTool;
	/**
	 * Rebuilt from scratch at the start of every handler message. A Platform parameter is then
	 * appended once before the open-id check is posted.
	 */
	private String openFriendsUrl = "";
	private NetTools.OnRequestResult onRequestResult;
	private AsyncImageLoader imageLoader;
	private SearchFriendsAdapter searchFriendsAdapter;
	/**
	 * Set once a Sina page returns fewer than 200 users. After that, bottom scrolls for types 1
	 * and 2 load nothing more.
	 */
	private boolean isLoginOver = false;
	/**
	 * Starts at 1. getData sends pageIndex - 1 and then increments, so after the first search
	 * request it is 2. That is why the failure branches test pageIndex == 2 to spot a failed first
	 * page. The Sina and Tencent paths send it unchanged and increment it in the handler.
	 */
	private int pageIndex = 1;
	/**
	 * Every third-party friend collected so far. getUserInfoByOpenId searches it by open id to
	 * copy names and avatars onto server rows.
	 */
	private ArrayList<ThirdFriendVo> thirdFriendVos;
	/**
	 * Tencent fans buffered across pages. The buffer is flushed into thirdFriendVos and posted to
	 * the server once it reaches 200 or the feed ends.
	 */
	private List<ThirdFriendVo> tempQQThirdFriendVos;
	/**
	 * Request codes given to NetTools and switched on in onRequestResult. The Sina code is also
	 * used for the Tencent open-id check, so both platforms share one reply path.
	 */
	private static final int REQUEST_FOR_CMD_GET_SEARCHFRIENDS_INFO = 1;
	private static final int REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO = 2;
	private static final int REQUEST_FOR_PERSON_ADD_FRIEND = 3;
	private static final int REQUEST_FOR_CONTACT_ADD_FRIEND = 4;
	private ProgressDialog progressDialog;
	/**
	 * Sina user id, parsed from the "uid" extra in initData and passed to every bilateral request.
	 */
	private long lUid = 0;
	/**
	 * Handler message codes. The first two carry raw JSON strings from the Weibo callbacks; the
	 * last two carry sorted NewFriendsVo lists from the worker threads.
	 */
	private static final int FRIENDS_SINA_GET = 0x001;
	private static final int FRIENDS_QQ_GET = 0x002;
	private static final int CONTACTS_SET_ChANGED = 0x003;
	private static final int WEIBO_SET_ChANGED = 0x004;
	/**
	 * openId and accessToken are filled from Preferences.getQqLogin(), split on commas, taking
	 * fields 0 and 2.
	 */
	private String openId = "";
	private String accessToken = "";
	private ImageView nullData;
	/**
	 * Phone numbers taken from the intent and sent unchanged as the PhoneNumbers form field.
	 */
	private String phoneNubs = "";
	/**
	 * Maps a phone number to a local contact name. For type 3 it is replaced by the intent's
	 * serializable extra and used to name server rows.
	 */
	private HashMap<String, String> contactsMap = new HashMap<String, String>();
	/**
	 * Maps a first letter to the list position of its first row, stored as the string of i + 1.
	 * dispatchTouchEvent uses it to decide which index cells respond and where to jump.
	 */
	private HashMap<String, String> indexMap = new HashMap<String, String>();
	/**
	 * Letter last highlighted while the list scrolls, so the index cells are repainted only when
	 * the letter changes.
	 */
	private String currentCatalog = "";
	/**
	 * Set when Tencent returns a null data field. Later bottom scrolls then only show the end text
	 * instead of fetching again.
	 */
	private boolean isTencentWeiboOver;
	/**
	 * Subtracted together with the title height from raw touch Y to map a touch into the index
	 * bar's bands.
	 */
	private int statusBarHeight;// 状态栏高度

	/***
	 * 文字改变时的回调类
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Reads the whole field rather than the changed slice, so each keystroke re-filters from
		// the full list.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyword = et_searchfriends_search.getText().toString();
			// With text present, the full list is restored and then narrowed. With the field
			// empty, the full list is restored and shown without filtering. state_list records
			// which case applied last.
			if (keyword != null && keyword.length() > 0) {
				state_list = 1;
				newFriendsList.clear();
				newFriendsList.addAll(tempDataList);
				getFilterFromKey(keyword);
			} else {
				state_list = 0;
				newFriendsList.clear();
				newFriendsList.addAll(tempDataList);
				searchFriendsAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Set to 1 by the text watcher while a keyword is present and to 0 when the field is empty.
	 */
	private int state_list = 0;

	/***
	 * 对listview里的数据进行过滤
	 * 
	 * @param key
	 */
	private void getFilterFromKey(String key) {
		// Uppercase, tone-less output so that the pinyin initials can be compared with the
		// uppercased key.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// Walks backwards so that remove(i) only shifts entries that have already been checked.
		for (int i = newFriendsList.size() - 1; i >= 0; i--) {
			char[] nameChar = newFriendsList.get(i).getNickName().toCharArray();
			String pinyinName = "";
			for (int j = 0; j < nameChar.length; j++) {
				// Only characters in U+4E00..U+9FA5 become initials; every other character is kept
				// as it is. Example: nickname "张三abc" gives "ZSabc". Key "zs" matches through the
				// initials. Key "ab" fails on "ZSabc" but matches the uppercased nickname "张三ABC",
				// so the row is kept.
				if (Character.toString(nameChar[j]).matches("[\\u4E00-\\u9FA5]")) {
					try {
						// Takes the first letter of the first reading, so a character with several
						// readings contributes only one initial.
						pinyinName += PinyinHelper.toHanyuPinyinStringArray(
								nameChar[j], defaultFormat)[0].charAt(0);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				} else {
					pinyinName += nameChar[j];
				}
			}
			// The empty branch keeps the row; only rows matching neither the initials nor the
			// nickname are removed.
			if (pinyinName.contains(key.toUpperCase())
					|| newFriendsList.get(i).getNickName().toUpperCase()
							.contains(key.toUpperCase())) {
			} else {
				newFriendsList.remove(i);
			}
		}
		searchFriendsAdapter.notifyDataSetChanged();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The open-id check URL is rebuilt on every message, so each post gets exactly one
			// Platform parameter added to a fresh copy.
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=User.OpenFriends.Checking.get"
					+ "&vid=" + app.getVID()
					+ "&AccessToken="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName();
			openFriendsUrl = url;

			switch (msg.what) {
			case FRIENDS_SINA_GET:// 新浪微博好友获取回调
				String data = (String) msg.obj;
				List<ThirdFriendVo> tempThirdFriendVos = new ArrayList<ThirdFriendVo>();
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject != null) {
						if (jsonObject.has("users")) {
							JSONArray userArray = jsonObject
									.getJSONArray("users");
							// 200 is the page size requested in getSinaFriends, so a shorter page
							// is treated as the last one: paging stops and the end text is shown.
							if (userArray.length() < 200) {
								isLoginOver = true;
								footer_view.setVisibility(View.VISIBLE);
								footView_textView.setText("数据全部加载完毕");
							} else {
								footer_view.setVisibility(View.GONE);
							}
							// Copies id, name and avatar when each key is present. Entries without
							// an id keep whatever default open id ThirdFriendVo has.
							for (int i = 0; i < userArray.length(); i++) {
								ThirdFriendVo thirdFriendVo = new ThirdFriendVo();
								JSONObject friendJson = userArray
										.getJSONObject(i);
								if (friendJson.has("id")) {
									thirdFriendVo.setOpenId(friendJson
											.getString("id"));
								}
								if (friendJson.has("name")) {
									thirdFriendVo.setName(friendJson
											.getString("name"));
								}
								if (friendJson.has("profile_image_url")) {
									thirdFriendVo.setHeadUrl(friendJson
											.getString("profile_image_url"));
								}
								tempThirdFriendVos.add(thirdFriendVo);
							}
						}

						// Advances the Sina page even when the response has no "users" array.
						pageIndex++;
						// Joins the page's open ids with commas and no trailing comma. Example:
						// ids a, b, c give "a,b,c".
						StringBuilder stringBuilder = new StringBuilder();
						for (int i = 0; i < tempThirdFriendVos.size(); i++) {
							if (i == tempThirdFriendVos.size() - 1) {
								stringBuilder.append(tempThirdFriendVos.get(i)
										.getOpenId());
							} else {
								stringBuilder.append(tempThirdFriendVos.get(i)
										.getOpenId() + ",");
							}

						}
						// Kept so that queryWeiboUserInfo can later copy names and avatars onto
						// the server's rows.
						thirdFriendVos.addAll(tempThirdFriendVos);

						String ids = stringBuilder.toString();
						openFriendsUrl += "&Platform=3";
						Map<String, String> idsMap = new HashMap<String, String>();
						idsMap.put("OpenIds", ids);
						Map<String, File> nullMap = new HashMap<String, File>();
						// Sends the ids as a form field with an empty file map. The reply arrives
						// in onSuccess under REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO.
						netTool.postFile(REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO,
								openFriendsUrl, idsMap, nullMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FRIENDS_QQ_GET:// QQ微博好友获取
				String tencentData = (String) msg.obj;
				try {
					JSONObject tencentJson = new JSONObject(tencentData);
					if (tencentJson.has("data")) {
						String rootStr = tencentJson.getString("data");
						// A JSON null in "data" reads back as the string "null" and marks the end
						// of the feed. Buffered fans are then flushed and posted with Platform=2,
						// the end text is shown, and break leaves the switch.
						if (rootStr == null || "null".equals(rootStr)) {
							isTencentWeiboOver = true;
							StringBuilder stringBuilder = new StringBuilder();
							for (int i = 0; i < tempQQThirdFriendVos.size(); i++) {
								if (i == tempQQThirdFriendVos.size() - 1) {
									stringBuilder.append(tempQQThirdFriendVos
											.get(i).getOpenId());
								} else {
									stringBuilder.append(tempQQThirdFriendVos
											.get(i).getOpenId() + ",");
								}

							}
							thirdFriendVos.addAll(tempQQThirdFriendVos);
							tempQQThirdFriendVos.clear();
							String ids = stringBuilder.toString();
							openFriendsUrl += "&Platform=2";
							Map<String, String> idsMap = new HashMap<String, String>();
							idsMap.put("OpenIds", ids);
							Map<String, File> nullMap = new HashMap<String, File>();
							netTool.postFile(REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO,
									openFriendsUrl, idsMap, nullMap);
							footer_view.setVisibility(View.VISIBLE);
							footView_textView.setText("数据全部加载完毕");
							break;
						}
						// Otherwise "data" is an object whose "info" array holds one page of
						// users.
						JSONObject dataObject = tencentJson.getJSONObject("data");
						if (dataObject != null) {
							if (dataObject.has("info")) {
								JSONArray infoObjects = dataObject
										.getJSONArray("info");
								for (int i = 0; i < infoObjects.length(); i++) {
									ThirdFriendVo thirdFriendVo = new ThirdFriendVo();
									JSONObject userObject = infoObjects
											.getJSONObject(i);

									if (userObject != null) {
										// Fields are filled only for entries that have an openid.
										// The avatar is the "head" value with "/50" appended.
										if (userObject.has("openid")) {
											thirdFriendVo
													.setOpenId(userObject
															.getString("openid"));
											thirdFriendVo.setHeadUrl(userObject
													.getString("head") + "/50");
											thirdFriendVo
													.setName(userObject
															.getString("nick"));
											thirdFriendVo
													.setQqName(userObject
															.getString("name"));
											if (userObject.has("isfans")) {
												thirdFriendVo.setFans(userObject
														.getBoolean("isfans"));
											}
										}
									}
									// Only entries whose isfans is true are buffered; all others
									// are discarded.
									if (thirdFriendVo.isFans()) {
										tempQQThirdFriendVos
												.add(thirdFriendVo);
									}
								}
								pageIndex++;
								// While fewer than 200 fans are buffered, the next page (30 per
								// request) is fetched straight away, so one scroll can chain
								// several requests. At 200 or more, the buffer is posted to the
								// server.
								if (tempQQThirdFriendVos.size() < 200) {
									getTencentFriends(openId, accessToken);
								} else {
									StringBuilder stringBuilder = new StringBuilder();
									for (int i = 0; i < tempQQThirdFriendVos
											.size(); i++) {
										if (i == tempQQThirdFriendVos.size() - 1) {
											stringBuilder.append(tempQQThirdFriendVos
													.get(i).getOpenId());
										} else {
											stringBuilder.append(tempQQThirdFriendVos
													.get(i).getOpenId() + ",");
										}

									}
									thirdFriendVos.addAll(tempQQThirdFriendVos);
									tempQQThirdFriendVos.clear();
									String ids = stringBuilder.toString();
									openFriendsUrl += "&Platform=2";
									Map<String, String> idsMap = new HashMap<String, String>();
									idsMap.put("OpenIds", ids);
									Map<String, File> nullMap = new HashMap<String, File>();
									netTool.postFile(
											REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO,
											openFriendsUrl, idsMap, nullMap);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CONTACTS_SET_ChANGED:// 通讯录好友获取回调
				// Contact results arrive already grouped and sorted, so the list is replaced
				// rather than appended.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				newFriendsList = (List<NewFriendsVo>) msg.obj;
				// Records only the first row of each first letter. Example: sorted nicknames
				// "Amy", "Anna", "Bob" give A -> "1" and B -> "3".
				for (int i = 0; i < newFriendsList.size(); i++) {
					String catalog = converterToFirstSpell(newFriendsList.get(i).getNickName()).substring(0, 1);
					if (!indexMap.containsKey(catalog))
						indexMap.put(catalog, String.valueOf(i + 1));
				}
				// Fills the filter backup from the new list.
				tempDataList.addAll(newFriendsList);
				searchFriendsAdapter.notifyDataSetChanged();
				break;
			case WEIBO_SET_ChANGED:// 微博好友获取回调
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				List<NewFriendsVo> pageFriendsList = (List<NewFriendsVo>) msg.obj;
				// Each Weibo page is appended to both the displayed list and the backup used for
				// filtering.
				newFriendsList.addAll(pageFriendsList);
				tempDataList.addAll(pageFriendsList);
				searchFriendsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData, because initData uses center_view, the footer and
		// the adapter created there.
		setContentView(R.layout.activity_searchfriends_request);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			// Only the back view is handled; other clicks routed to this activity do nothing here.
			finish();
			break;
		}
	}

	/***
	 * 初始化界面
	 */
	@Override
	protected void initViews() {
		ly_tyitle = (RelativeLayout) findViewById(R.id.ly_tyitle);

		findViewById(R.id.right_view).setVisibility(View.INVISIBLE);
		center_view = (TextView) findViewById(R.id.center_view);
		ly_addfriends_index = (LinearLayout) findViewById(R.id.ly_addfriends_index);
		// Resets the first 27 children of the index bar to gray at size 14. dispatchTouchEvent
		// also assumes exactly these 27 cells.
		for (int j = 0; j < 27; j++) {
			TextView indexText = (TextView) ly_addfriends_index.getChildAt(j);
			indexText.setTextColor(getResources().getColor(R.color.gray));
			indexText.setTextSize(14);
		}

		nullData = (ImageView) findViewById(R.id.iv_search_null_data);
		nullData.setOnClickListener(this);
		tempDataList = new ArrayList<NewFriendsVo>();
		newFriendsList = new ArrayList<NewFriendsVo>();
		// NetTools and its result callback are installed before initData issues any request.
		netTool = new NetTools(this);
		iniNetRequestEvent();
		imageLoader = new AsyncImageLoader(mContext);
		searchFriendsAdapter = new SearchFriendsAdapter();
		listview_searchfriends = (MyListView) findViewById(R.id.listview_searchfriends_request);
		listview_searchfriends.setAdapter(searchFriendsAdapter);
		listview_searchfriends
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						case SCROLL_STATE_IDLE:
							// Fires once scrolling stops with the last position visible. getCount
							// includes the footer view, so this is the footer's position.
							if (listview_searchfriends.getLastVisiblePosition() == (listview_searchfriends
									.getCount() - 1)) {// 是否滚动到底部
								if (type == 0) {
									// searchReturnArrayVo is set by an earlier search response. If
									// none has arrived, it is null and the search is requested again.
									if (searchReturnArrayVo != null
											&& searchReturnArrayVo.getCount() - 1 == newFriendsList
											.size()) {
										footer_view.setVisibility(View.VISIBLE);
										footView_textView.setText("数据全部加载完毕");
									} else {
										footer_view.setVisibility(View.VISIBLE);
										footView_textView.setText("正在加载数据……");
										getData();
									}
								} else if (type == 3) {
									footer_view.setVisibility(View.VISIBLE);
									footView_textView.setText("数据全部加载完毕");
								} else {
									// Sina and Tencent fetches run on new threads; their SDK
									// callbacks reach the UI through the handler.
									if (!isLoginOver) {
										footer_view.setVisibility(View.VISIBLE);
										footView_textView.setText("正在加载数据……");
										if (type == 1) {
											new Thread(new Runnable() {
												@Override
												public void run() {
													getSinaFriends(lUid);
												}
											}).start();

										} else if (type == 2) {// 加载腾讯好友
											new Thread(new Runnable() {
												@Override
												public void run() {
													// Once the Tencent feed has ended, only the footer
													// text changes, posted through runOnUiThread because
													// this runs on a worker thread.
													if (!isTencentWeiboOver) {
														getTencentFriends(
																openId,
																accessToken);
													} else {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																footView_textView
																		.setText("数据全部加载完毕");
															}
														});
													}
												}
											}).start();
										}
									} else {
									}
								}
							}
							listview_searchfriends.getFirstVisiblePosition();
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Records the first visible index in MyListView; dispatchTouchEvent reads
						// it back to highlight the current letter while scrolling.
						listview_searchfriends
								.setFirstItemIndex(firstVisibleItem);
					}
				});

		// The footer starts hidden and is shown only for loading or end-of-data text.
		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		footView_textView = (TextView) footer_view
				.findViewById(R.id.textview_fotter_text);
		footer_view.setVisibility(View.GONE);
		listview_searchfriends.addFooterView(footer_view);
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	/***
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		isTencentWeiboOver = false;
		tempQQThirdFriendVos = new ArrayList<ThirdFriendVo>();
		thirdFriendVos = new ArrayList<ThirdFriendVo>();
		// Measured once here, because every touch on the index needs it.
		statusBarHeight = getStatusBarHeight();// 获取状态栏高度
		// Shown for every type and dismissed by whichever response handler runs first. Being
		// cancelable, it can also be closed with back.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, false);
		progressDialog.setCancelable(true);
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			center_view.setText("搜索结果");
			try {
				// Encodes the search text once so it can be placed directly into the query string
				// by getData.
				keyWords = URLEncoder.encode(
						getIntent().getStringExtra("keyWords"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			getData();
		} else {
			// The search bar is shown only for types 1 to 3, so et_searchfriends_search and its
			// text watcher exist only for those types.
			LinearLayout ly_searchfriends_search = (LinearLayout) findViewById(R.id.ly_searchfriends_search);
			ly_searchfriends_search.setVisibility(View.VISIBLE);
			et_searchfriends_search = (TextView) findViewById(R.id.et_searchfriends_search);
			et_searchfriends_search.addTextChangedListener(textWatcher);
			if (type == 1) {
				center_view.setText("新浪微博好友");
				String sUid = getIntent().getStringExtra("uid");
				// Long.valueOf throws NumberFormatException if the uid extra is not numeric.
				lUid = Long.valueOf(sUid);

				new Thread(new Runnable() {
					@Override
					public void run() {
						getSinaFriends(lUid);
					}
				}).start();
			} else if (type == 2) {
				center_view.setText("腾讯微博好友");
				// Login data is stored as one comma-separated string; fields 0 and 2 hold the open
				// id and the token.
				String[] s = Preferences.getQqLogin().split(",");
				openId = s[0];
				accessToken = s[2];
				new Thread(new Runnable() {
					@Override
					public void run() {
						getTencentFriends(openId, accessToken);
					}
				}).start();
			} else if (type == 3) {
				center_view.setText("通讯录好友");
				phoneNubs = getIntent().getStringExtra("phoneNubs");
				contactsMap = (HashMap<String, String>) getIntent()
						.getSerializableExtra("contactsMap");
				// Contacts are checked in one request, with no paging.
				getContactData(phoneNubs);
			}
		}
	}

	/***
	 * 获取通讯录好友
	 * 
	 * @param phoneNubs
	 */
	private void getContactData(String phoneNubs) {
		// Posts the phone numbers as a form field to the phone-friends check. The reply is handled
		// under REQUEST_FOR_CONTACT_ADD_FRIEND.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=User.PhoneFriends.Checking.get" + "&vid="
				+ app.getVID() + "&UserName="
				+ app.getUser_2().getUserName();
		Map<String, String> nubMap = new HashMap<String, String>();
		Map<String, File> fileMap = new HashMap<String, File>();
		nubMap.put("PhoneNumbers", phoneNubs);
		netTool.postFile(REQUEST_FOR_CONTACT_ADD_FRIEND, url, nubMap,
				fileMap);
	}

	/***
	 * 获取腾讯微博好友
	 * 
	 * @param openId
	 * @param accessToken
	 */
	protected void getTencentFriends(String openId, String accessToken) {
		// Wraps the stored token in an Oauth2AccessToken and asks for 30 users at the current
		// pageIndex. The response string is handed to the handler so that parsing and view updates
		// run on the UI thread. The IO and API error callbacks are empty, so a failed page
		// produces no message.
		Oauth2AccessToken oAuthV2 = new Oauth2AccessToken();
		oAuthV2.setToken(accessToken);
		FriendshipsAPI friendsApi = new FriendshipsAPI(oAuthV2);
		friendsApi.getTencentWeiboFriends(openId, "YOUR_TENCENT_APP_KEY",
				oAuthV2.getToken(), 30, pageIndex, new RequestListener() {
					@Override
					public void onIOException(IOException e) {
					}

					@Override
					public void onError(WeiboException e) {
					}

					@Override
					public void onComplete(String response) {
						SearchFriendsRequestActivity.this.handler
								.obtainMessage(FRIENDS_QQ_GET, response).sendToTarget();
						Log.i("data--", response);
					}
				});
	}

	/***
	 * 获取新浪微博好友
	 * 
	 * @param lUid
	 */
	private void getSinaFriends(long lUid) {
		// Requests 200 bilateral friends per page. The handler's "fewer than 200" end test depends
		// on this same count.
		FriendshipsAPI api = new FriendshipsAPI(Constants.sinaAccessToken);
		api.bilateral(lUid, 200, pageIndex, new RequestListener() {
			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(WeiboException e) {
			}

			@Override
			public void onComplete(String response) {
				SearchFriendsRequestActivity.this.handler.obtainMessage(FRIENDS_SINA_GET,
						response).sendToTarget();
			}
		});
	}

	/***
	 * 获取加好友数据
	 */
	private void getData() {
		// Sends a zero-based PageIndex (pageIndex - 1) with page size 200, then advances pageIndex
		// right away. Example: the first call sends 0 and leaves pageIndex at 2.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=User.Search.get"
				+ "&vid=" + app.getVID() + "&PageIndex="
				+ (pageIndex - 1) + "&PageSize=200"
				+ "&Keywords=" + keyWords + "&AccessToken="
				+ app.getUser_2().getAccessToken() + "&UserName="
				+ app.getUser_2().getUserName();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_SEARCHFRIENDS_INFO, url, 1,
				context);
		pageIndex++;
	}

	/***
	 * 网络请求回调
	 */
	private void iniNetRequestEvent() {
		// Every failure path dismisses the progress dialog. When the first page fails, it shows
		// the empty-data image and rolls pageIndex back.
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				showToast("网络连接超时,请稍候重试.");
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_SEARCHFRIENDS_INFO:
					if (pageIndex == 2) {
						pageIndex--;
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				case REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO:
					if (pageIndex == 2) {
						pageIndex--;
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				case REQUEST_FOR_CONTACT_ADD_FRIEND:
					// Contacts never advance pageIndex, so the first-load test here is pageIndex
					// == 1, and the decrement leaves it at 0.
					if (pageIndex == 1) {
						pageIndex--;
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// A new parser per response; all three list replies go through
				// parseNewFriendsList.
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_SEARCHFRIENDS_INFO:// 数据获取到
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Hides the loading footer as soon as a search page arrives.
					footer_view.setVisibility(View.GONE);
					searchReturnArrayVo = parser.parseNewFriendsList(respondStr);
					if (searchReturnArrayVo != null
							&& searchReturnArrayVo.getCount() > 0) {
						List<NewFriendsVo> FriendsList = (List<NewFriendsVo>) searchReturnArrayVo
								.getData();
						// Drops rows whose user name ends with the current user's name. The loop
						// advances i after each remove.
						for (int i = 0; i < FriendsList.size(); i++) {
							if (FriendsList.get(i).getUserName()
									.endsWith(app.getUser_2().getUserName())) {
								FriendsList.remove(i);
							}
						}
						// If nothing remains, the empty-data image is shown only for the first
						// page; break leaves the switch without refreshing the list.
						if (FriendsList.size() == 0) {
							if (pageIndex == 2) {// 如果是第一次获取数据
								pageIndex--;
								nullData.setVisibility(View.VISIBLE);
							}
							break;
						}
						newFriendsList.addAll(FriendsList);
						searchFriendsAdapter.notifyDataSetChanged();
					} else {
						if (pageIndex == 2) {// 如果是第一次获取数据
							pageIndex--;
							nullData.setVisibility(View.VISIBLE);
						}
					}
					break;
				case REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO:// 获取微博好友列表返回数据
					ReturnArrayVo sinaReturnArrayVo = parser
							.parseNewFriendsList(respondStr);
					if (sinaReturnArrayVo != null
							&& sinaReturnArrayVo.getCount() > 0) {
						List<NewFriendsVo> getFriendsList = (List<NewFriendsVo>) sinaReturnArrayVo
								.getData();
						// Runs on the UI thread before sorting, so rows of state "2" sort by the
						// third-party name copied onto them.
						queryWeiboUserInfo(getFriendsList);

						final List<NewFriendsVo> FriendsList = getFriendsList;
						// Grouping and pinyin sorting run off the UI thread. The result is posted
						// back with WEIBO_SET_ChANGED, and only the handler touches the lists.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<NewFriendsVo> oneFriendsList = new ArrayList<NewFriendsVo>();
								List<NewFriendsVo> twoFriendsList = new ArrayList<NewFriendsVo>();
								List<NewFriendsVo> threeFriendsList = new ArrayList<NewFriendsVo>();
								// Splits rows by state "1", "2" and "3". Rows with any other state
								// are left out of the result.
								for (int i = 0; i < FriendsList.size(); i++) {
									if ("1".equals(FriendsList.get(i).getState())) {
										oneFriendsList.add(FriendsList.get(i));
									} else if ("2".equals(FriendsList.get(i)
											.getState())) {
										twoFriendsList.add(FriendsList.get(i));
									} else if ("3".equals(FriendsList.get(i)
											.getState())) {
										threeFriendsList.add(FriendsList.get(i));
									}
								}
								List<NewFriendsVo> changeFriendsList = new ArrayList<NewFriendsVo>();
								// Concatenates the three groups in state order 1, 2, 3, each
								// sorted by PingYinUtil.getPingYin of the nickname. Example: state
								// 1 ["Zoe", "Amy"] and state 3 ["Bob"] give Amy, Zoe, Bob.
								for (int i = 0; i < 3; i++) {
									if (i == 0) {
										Collections.sort(
												oneFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(oneFriendsList);
									} else if (i == 1) {
										Collections.sort(
												twoFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(twoFriendsList);
									} else if (i == 2) {
										Collections.sort(
												threeFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(threeFriendsList);
									}
								}
								handler.obtainMessage(WEIBO_SET_ChANGED,
										changeFriendsList).sendToTarget();
							}
						}).start();
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (pageIndex == 2) {
							pageIndex--;
							nullData.setVisibility(View.VISIBLE);
						}
					}
					break;
				// The add-friend post from addNewFriends ends here with a toast; there is no list
				// change.
				case REQUEST_FOR_PERSON_ADD_FRIEND:// 加好友成功
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToast("发送添加好友请求成功。");
					break;
				case REQUEST_FOR_CONTACT_ADD_FRIEND:// 通讯录回调
					ReturnArrayVo contactReturnArrayVo = parser
							.parseNewFriendsList(respondStr);
					if (contactReturnArrayVo != null
							&& contactReturnArrayVo.getCount() > 0) {
						List<NewFriendsVo> getFriendsList = (List<NewFriendsVo>) contactReturnArrayVo
								.getData();
						// A matched phone number takes the local contact name as its nickname, and
						// any other row uses the number itself. Every row then has a nickname for
						// sorting, index letters and display.
						for (int i = 0; i < getFriendsList.size(); i++) {
							if (contactsMap.containsKey(getFriendsList.get(i)
									.getPhoneNum())) {
								getFriendsList.get(i).setNickName(
										contactsMap.get(getFriendsList.get(i)
												.getPhoneNum()));
							} else {
								getFriendsList.get(i).setNickName(
										getFriendsList.get(i).getPhoneNum());
							}
						}
						final List<NewFriendsVo> allFriendsList = getFriendsList;
						// Same grouping and sort as the Weibo branch, but posted with
						// CONTACTS_SET_ChANGED, which replaces the list and builds indexMap.
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<NewFriendsVo> oneFriendsList = new ArrayList<NewFriendsVo>();
								List<NewFriendsVo> twoFriendsList = new ArrayList<NewFriendsVo>();
								List<NewFriendsVo> threeFriendsList = new ArrayList<NewFriendsVo>();
								for (int i = 0; i < allFriendsList.size(); i++) {
									if ("1".equals(allFriendsList.get(i)
											.getState())) {
										oneFriendsList.add(allFriendsList
												.get(i));
									} else if ("2".equals(allFriendsList.get(i)
											.getState())) {
										twoFriendsList.add(allFriendsList
												.get(i));
									} else if ("3".equals(allFriendsList.get(i)
											.getState())) {
										threeFriendsList.add(allFriendsList
												.get(i));
									}
								}
								List<NewFriendsVo> changeFriendsList = new ArrayList<NewFriendsVo>();
								for (int i = 0; i < 3; i++) {
									if (i == 0) {
										Collections.sort(
												oneFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(oneFriendsList);
									} else if (i == 1) {
										Collections.sort(
												twoFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(twoFriendsList);
									} else if (i == 2) {
										Collections.sort(
												threeFriendsList,
												new Comparator<NewFriendsVo>() {
													@Override
													public int compare(
															NewFriendsVo lhs,
															NewFriendsVo rhs) {
														String lhsPinyin = PingYinUtil
																.getPingYin(lhs
																		.getNickName());
														String rhsPinyin = PingYinUtil
																.getPingYin(rhs
																		.getNickName());
														return lhsPinyin
																.compareTo(rhsPinyin);
													}
												});
										changeFriendsList
												.addAll(threeFriendsList);
									}
								}
								handler.obtainMessage(CONTACTS_SET_ChANGED,
										changeFriendsList).sendToTarget();
							}
						}).start();
					} else {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// An empty contacts reply shows the empty-data image while pageIndex is
						// still 1.
						if (pageIndex == 1) {
							nullData.setVisibility(View.VISIBLE);
						}
					}
					break;

				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Same rollback rules as onTimeOut, except that the contacts branch leaves
				// pageIndex unchanged.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast(errStr);
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_SEARCHFRIENDS_INFO:
					if (pageIndex == 2) {
						pageIndex--;
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				case REQUEST_FOR_CMD_GET_SINAFRIENDS_INFO:
					if (pageIndex == 2) {
						pageIndex--;
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				case REQUEST_FOR_CONTACT_ADD_FRIEND:
					if (pageIndex == 1) {
						nullData.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/***
	 * 获取用户信息
	 * 
	 * @param newFriendsList
	 */
	private void queryWeiboUserInfo(List<NewFriendsVo> newFriendsList) {
		// For state "2" rows, copies the avatar and name from the matching third-party entry. For
		// Tencent it also puts the entry's qqName into userName, which the Tencent invite uses as
		// the @ handle.
		for (NewFriendsVo newFriendsVo : newFriendsList) {
			if ("2".equals((newFriendsVo.getState()))) {
				ThirdFriendVo thirdFriendVo = getUserInfoByOpenId(newFriendsVo
						.getOpenID());
				newFriendsVo.setAvatar(thirdFriendVo.getHeadUrl());
				newFriendsVo.setNickName(thirdFriendVo.getName());
				if (type == 2) {
					newFriendsVo.setUserName(thirdFriendVo.getQqName());
				}
			}
		}
	}

	/***
	 * 根据openid找用户
	 * 
	 * @param openId
	 * @return
	 */
	private ThirdFriendVo getUserInfoByOpenId(String openId) {
		// Linear scan of every collected third-party friend. It returns the first entry whose open
		// id matches, or null if there is none.
		for (ThirdFriendVo thirdFriendVo : this.thirdFriendVos) {
			if (openId.equals(thirdFriendVo.getOpenId())) {
				return thirdFriendVo;
			}
		}
		return null;
	}

	/***
	 * 加好友请求
	 * 
	 * @param userName
	 */
	public void addNewFriends(final String userName) {
		// Builds a dialog around a text field. On confirm, it posts the add request with the
		// URI-encoded verification text; the result appears as a toast in onSuccess.
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_request_friends,
				(ViewGroup) findViewById(R.id.request_dialog));
		final EditText quest_content = (EditText) layout
				.findViewById(R.id.request_content);
		Dialog dialog = new AlertDialog.Builder(mContext).setTitle("请输入好友验证信息")
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = app.getAppConfig().getInterFaceAddress()
								+ "&format=xml"
								+ "&method=User.friends.request.add"
								+ "&vid=" + app.getVID()
								+ "&FriendUserName="
								+ userName + "&Access_Token="
								+ app.getUser_2().getAccessToken()
								+ "&UserName="
								+ app.getUser_2().getUserName()
								+ "&RequestContent="
								+ Uri.encode(quest_content.getText().toString());
						netTool.postToUrl(REQUEST_FOR_PERSON_ADD_FRIEND, url,
								new ArrayList<>());
					}
				}).setNegativeButton("取消", null).create();
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.show();
		// Focuses the field, then uses a Timer to ask for the soft keyboard 100 ms later, after
		// the dialog has been shown.
		quest_content.setFocusable(true);
		quest_content.setFocusableInTouchMode(true);
		quest_content.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) quest_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(quest_content, 0);
			}
		}, 100);
	}

	/***
	 * 加好友列表适配器
	 */
	public class SearchFriendsAdapter extends BaseAdapter {

		/**
		 * Reads the newFriendsList field on every call, so a list replaced in the handler appears
		 * after notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return newFriendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newFriendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final NewFriendsViewHolder holder;
			// Inflates and caches child views once per recycled row. Because rows are reused, each
			// branch below resets visibility, text and listeners.
			if (convertView == null) {
				holder = new NewFriendsViewHolder();
				convertView = LayoutInflater.from(SearchFriendsRequestActivity.this)
						.inflate(R.layout.searchfriends_listview_item, null);
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.iv_searchfriends_head = (ImageView) convertView
						.findViewById(R.id.iv_searchfriends_head);
				holder.tv_searchfriends_name = (TextView) convertView
						.findViewById(R.id.tv_searchfriends_name);
				holder.tv_searchfriends_constellation = (TextView) convertView
						.findViewById(R.id.tv_searchfriends_constellation);
				holder.tv_searchfriends_sex = (TextView) convertView
						.findViewById(R.id.tv_searchfriends_sex);
				holder.bt_searchfriends_state = (TextView) convertView
						.findViewById(R.id.bt_searchfriends_state);
				holder.tv_searchfriends_state = (TextView) convertView
						.findViewById(R.id.tv_searchfriends_state);
				convertView.setTag(holder);
			} else {
				holder = (NewFriendsViewHolder) convertView.getTag();
			}
			// Loads the avatar asynchronously, showing the default head image until it arrives.
			asynLoadImage(imageLoader, listview_searchfriends,
					holder.iv_searchfriends_head, newFriendsList.get(position)
							.getAvatar(), R.drawable.friend_default_head);
			holder.tv_searchfriends_name.setText(newFriendsList.get(position)
					.getNickName());
			holder.tv_searchfriends_name.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			holder.tv_searchfriends_name.getPaint().setFakeBoldText(true);
			holder.tv_searchfriends_constellation.setText(newFriendsList.get(
					position).getConstellation());
			// Maps "male" and "female" case-insensitively; any other value clears the label.
			if ("male".equalsIgnoreCase(newFriendsList.get(position).getSex())) {
				holder.tv_searchfriends_sex.setText("男");
			} else if ("female".equalsIgnoreCase(newFriendsList.get(position)
					.getSex())) {
				holder.tv_searchfriends_sex.setText("女");
			} else {
				holder.tv_searchfriends_sex.setText("");
			}
			// Contact rows shrink the head to 20x100 and hide it, and show the phone number on the
			// second line. A letter header appears only when the first letter differs from the
			// previous row's. Example: "Amy", "Anna", "Bob" put A above Amy and B above Bob.
			if (type == 3) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						20, 100);
				holder.iv_searchfriends_head.setLayoutParams(params);
				holder.iv_searchfriends_head.setVisibility(View.INVISIBLE);

				holder.tv_searchfriends_name.setText(newFriendsList.get(
						position).getNickName());
				holder.tv_searchfriends_constellation.setText(newFriendsList
						.get(position).getPhoneNum());
				String catalog = converterToFirstSpell(
						newFriendsList.get(position).getNickName()).substring(
						0, 1);
				if (position > 0 && catalog.equals(converterToFirstSpell(
						newFriendsList.get(position - 1).getNickName()).substring(0, 1))) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}
			}

			else {
				holder.tvCatalog.setVisibility(View.GONE);
			}
			// State "2" shows the invite button and clears the head click. State "1" shows the add
			// button. State "3" shows the added label. States 1 and 3 make the head open
			// PersonalNewZoneActivity.
			if ("2".equals(newFriendsList.get(position).getState())) {
				holder.bt_searchfriends_state.setVisibility(View.VISIBLE);
				holder.tv_searchfriends_state.setVisibility(View.INVISIBLE);
				holder.bt_searchfriends_state
						.setBackgroundResource(R.drawable.search_state0_bt_bg);
				holder.bt_searchfriends_state.setText("邀 请");
				holder.iv_searchfriends_head.setOnClickListener(null);
			} else if ("1".equals(newFriendsList.get(position).getState())) {
				holder.bt_searchfriends_state.setVisibility(View.VISIBLE);
				holder.tv_searchfriends_state.setVisibility(View.INVISIBLE);
				holder.bt_searchfriends_state.setText("添 加");
				holder.bt_searchfriends_state
						.setBackgroundResource(R.drawable.search_state1_bt_bg);
				holder.iv_searchfriends_head
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										SearchFriendsRequestActivity.this,
										PersonalNewZoneActivity.class);
								intent.putExtra("user_name", newFriendsList
										.get(position).getUserName());
								startActivity(intent);
							}
						});
			} else if ("3".equals(newFriendsList.get(position).getState())) {
				holder.bt_searchfriends_state.setVisibility(View.INVISIBLE);
				holder.tv_searchfriends_state.setVisibility(View.VISIBLE);
				holder.tv_searchfriends_state.setText("已添加");
				holder.iv_searchfriends_head
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										SearchFriendsRequestActivity.this,
										PersonalNewZoneActivity.class);
								intent.putExtra("user_name", newFriendsList
										.get(position).getUserName());
								startActivity(intent);
							}
						});
			}

			// For state "3" the whole row opens ChatActivity and the button listener is cleared.
			// For other states the row click is cleared and the button handles the action.
			if ("3".equals(newFriendsList.get(position).getState())) {
				holder.bt_searchfriends_state.setOnClickListener(null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("title", newFriendsList.get(position)
								.getNickName());
						intent.putExtra("userName", newFriendsList
								.get(position).getUserName());
						intent.setClass(mContext, ChatActivity.class);
						startActivity(intent);
					}
				});
			} else {
				convertView.setOnClickListener(null);
				holder.bt_searchfriends_state
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The state is read again at click time, so the action follows the
								// row's current data.
								if ("2".equals(newFriendsList.get(position)
										.getState())) {
									Intent intent = new Intent(context,
											InviteEditActivity.class);
									// The invite text depends on the source: Sina uses @nickname,
									// Tencent uses @userName (filled from qqName), and contacts
									// get an SMS with the same message.
									if (type == 1) {
										String description = "@"
												+ newFriendsList
														.get(position)
														.getNickName()
												+ " 我安装了示例商城APP，这里有最新活动、品牌折扣、积分查询、消费记录、线上兑礼...还能结交新朋友哦，你也来玩一下吧！下载地址：http://app.example/wap/pages/Install.aspx，别忘了安装后加我为好友："
												+ app.getUser_2().getUserName();
										Bundle bundle = new Bundle();
										bundle.putString("target", "sina");
										bundle.putString("title", "邀请新浪微博好友");
										bundle.putString("content", description);
										intent.putExtras(bundle);
										context.startActivity(intent);
									} else if (type == 2) {
										String description = "@"
												+ newFriendsList
														.get(position)
														.getUserName()
												+ " 我安装了示例商城APP，这里有最新活动、品牌折扣、积分查询、消费记录、线上兑礼...还能结交新朋友哦，你也来玩一下吧！下载地址：http://app.example/wap/pages/Install.aspx，别忘了安装后加我为好友："
												+ app.getUser_2().getUserName();
										Bundle bundle = new Bundle();
										bundle.putString("target", "tencent");
										bundle.putString("title", "邀请腾讯微博好友");
										bundle.putString("content", description);
										intent.putExtras(bundle);
										context.startActivity(intent);
									} else if (type == 3) {
										String smsBody = "我安装了示例商城APP，这里有最新活动、品牌折扣、积分查询、消费记录、线上兑礼...还能结交新朋友哦，你也来玩一下吧！下载地址：http://app.example/wap/pages/Install.aspx";
										sendSMS(newFriendsList.get(position)
												.getPhoneNum(), smsBody);
									}
								} else if ("1".equals(newFriendsList.get(
										position).getState())) {
									addNewFriends(newFriendsList.get(position)
											.getUserName());
								} else if ("3".equals(newFriendsList.get(
										position).getState())) {
									Intent intent = new Intent();
									intent.putExtra("title", newFriendsList
											.get(position).getNickName());
									intent.putExtra("userName", newFriendsList
											.get(position).getUserName());
									intent.setClass(mContext, ChatActivity.class);
									startActivity(intent);
								}
							}
						});
			}
			return convertView;
		}
	}

	/***
	 * 短信发送
	 * 
	 * @param Nub
	 * @param smsBody
	 */
	private void sendSMS(String Nub, String smsBody) {
		// 发短信
		Uri smsToUri = Uri.parse("smsto:" + Nub);
		// ACTION_SENDTO with an smsto URI opens a messaging app with the number and body filled
		// in; the user still sends the message.
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", smsBody);
		startActivity(intent);
	}

	/***
	 * 好友详情静态viewHolder
	 */
	protected static class NewFriendsViewHolder {
		/**
		 * Child views cached per row by getView.
		 */
		ImageView iv_searchfriends_head;
		TextView tv_searchfriends_name;
		TextView tv_searchfriends_constellation;
		TextView tv_searchfriends_sex;
		TextView bt_searchfriends_state;
		TextView tvCatalog;
		TextView tv_searchfriends_state;
	}

	/***
	 * 根据用户名找中文或拼音首字母
	 * 
	 * @param chines
	 * @return
	 */
	public static String converterToFirstSpell(String chines) {
		// Maps each character to one symbol. A character in U+4E00..U+9FA5 gives the first letter
		// of its first uppercase, tone-less pinyin. An ASCII letter is uppercased. Anything else
		// gives "#". Example: "李a3" gives "LA#". Callers take the first character.
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]")) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else if (Character.toString(nameChar[i]).matches("^[A-Za-z]+$")) {
				pinyinName += Character.toString(Character
						.toUpperCase(nameChar[i]));
			} else if (Character.toString(nameChar[i]).matches("^[0-9]*$")) {
				// Digits and all other non-letter characters both map to "#", which matches a "#"
				// index cell.
				pinyinName += "#";
			} else {
				pinyinName += "#";
			}
		}
		return pinyinName;
	}

	/***
	 * 滑动快速定位
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the contacts list has the letter index; every other type dispatches normally.
		if (type != 3) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch counts as inside the index when raw X is at or right of the bar's left edge
			// and raw Y is below the title bar and status bar.
			if (ly_addfriends_index.getLeft() <= ev.getRawX()
					&& ev.getRawY() >= (ly_tyitle.getHeight() + statusBarHeight)) {
				int color = getResources().getColor(R.color.red);
				int GrayColor = getResources().getColor(R.color.gray);
				// Splits the height below the title and status bar into 27 equal integer bands.
				// Example: screenHeight 1920, title 144 and status bar 72 give 1704 / 27 = 63. Raw
				// Y 400 becomes 184, which lies in band 2 (126 to 188), so the third cell is
				// chosen.
				for (int i = 0; i < 27; i++) {
					if (((screenHeight - ly_tyitle.getHeight() - statusBarHeight)
							/ 27 * i) <= (ev.getRawY() - ly_tyitle.getHeight() - statusBarHeight)
							&& (ev.getRawY() - ly_tyitle.getHeight() - statusBarHeight) < (screenHeight
									- ly_tyitle.getHeight() - statusBarHeight)
									/ 27 * (i + 1)) {
						TextView indexText = (TextView) ly_addfriends_index
								.getChildAt(i);
						// Only letters that have rows respond: every cell is reset to gray, the
						// chosen cell turns red, bold and larger, and the list jumps to the
						// position stored in indexMap.
						if (indexMap.containsKey(indexText.getText())) {
							for (int j = 0; j < 27; j++) {
								TextView cell = (TextView) ly_addfriends_index
										.getChildAt(j);
								cell.setTextColor(GrayColor);
								cell.setTextSize(14);
								cell.getPaint().setFakeBoldText(false);
							}
							indexText.setTextColor(color);
							indexText.getPaint().setFakeBoldText(true);
							indexText.setTextSize(15);
							listview_searchfriends.setSelection(Integer
									.valueOf(indexMap.get(indexText.getText())));
						}
						break;
					}
				}
				// 触摸落在索引栏内时消费该事件
				return true;
			}
			// A touch outside the index continues to normal dispatch.
			break;
		case MotionEvent.ACTION_MOVE:
			if (ly_addfriends_index.getLeft() <= ev.getRawX()
					&& ev.getRawY() >= (ly_tyitle.getHeight() + statusBarHeight)) {
				int color = getResources().getColor(R.color.red);
				int grayColor = getResources().getColor(R.color.gray);
				for (int i = 0; i < 27; i++) {
					if (((screenHeight - ly_tyitle.getHeight() - statusBarHeight)
							/ 27 * i) <= (ev.getRawY() - ly_tyitle.getHeight() - statusBarHeight)
							&& (ev.getRawY() - ly_tyitle.getHeight() - statusBarHeight) < (screenHeight
									- ly_tyitle.getHeight() - statusBarHeight)
									/ 27 * (i + 1)) {
						TextView indexText = (TextView) ly_addfriends_index
								.getChildAt(i);
						if (indexMap.containsKey(indexText.getText())) {
							for (int j = 0; j < 27; j++) {
								TextView cell = (TextView) ly_addfriends_index
										.getChildAt(j);
								cell.setTextColor(grayColor);
								cell.setTextSize(14);
								cell.getPaint().setFakeBoldText(false);
							}
							indexText.setTextColor(color);
							indexText.setTextSize(15);
							indexText.getPaint().setFakeBoldText(true);
							listview_searchfriends.setSelection(Integer
									.valueOf(indexMap.get(indexText.getText())));
						}
						break;
					}
				}
				// Moves inside the index are consumed so the list does not scroll under the
				// finger.
				return true;
			} else {
				// Outside the index, the letter of row firstItemIndex - 1 is highlighted, and the
				// cells are repainted only when that letter changes.
				int firstItemIndex = listview_searchfriends.getFirstItemIndex();
				if (firstItemIndex > 0) {
					String catalog = converterToFirstSpell(
							newFriendsList.get(firstItemIndex - 1).getNickName())
							.substring(0, 1);// 根据首个字母
												// 设置显示下一个catalog
					if (currentCatalog.equalsIgnoreCase(catalog)) {

					} else {
						for (int i = 0; i < 27; i++) {
							TextView indexText = (TextView) ly_addfriends_index
									.getChildAt(i);
							// Each cell's text goes through the same conversion, so a "#" cell
							// matches nicknames starting with digits or symbols.
							String indexTextCatalog = converterToFirstSpell(
									indexText.getText().toString()).substring(0,
									1);
							if (catalog.equalsIgnoreCase(indexTextCatalog)) {
								for (int j = 0; j < 27; j++) {
									TextView cell = (TextView) ly_addfriends_index
											.getChildAt(j);
									cell.setTextColor(getResources()
											.getColor(R.color.gray));
									cell.setTextSize(14);
									cell.getPaint().setFakeBoldText(false);
								}
								indexText.setTextColor(getResources().getColor(
										R.color.red));
								indexText.setTextSize(15);
								indexText.getPaint().setFakeBoldText(true);
								currentCatalog = catalog;
								break;
							}
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Touches that were not consumed above, including ACTION_UP, go to normal dispatch.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Reads the internal status_bar_height dimension id through reflection and converts it to
	 * pixels. Any exception returns 0, and the index math then subtracts only the title height.
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		Class<?> c = null;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

}
