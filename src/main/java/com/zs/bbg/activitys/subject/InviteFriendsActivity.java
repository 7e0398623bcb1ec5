/*
 * Shows the signed-in user's friends, read from the local chat database on a worker thread, sorted
 * by pinyin and grouped under initial-letter headers. It returns the comma-joined user names of
 * the ticked rows as the "FriendIds" result extra. The handler replaces myFriendsDataList with the
 * loaded list, keeps a full copy in tempDataList and builds indexMap from each initial to its
 * first list position. Searching refilters myFriendsDataList in place from tempDataList, and the
 * adapter always reads that one list. Touches on the 27-letter index strip are intercepted to jump
 * the list, while scrolling highlights the top friend's letter. initViews must run before
 * initData, which uses the lists it creates.
 */
package com.zs.bbg.activitys.subject;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.PingYinUtil;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 选择好友界面
 */
public class InviteFriendsActivity extends BaseActivity {
	private AsyncImageLoader imageLoader;	// 头像加载器
	private MyListView listView_invitefriends;	// 我的好友列表
	private TextView right_view;		// 右侧确定按钮
	
	private NetTools netTool;
	private final static int MSG_FRIENDS_GET = 1;
	
	private ReturnArrayVo myFriendsVo;	// 我的好友列表返回对象
	private List<MyFriendsVo> myFriendsDataList;	//存放界面显示数据源
	private InviteFriendsAdapter inviteFriendsAdapter = null;	// 我的好友列表适配器
	private NetTools.OnRequestResult onRequestResult; //网络请求回调
	
	private final static int REQUEST_FOR_CMD_GET_MYFRIENDS_LIST = 1;//请求码，获取好友列表
	private ImageView iv_invitefriends_null_data;	// 无数据时的背景图
	private EditText et_invitefriends_search;	// 搜索好友
	private ProgressDialog progressDialog;
	private List<MyFriendsVo> tempDataList; //临时显示的数据源
	/**
	 * Zero when the reflective lookup in getStatusBarHeight fails; subtracted from raw touch
	 * coordinates to locate the index strip bands.
	 */
	private int statusBarHeight; //状态栏高度
	private LinearLayout ly_invitefriends_search; // 搜索框
	private float density; //手机分辨率密度
	private RelativeLayout in_r_top; // 标题
	private LinearLayout ly_invitefriends_index; // 右侧字母索引
	private boolean first = true;
	private float listviewHeight = 0;  //列表总高度
	
	/**
	 * Maps an initial such as "Z" or "#" to the string form of one plus the list index of the
	 * first friend with that initial; the index strip passes this value to setSelection.
	 */
	private HashMap<String, String> indexMap = new HashMap<String, String>();
	private String friendsId = ""; // 选择的好友Id
	/**
	 * User names in the order they were ticked; unticking removes the entry, and the OK button
	 * joins what remains.
	 */
	private List<String> friendsIdList = new ArrayList<String>(); // 选择的好友Id List 集合
	private int state_list = 0; //列表状态（0：正常状态；1：搜索状态）
	/**
	 * Initial last highlighted while scrolling, so the strip is restyled only when the top
	 * friend's initial changes.
	 */
	private String currentCatalog = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		initViews();
		initData();
	}
	
	/**
	 * Intercepts touches before any child view sees them, so both the index strip and
	 * scroll-driven highlighting work even when a touch starts over the list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The strip's area starts below the title, status bar and search box; its remaining
			// height is split into 27 equal bands. With screenHeight 1920, title 150, status bar
			// 75 and search box 120, the area is 1575 tall and each band about 58; rawY 400 gives
			// offset 55, band 0.
			if (ly_invitefriends_index.getLeft() <= ev.getRawX() && ev.getRawY() >= in_r_top.getHeight() + statusBarHeight + ly_invitefriends_search.getHeight()) {
				int color = getResources().getColor(R.color.red);
				int grayColor = getResources().getColor(R.color.gray);
				for (int i = 0; i < 27; i++) {
					if ((screenHeight - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()) / 27 * i <= ev.getRawY() - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()
							&& ev.getRawY() - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight() < (screenHeight - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()) / 27 * (i + 1)) {
						TextView text = (TextView) ly_invitefriends_index.getChildAt(i);
						// A letter with no friends leaves the current highlight and list position
						// unchanged.
						if (indexMap.containsKey(text.getText())) {
							// Every letter is reset to gray, normal size and weight before the
							// touched one is enlarged and drawn red, so only one letter is ever
							// highlighted.
							for (int j = 0; j < 27; j++) {
								TextView itemText = (TextView) ly_invitefriends_index.getChildAt(j);
								itemText.setTextColor(grayColor);
								if (density == 1.0f) {
									itemText.setTextSize(10);
								} else {
									itemText.setTextSize(13);
								}
								itemText.getPaint().setFakeBoldText(false);
							}
							color = getResources().getColor(R.color.red);
							text.setTextColor(color);
							text.getPaint().setFakeBoldText(true);
							if (density == 1.0f) {
								text.setTextSize(11);
							} else {
								text.setTextSize(14);
							}
							listView_invitefriends.setSelection(Integer.valueOf(indexMap.get(text.getText())));
						}
						break;
					}
				}
				// Returning true consumes the touch, so the list beneath never scrolls from a
				// touch inside the strip.
				return true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (ly_invitefriends_index.getLeft() <= ev.getRawX() && ev.getRawY() >= in_r_top.getHeight() + statusBarHeight + ly_invitefriends_search.getHeight()) {
				int color = getResources().getColor(R.color.red);
				int grayColor = getResources().getColor(R.color.gray);
				for (int i = 0; i < 27; i++) {
					if ((screenHeight - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()) / 27 * i <= ev.getRawY() - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()
							&& ev.getRawY() - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight() < (screenHeight - in_r_top.getHeight() - statusBarHeight - ly_invitefriends_search.getHeight()) / 27 * (i + 1)) {
						TextView text = (TextView) ly_invitefriends_index.getChildAt(i);
						if (indexMap.containsKey(text.getText())) {
							for (int j = 0; j < 27; j++) {
								TextView itemText = (TextView) ly_invitefriends_index.getChildAt(j);
								itemText.setTextColor(grayColor);
								if (density == 1.0f) {
									itemText.setTextSize(10);
								} else {
									itemText.setTextSize(13);
								}
								itemText.getPaint().setFakeBoldText(false);
							}
							color = getResources().getColor(R.color.red);
							text.setTextColor(color);
							if (density == 1.0f) {
								text.setTextSize(11);
							} else {
								text.setTextSize(14);
							}
							text.getPaint().setFakeBoldText(true);
							listView_invitefriends.setSelection(Integer.valueOf(indexMap.get(text.getText())));
						}
						break;
					}
				}
				return true;
			}
			// Outside the strip, the initial of the friend at getFirstItemIndex() minus one is
			// highlighted; the minus one mirrors the plus one stored in indexMap.
			int index = listView_invitefriends.getFirstItemIndex();
			if (index > 0) {
				String cata = firstLetter(myFriendsDataList.get(index - 1).getNikeName());
				if (!currentCatalog.equalsIgnoreCase(cata)) {
					for (int i = 0; i < 27; i++) {
						TextView itemText = (TextView) ly_invitefriends_index.getChildAt(i);
						// Converts the strip label to its initial, so a letter label stays
						// uppercase and "#" stays "#", matching what firstLetter returns.
						String currentCataName = converterToFirstSpell(itemText.getText().toString()).substring(0, 1);
						if (cata.equalsIgnoreCase(currentCataName)) {
							for (int j = 0; j < 27; j++) {
								TextView linItemText = (TextView) ly_invitefriends_index.getChildAt(j);
								linItemText.setTextColor(getResources().getColor(R.color.gray));
								if (density == 1.0f) {
									linItemText.setTextSize(10);
								} else {
									linItemText.setTextSize(13);
								}
								linItemText.getPaint().setFakeBoldText(false);
							}
							itemText.setTextColor(getResources().getColor(R.color.red));
							if (density == 1.0f) {
								itemText.setTextSize(11);
							} else {
								itemText.setTextSize(14);
							}
							itemText.getPaint().setFakeBoldText(true);
							currentCatalog = cata;
							break;
						}
					}
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view: // 返回按钮
			finish();
			break;
		case R.id.right_view: // 确定按钮
			// Joins the ticked names with commas, e.g. ["amy","bob"] gives "amy,bob"; with nothing
			// ticked friendsId keeps its earlier value, initially empty.
			for (int i = 0; i < friendsIdList.size(); i++) {
				if (i == 0) {
					friendsId = friendsIdList.get(i);
				} else {
					friendsId = friendsId + "," + friendsIdList.get(i);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("FriendIds", friendsId);
			// 设置返回值到intent，第一个参数是resultCode，表示操作结果
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	protected void initViews() {
		ly_invitefriends_index = (LinearLayout) findViewById(R.id.ly_invitefriends_index);
		in_r_top = (RelativeLayout) findViewById(R.id.in_r_top);
		//标题
		TextView title = (TextView) findViewById(R.id.center_view);
		title.setText("选择好友");
		//分辨率密度
		DisplayMetrics dm = new DisplayMetrics(); 
		// Exactly 1.0 selects the smaller strip text sizes (10 normal, 11 highlighted) used
		// throughout; any other density uses 13 and 14.
		density = getResources().getDisplayMetrics().density;
		//初始化排序字体颜色
		for (int i = 0; i < 27; i++) {
			TextView itemText = (TextView) ly_invitefriends_index.getChildAt(i);
			int color = getResources().getColor(R.color.gray);
			itemText.setTextColor(color);
			if (density == 1.0f) {
				itemText.setTextSize(10);
			} else {
				itemText.setTextSize(13);
			}
		}
		ly_invitefriends_search = (LinearLayout) findViewById(R.id.ly_invitefriends_search);
		tempDataList = new ArrayList<MyFriendsVo>();
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools(this);
		myFriendsDataList = new ArrayList<MyFriendsVo>();
		// The adapter reads the myFriendsDataList field on every call, so it keeps working after
		// the handler swaps in the loaded list.
		inviteFriendsAdapter = new InviteFriendsAdapter();
		listView_invitefriends = (MyListView) findViewById(R.id.listview_invitefriends);
		listView_invitefriends.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                	break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                	// 当前界面的最后一个可见的item项
	               	listView_invitefriends.getLastVisiblePosition();
	               	listView_invitefriends.getCount();
	               	listView_invitefriends.getFirstVisiblePosition();
	               	break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                	break;
			    }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Stores the first visible position in the list widget so dispatchTouchEvent can
				// read it during ACTION_MOVE.
				listView_invitefriends.setFirstItemIndex(firstVisibleItem);
			}
		});
		listView_invitefriends.setAdapter(inviteFriendsAdapter);
		findViewById(R.id.left_view).setOnClickListener(this); // 返回按钮
		right_view = (TextView) findViewById(R.id.right_view);// 右侧确定按钮
		right_view.setText("确定");
		right_view.setOnClickListener(this);
		iv_invitefriends_null_data = (ImageView) findViewById(R.id.iv_invitefriends_null_data);
		et_invitefriends_search = (EditText) findViewById(R.id.et_invitefriends_search);
		et_invitefriends_search.addTextChangedListener(textWatcher);
	}

	@Override
	protected void initData() {
		statusBarHeight = getStatusBarHeight();
		// Not cancelable; it stays until the handler dismisses it after the load finishes.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...", true, false);
		getMyFriendsBaseData();
	}
	
	/**
	 * 从本地数据库获取好友数据
	 */
	private void getMyFriendsBaseData() {
		// The database query runs off the main thread and its result, possibly null, is posted to
		// the handler.
		myFriendsDataList.clear();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<MyFriendsVo> getMyFriendsDataList = app.chatDataBase.getFrienData(app.getUser_2().getUserName());
				handler.obtainMessage(MSG_FRIENDS_GET, getMyFriendsDataList).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FRIENDS_GET: // 好友数据获取完成
				myFriendsDataList = (List<MyFriendsVo>) msg.obj;
				if(myFriendsDataList != null && myFriendsDataList.size() > 0) {
					// Orders friends by the string PingYinUtil returns for each nickname, compared
					// with String.compareTo.
					Collections.sort(myFriendsDataList, new Comparator<MyFriendsVo>() {
						
						@Override
						public int compare(MyFriendsVo lhs, MyFriendsVo rhs) {
							String lhsPinyin = PingYinUtil.getPingYin(lhs.getNikeName());
							String rhsPinyin = PingYinUtil.getPingYin(rhs.getNikeName());
							return lhsPinyin.compareTo(rhsPinyin);
						}
					});
					indexMap.clear();
					// Records only the first position per initial; the i == 0 branch adds nothing
					// the second would not. For sorted initials A, A, B the map becomes A to "1"
					// and B to "3".
					for (int i = 0; i < myFriendsDataList.size(); i++) {
						String cataString = firstLetter(myFriendsDataList.get(i).getNikeName());
						if (i == 0) {
							indexMap.put(cataString, String.valueOf(i + 1));
						} else if (!indexMap.containsKey(cataString)) {
							indexMap.put(cataString, String.valueOf(i + 1));
						}
					}
					tempDataList.clear();
					tempDataList.addAll(myFriendsDataList);
					inviteFriendsAdapter.notifyDataSetChanged();
				} else {
					// With no friends, the strip and the confirm button are hidden and the
					// empty-state image is shown instead.
					ly_invitefriends_index.setVisibility(View.INVISIBLE);
					right_view.setVisibility(View.INVISIBLE);
					iv_invitefriends_null_data.setVisibility(View.VISIBLE);
				}
				listView_invitefriends.onRefreshComplete();
				// 页面停止加载
				if(null!=progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
	
	/**
	 * 好友列表的数据适配器
	 */
	public class InviteFriendsAdapter extends BaseAdapter implements SectionIndexer {
		
		/**
		 * Counts the currently displayed, possibly filtered, list rather than the full copy.
		 */
		@Override
		public int getCount() {
			return myFriendsDataList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return myFriendsDataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NewFriendsViewHolder holder;
			if (convertView == null) {
				holder = new NewFriendsViewHolder();
				convertView = LayoutInflater.from(InviteFriendsActivity.this).inflate(R.layout.invitefriends_listview_item, null);
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);// 标题
				holder.iv_myfriends_head = (ImageView) convertView.findViewById(R.id.iv_invitefriends_head); // 头像
				holder.tv_myfriends_name = (TextView) convertView.findViewById(R.id.tv_invitefriends_name); // 昵称
				holder.tv_myfriends_constellation = (TextView) convertView.findViewById(R.id.tv_invitefriends_constellation); // 星座
				holder.tv_myfriends_sex = (TextView) convertView.findViewById(R.id.tv_invitefriends_sex); // 性别
				holder.cb_invitefriends_invite = (CheckBox) convertView.findViewById(R.id.cb_invitefriends_invite);
				convertView.setTag(holder);
			} else {
				holder = (NewFriendsViewHolder) convertView.getTag();
			}
			// A header shows above a row when it is the first row or its initial differs from the
			// previous row's; otherwise it is hidden because recycled views may carry a visible
			// one.
			String catalog = firstLetter(myFriendsDataList.get(position).getNikeName());
			if (position == 0) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			} else {
				String lastCatalog = firstLetter(myFriendsDataList.get(position - 1).getNikeName());
				if (catalog.equals(lastCatalog)) {
					holder.tvCatalog.setVisibility(View.GONE);
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog);
				}
			}
			// 头像
			asynLoadImage(imageLoader, listView_invitefriends,holder.iv_myfriends_head, myFriendsDataList.get(position).getAvatar(), R.drawable.friend_default_head);
			// Tapping the avatar opens the friend's personal page instead of toggling the tick.
			holder.iv_myfriends_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InviteFriendsActivity.this, PersonalNewZoneActivity.class);
					intent.putExtra("user_name", myFriendsDataList.get(position).getUserName());
					startActivity(intent);
				}
			});
			// 昵称
			holder.tv_myfriends_name.setText(myFriendsDataList.get(position).getNikeName());
			holder.tv_myfriends_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 加粗
			holder.tv_myfriends_name.getPaint().setFakeBoldText(true); // 再加粗一倍
			// 星座
			holder.tv_myfriends_constellation.setText(myFriendsDataList.get(position).getConstellation());
			// 性别
			if ("male".equalsIgnoreCase(myFriendsDataList.get(position).getSex())) {
				holder.tv_myfriends_sex.setText("男");
			} else if ("female".equalsIgnoreCase(myFriendsDataList.get(position).getSex())) {
				holder.tv_myfriends_sex.setText("女");
			}
			final CheckBox invite = holder.cb_invitefriends_invite;
			// The tick is kept on the friend object and reapplied on every bind, since recycled
			// row views would otherwise show another row's state.
			if (myFriendsDataList.get(position).isChecked()) {
				invite.setChecked(true);
			} else {
				invite.setChecked(false);
			}
			// Tapping anywhere on the row toggles the tick, updating friendsIdList, the checkbox
			// and the friend object together so all three stay in step.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (invite.isChecked()) {
						int index = getFriendsIdListIndex(myFriendsDataList.get(position).getUserName(), friendsIdList);
						friendsIdList.remove(index);
						invite.setChecked(false);
						myFriendsDataList.get(position).setChecked(false);
					} else {
						friendsIdList.add(myFriendsDataList.get(position).getUserName());
						invite.setChecked(true);
						myFriendsDataList.get(position).setChecked(true);
					}
				}
			});
			return convertView;
		}
		
		@Override
		public Object[] getSections() {
			return null;
		}
		
		@Override
		public int getPositionForSection(int section) {
			// Compares the row's uppercase initial character with the section number, e.g. section
			// 90 ('Z') returns the first row whose initial is "Z", or -1 if none.
			for (int i = 0; i < myFriendsDataList.size(); i++) {
				String l = firstLetter(myFriendsDataList.get(i).getNikeName());
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}
		
		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}
	}
	
	/**
	 * 好友列表中item中的组件
	 */
	protected static class NewFriendsViewHolder {
		/**
		 * 头像
		 */
		ImageView iv_myfriends_head;
		/**
		 * 昵称
		 */
		TextView tv_myfriends_name;
		/**
		 * 星座
		 */
		TextView tv_myfriends_constellation;
		/**
		 * 性别
		 */
		TextView tv_myfriends_sex;
		/**
		 * 邀请选择框
		 */
		CheckBox cb_invitefriends_invite;
		/**
		 * 首字母标题
		 */
		TextView tvCatalog;
	}
	
	/**
	 * 把文本中的每个字符转化为拼音首字母（非字母、非中文为#）
	 */
	/** The first letter of a name's initials; an empty name falls under '#', like other non-letter names. */
	private static String firstLetter(String name) {
		// "张三" yields initials "ZS" and so "Z"; "3abc" yields "#ABC" and so "#".
		String initials = converterToFirstSpell(name);
		return initials.length() > 0 ? initials.substring(0, 1) : "#";
	}

	/**
	 * Builds one character per input character: a pinyin initial for each CJK ideograph in the
	 * U+4E00 to U+9FA5 range, the uppercase letter for ASCII letters, and "#" for anything else.
	 * For example, "李Tom3!" becomes "LTOM##".
	 */
	public static String converterToFirstSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]")) {
				try {
					// For a character with several readings, only the first reading's first letter
					// is used.
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else if (Character.toString(nameChar[i]).matches("^[A-Za-z]+$")) { // 转换为大写字母
				pinyinName = pinyinName
						+ Character.toString(Character.toUpperCase(nameChar[i]));
			} else if (Character.toString(nameChar[i]).matches("^[0-9]*$")) { // 数字
				pinyinName = pinyinName + "#";
			} else {
				pinyinName = pinyinName + "#";
			}
		}
		return pinyinName;
	}
	
	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight(){
        int height = 0;
        try {
			// Reads the platform's internal status_bar_height dimension resource id through
			// reflection; any failure is logged and leaves the height at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
		    Object object = c.newInstance();
		    int x = Integer.parseInt(c.getField("status_bar_height").get(object).toString());
		    height = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return height;
    }
	
	/**
	 * 获取好友ID在好友ID列表中的位置，不存在时返回-1
	 */
	private int getFriendsIdListIndex(String FriendsId, List<String> FriendsIdList) {
		if (FriendsIdList != null) {
			for (int i = 0; i < FriendsIdList.size(); i++) {
				if (FriendsIdList.get(i).equalsIgnoreCase(FriendsId)) {
					return i;
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
	
	/**
	 * 输入框改变事件
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
			// Each change first restores the full list from tempDataList, so typing is filtered
			// from scratch rather than narrowing earlier results; an empty box simply shows
			// everyone.
			String key = et_invitefriends_search.getText().toString();
			if (key != null && key.length() > 0) {
				state_list = 1;
				myFriendsDataList.clear();
				myFriendsDataList.addAll(tempDataList);
				getFilterFromKey(key);
			} else {
				state_list = 0;
				myFriendsDataList.clear();
				myFriendsDataList.addAll(tempDataList);
				inviteFriendsAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * 输入框搜索的数据源
	 */
	private void getFilterFromKey(String key) {
		char[] nameChar;
		String pinyinName = "";
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		
		// Walks from the end so that removing a row does not shift the indices still to be
		// visited.
		for (int i = myFriendsDataList.size() - 1; i >=0; i--) {
			nameChar = myFriendsDataList.get(i).getNikeName().toCharArray();
			pinyinName = "";
			for (int j = 0; j < nameChar.length; j++) {
				if (Character.toString(nameChar[j]).matches("[\\u4E00-\\u9FA5]")) {
					try {
						pinyinName += PinyinHelper.toHanyuPinyinStringArray(
								nameChar[j], defaultFormat)[0].charAt(0);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				} else {
					// Non-Chinese characters are kept as typed, without upper-casing, which is why
					// the nickname itself is also checked below.
					pinyinName += nameChar[j];
				}
			}
			// A friend stays if the key, uppercased, appears in the initials or in the uppercased
			// nickname; nickname "李明" gives "LM" and matches key "lm", while "Tom" matches key
			// "to" through its nickname.
			if (!pinyinName.contains(key.toUpperCase())
					&& !myFriendsDataList.get(i).getNikeName().toUpperCase().contains(key.toUpperCase())) {
				myFriendsDataList.remove(i);
			}
		}
		inviteFriendsAdapter.notifyDataSetChanged();
	}
	
}
