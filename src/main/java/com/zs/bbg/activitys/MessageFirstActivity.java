/*
 * Shows the newest stored message from tblXMPPMsg as a single preview row, and tapping it opens
 * MessageActivity with the full list. onCreate starts a thread that runs loadListData and then
 * sends DIALOG_CANCEL. loadListData queries off the main thread and posts a runnable that appends
 * the rows to dataList and refreshes the adapter. Both reach the same handler queue in order, so
 * the handler's list or empty check runs after the rows are added.
 */
package com.zs.bbg.activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.data.DataHelper;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.XMPPMessage;

import java.util.ArrayList;

public class MessageFirstActivity extends BaseActivity {
	public static final int DIALOG_CANCEL = 1;
	private ListView msg_List_widget;
	private TextView title_tvView;
	private ListViewAdapter listAdapter;
	private ArrayList<XMPPMessage> dataList;
	private int tableNums;
	/**
	 * A page size of 1 limits the preview to the newest message.
	 */
	private final int pageSize = 1;// 每页加载消息的个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
		dataList.clear();

		// Cancels the same notification id 2 that MessageActivity cancels.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadListData(0, pageSize);
				handler.sendEmptyMessage(DIALOG_CANCEL);
			}
		}).start();

	}

	public void loadListData(int pageIndex, int pageSize) {
		// The count is fetched only while tableNums is still zero, so an empty table is re-counted
		// on each call; a zero count makes the limit 0 and the query returns no rows.
		if (tableNums == 0) {
			tableNums = app.dbHelp.getTableNums("tblXMPPMsg");
			Log.v("info", "table count" + tableNums);
		}
		// pageIndex is used directly as the row offset, not multiplied by the page size; onCreate
		// passes 0.
		String sSql = "select * from tblXMPPMsg ORDER BY key DESC limit "
				+ (pageIndex) + ","
				+ (pageSize > tableNums ? tableNums : pageSize);
		// Rows are gathered in a local list on the worker thread, and dataList is changed only
		// inside the runnable posted to the main thread.
		final ArrayList<XMPPMessage> rows = new ArrayList<XMPPMessage>();
		Cursor cs = app.dbHelp.queryData(sSql, null);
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
					Log.v("info", "key:" + cs.getInt(cs.getColumnIndex("key")));
					rows.add(msg);
				} while (cs.moveToNext());
			}
		}
		cs.close();
		handler.post(new Runnable() {
			@Override
			public void run() {
				dataList.addAll(rows);
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	protected void initViews() {
		GlobalApplication.NoReadMsgCount = 0;
		if (app.dbHelp == null) {
			app.dbHelp = new DataHelper(mContext);
		}
		title_tvView = (TextView) findViewById(R.id.tv_title);
		title_tvView.setText("消息列表");

		msg_List_widget = (ListView) findViewById(R.id.message_list);
		listAdapter = new ListViewAdapter();
		dataList = new ArrayList<XMPPMessage>();
		msg_List_widget.setAdapter(listAdapter);
	}

	@Override
	protected void initData() {

	}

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

		}
	};

	// ---ListView适配器
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * getView reads dataList directly, so these placeholder values are not used by this
		 * adapter.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.mymessagefirst_item, null);
				holder.messageTitle = (TextView) convertView
						.findViewById(R.id.tv_messagetitle);
				holder.messageContent = (TextView) convertView
						.findViewById(R.id.tv_messagecontent);
				holder.sendTime = (TextView) convertView
						.findViewById(R.id.tv_messagetime);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			XMPPMessage msg = (XMPPMessage) dataList.get(position);
			if (msg == null) {
				return convertView;
			} else {
				holder.messageTitle.setText(msg.getTitle());
				// Content of ten or more characters is cut to its first nine followed by "...", so
				// a 12-character text shows 9 characters plus the dots; shorter text is shown
				// whole.
				if (msg.getContent().length()>=10){
					holder.messageContent.setText(msg.getContent().substring(0, 9)+"...");
				}else{
					holder.messageContent.setText(msg.getContent());
				}
				holder.sendTime.setText(msg.getTime());
			}

			// Any tap on the row opens MessageActivity, whatever message it shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MessageFirstActivity.this,
							MessageActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	// ---列表项组件容器
	protected static class ViewHolder {
		ImageView sendUserHead; // 用户头像
		TextView messageTitle; // 消息标题
		TextView sendTime; // 发送时间
		TextView messageContent; // 消息内容
	}

}
