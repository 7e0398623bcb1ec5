/*
 * Lists stored messages from tblXMPPMsg newest first, loading up to ten more rows each time the
 * user scrolls to the end, and lets the user delete one message or all of them. onResume resets
 * the paging state and reloads the first page. The scroll listener loads further pages through
 * loadListData, which appends to dataList, the list that ListViewAdapter reads. Deletes run from
 * confirmation dialogs, which update dataList and the counters and then send DELETE_SUCCESS or
 * DELETE_FAILED to the handler. The handler switches between the list and the empty layout, shows
 * a toast and refreshes the adapter.
 */
package com.zs.bbg.activitys;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.data.DataHelper;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.XMPPMessage;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {
	public static final int DIALOG_CANCEL = 1;
	private MyListView msg_List_widget;
	private TextView footView_textView;
	private TextView deleteAllView;
	private View footer_view;
	private ListViewAdapter listAdapter;
	private ImageView imageLineView;
	/**
	 * preListSize is the dataList size after the last load, and tableNums is the table's row
	 * count, lowered by one per single delete; the scroll listener treats them being equal as all
	 * rows loaded.
	 */
	private int preListSize, tableNums;

	/**
	 * Raised once per scroll-triggered load, but the SQL offset comes from dataList.size(), so
	 * this value does not pick the rows.
	 */
	private int pageIndex = 0;// 当前页码
	private final int pageSize = 10;// 每页加载消息的个数
	private ArrayList<XMPPMessage> dataList;

	private int countSize = 0;// 总记录条数
	private int currentCountSize = 0;// 当前可用的记录条数

	public static final int DELETE_SUCCESS = 11;
	public static final int DELETE_FAILED = 12;
	public static final int REFRESH_END=4;
	public static final int TIME_OUT_MESSAGE=400;
	public static final int TIME_OUT_INTERVAL=30;

	/**
	 * Keeps the scroll listener from starting another load while this flag is set; loadListData
	 * clears it when it finishes.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
		

	}
	@Override
	protected void onResume() {
		// dataList must already exist here, which holds because onCreate runs initViews first; the
		// notification with id 2 is cancelled before reloading.
		dataList.clear();
		pageIndex=0;
		preListSize=0;
		NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);
		loadListData(pageIndex, pageSize);
		super.onResume();
	}
	/**
	 * Runs synchronously on the caller's thread, appends the next slice to dataList, marks stored
	 * messages read through changeMsgReadState and then refreshes the adapter and the list or
	 * empty views.
	 */
	public void loadListData(int pageIndex, int pageSize) {
		if (pageIndex == 0) {
			dataList.clear();
		}
		// Re-counted on every call so both the row limit and the scroll listener's end-of-data
		// test use the current table size.
		tableNums = app.dbHelp.getTableNums("tblXMPPMsg");
		Log.v("info", "table count" + tableNums);
		// The offset is the number of rows already held (pageIndex * pageSize when nothing was
		// deleted) and the count is at most pageSize. For example, page 2 gives "limit 20,10",
		// and a table of 4 rows gives "limit 0,4" on page 0.
		String sSql = "select * from tblXMPPMsg ORDER BY key DESC limit "
				+ dataList.size() + ","
				+ (pageSize > tableNums ? tableNums : pageSize);
		Cursor cs = app.dbHelp.queryData(sSql, null);
		// The delete-all button and its divider are shown only when this query returned rows.
		if (cs != null && cs.getCount() > 0) {
			if (cs.moveToFirst()) {
				do {
					XMPPMessage msg = new XMPPMessage();
					Log.v("info", "msg port:"
							+ cs.getString(cs.getColumnIndex("FromPort")));
					msg.setFrom(cs.getString(cs.getColumnIndex("FromPort")));
					msg.setTime(cs.getString(cs.getColumnIndex("RecTime")));
					msg.setContent(cs.getString(cs.getColumnIndex("Content")));
					msg.setKey(cs.getInt(cs.getColumnIndex("key")));
					msg.setType(cs.getString(cs.getColumnIndex("Type")));
					msg.setTitle(cs.getString(cs.getColumnIndex("Title")));
					msg.setUrl(cs.getString(cs.getColumnIndex("Url")));
					msg.setRead(cs.getString(cs.getColumnIndex("Read")));
					msg.setMsgID(cs.getString(cs.getColumnIndex("MsgID")));
					Log.v("info", "key:"
							+ cs.getInt(cs.getColumnIndex("key")));
					dataList.add(msg);
				} while (cs.moveToNext());
			}
			deleteAllView.setVisibility(View.VISIBLE);
			imageLineView.setVisibility(View.VISIBLE);
		} else {
			deleteAllView.setVisibility(View.GONE);
			imageLineView.setVisibility(View.INVISIBLE);
		}
		cs.close();
		app.dbHelp.changeMsgReadState();
		isLoading = false;
		listAdapter.notifyDataSetChanged();
		// With 25 rows, three loads give 10, 20 and then 25, which then equals tableNums and stops
		// further loading.
		preListSize = dataList.size();
		if (dataList.size()!= 0) {
			msg_List_widget.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_nodata).setVisibility(View.INVISIBLE);
		} else {
			msg_List_widget.setVisibility(View.INVISIBLE);
			findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 此物件在初始化时设置onClick监听
		switch (v.getId()) {
		// On confirm, every row is deleted and the list and delete-all controls are cleared;
		// deleteAll returning false, as for an already empty table, leaves the list untouched and
		// only reports failure.
		case R.id.clear_all:
			AlertDialog dlg = new AlertDialog.Builder(MessageActivity.this)
					.setTitle("提示")
					.setMessage("确定删除所有消息吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dif,
										int whichButton) {
									if (deleteAll()) {
										dataList.clear();
										deleteAllView.setVisibility(View.GONE);
										imageLineView
												.setVisibility(View.INVISIBLE);
										handler.sendEmptyMessage(DELETE_SUCCESS);
									} else {
										handler.sendEmptyMessage(DELETE_FAILED);
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dif,
										int whichButton) {
								}
							}).create();// 创建
			dlg.show();
			break;
		}
	}

	protected void initViews() {
		// Resets the global unread counter and creates the DataHelper when the application has
		// none, since loadListData and both deletes use app.dbHelp.
		GlobalApplication.NoReadMsgCount = 0;
		if (app.dbHelp == null) {
			app.dbHelp = new DataHelper(mContext);
		}
		imageLineView = (ImageView) findViewById(R.id.img_line_v);
		deleteAllView = (TextView) findViewById(R.id.clear_all);
		deleteAllView.setOnClickListener(this);

		msg_List_widget = (MyListView) findViewById(R.id.message_list);
		// The footer is added once and stays hidden until the user reaches the end of the list.
		footer_view = getLayoutInflater().inflate(R.layout.list_footer, null);
		footView_textView = (TextView) footer_view
				.findViewById(R.id.textview_fotter_text);
		footer_view.setVisibility(View.GONE);
		msg_List_widget.addFooterView(footer_view);

		msg_List_widget.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The check runs only when a scroll settles or flings. getCount() includes the
				// footer, so the last visible position equals getCount() - 1 only when the footer
				// row is on screen.
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (msg_List_widget.getLastVisiblePosition() == msg_List_widget
							.getCount() - 1) {
						// For example, with tableNums 25 and preListSize 20, pageIndex becomes 2
						// and the query runs with limit 20,10, which returns the remaining 5 rows.
						if (tableNums == preListSize) {
							footView_textView.setText("数据全部加载完毕");
							footer_view.setVisibility(View.VISIBLE);
						} else if (!isLoading) {
							isLoading = true;
							pageIndex++;
							System.out
									.println("pageIndex-----" + pageIndex);
							loadListData(pageIndex, pageSize);
							footView_textView.setText("数据正在加载……");
							footer_view.setVisibility(View.VISIBLE);
						}
					}
					int firstItem = msg_List_widget
							.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				msg_List_widget.setFirstItemIndex(firstVisibleItem);
			}
		});
		listAdapter = new ListViewAdapter();
		// The adapter reads dataList only when the list asks for rows, so the list can be created
		// after the adapter.
		dataList = new ArrayList<XMPPMessage>();
		msg_List_widget.setAdapter(listAdapter);
		
		Message msg=new Message();
		msg.what=TIME_OUT_MESSAGE;
		// Delivered after 30 000 ms (TIME_OUT_INTERVAL seconds times 1000); the handler only
		// reapplies the list or empty visibility for it.
		handler.sendMessageDelayed(msg, TIME_OUT_INTERVAL*1000);
	}

	/**
	 * key is the row's database key and position is its index in dataList. On success the entry is
	 * removed, and tableNums and preListSize are adjusted so the end-of-data test still matches:
	 * with 25 rows all loaded, one delete leaves both at 24.
	 */
	public void createOrdinaryDialog(final int key, final int position) {
		AlertDialog dlg = new AlertDialog.Builder(MessageActivity.this)
				.setTitle("提示")
				.setMessage("确定删除该消息吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dif, int whichButton) {
						if (delete(key)) {// 删除按钮事件，如果成功通知当前对象的handler更新listview
							dataList.remove(position);
							tableNums = tableNums - 1;
							preListSize = dataList.size();
							handler.sendEmptyMessage(DELETE_SUCCESS);
						} else {
							handler.sendEmptyMessage(DELETE_FAILED);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dif, int whichButton) {
					}
				}).create();// 创建
		dlg.show();
	}

	@Override
	protected void initData() {

	}

	/**
	 * Runs on the main thread. Each message first shows the list or the empty layout according to
	 * dataList's size, then acts on its code; DIALOG_CANCEL calls initData, which is empty here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dataList.size() != 0) {
				msg_List_widget.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_nodata).setVisibility(View.INVISIBLE);
			} else {
				msg_List_widget.setVisibility(View.INVISIBLE);
				findViewById(R.id.layout_nodata).setVisibility(View.VISIBLE);
			}

			if (msg.what == DIALOG_CANCEL) {
				initData();
			}
			if (msg.what == DELETE_SUCCESS) {
				showToast("删除成功");
				listAdapter.notifyDataSetChanged();
			} else if (msg.what == DELETE_FAILED) {
				showToast("删除失败");
			}

		}
	};

	/**
	 * Returns true when at least one row had the given key.
	 */
	public boolean delete(int key) {
		// 删除的条件
		int d = app.dbHelp.deleteData("tblXMPPMsg",
				"key=?", new String[] { Integer.toString(key) });
		return d > 0 ? true : false;
	}

	public boolean deleteAll() {
		int d = app.dbHelp.deleteData("tblXMPPMsg", null, null);
		return d > 0 ? true : false;
	}

	// ---ListView适配器
	class ListViewAdapter extends BaseAdapter {

		/**
		 * Positions map directly to dataList indices, and the item id is the position itself.
		 */
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.mymessage_item, null);
				holder.sendUserName = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.messageContent = (TextView) convertView
						.findViewById(R.id.tv_messagecontent);
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.tv_sendtime);
				holder.deleteLayout = (RelativeLayout) convertView
						.findViewById(R.id.message_delete_layout);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// The sender name is a fixed string. WebMsg messages, compared case-insensitively,
			// show their content followed by the URL on a new line.
			final XMPPMessage msg = (XMPPMessage) dataList.get(position);
			if (msg == null) {
				return convertView;
			} else {
				holder.sendUserName.setText("星河商场");
				if (msg.getType().equalsIgnoreCase("WebMsg")) {
					holder.messageContent.setText(msg.getContent() + "\n"
							+ msg.getUrl());
				} else {
					holder.messageContent.setText(msg.getContent());
				}

				holder.sendTime.setText(msg.getTime());
				// Listeners are replaced on every bind and capture this row's message and
				// position, so a recycled view acts on the item it currently shows.
				holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						createOrdinaryDialog(msg.getKey(), position);
					}
				});
				holder.messageContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Tapping content opens the web view only for WebMsg messages; other types
						// ignore the tap.
						if (msg.getType().equalsIgnoreCase("WebMsg")) {
							Intent intent = new Intent(MessageActivity.this,
									CommonWebViewActivity.class);
							intent.putExtra("title", msg.getTitle());
							intent.putExtra("url", msg.getUrl());
							startActivity(intent);
						}
					}
				});

			}

			return convertView;
		}

	}

	// ---列表项组件容器
	protected static class ViewHolder {
		ImageView sendUserHead; // 用户头像
		TextView sendUserName; // 用户名称
		TextView sendTime; // 发送时间
		TextView messageContent; // 消息内容
		RelativeLayout deleteLayout;// 删除选项
	}

}
