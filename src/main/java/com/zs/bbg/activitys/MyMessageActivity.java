/*
 * Shows the conversation list. Each time the screen resumes or a "bbg_msg_broad_cast" broadcast
 * arrives, loadData rebuilds the rows from the local chat database, taking the system
 * conversations stored under owner "@" first and then the logged-in user's. The conversations list
 * and the adapter's data list are filled in the same loop, so one position indexes both, and item
 * clicks and long clicks rely on that to find their conversation. A tap opens ChatActivity, either
 * for a friend or for the read-only system view. A confirmed long press deletes the conversation
 * and reloads.
 */
package com.zs.bbg.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.adapters.MyMessageAdapter;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.MyMessageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息（首页第4个标签）：系统消息和与好友的会话列表，点一行进入聊天，长按删除会话
 */
public class MyMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView listView;
	private MyMessageAdapter adapter;
	/**
	 * MyMessageAdapter is given this same list object, so loadData clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<MyMessageVo> data = new ArrayList<MyMessageVo>();
	// 每行的会话，系统消息的用户名和对象都是"@"
	private List<ConversationVo> conversations = new ArrayList<ConversationVo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message_main);
		initViews();
		initData();
		// The receiver is registered here and unregistered only in onDestroy, so it also refreshes
		// the list while the screen is in the background.
		registerReceiver(msgReceiver, new IntentFilter("bbg_msg_broad_cast"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up the unread counts that ChatActivity reset to zero
		// while it was open.
		loadData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("消息");
		listView = (ListView) findViewById(R.id.my_message_list);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void initData() {
		adapter = new MyMessageAdapter(app, this, listView, data);
		listView.setAdapter(adapter);
	}

	private void loadData() {
		conversations = app.chatDataBase.getConversationData("@");
		// With no logged-in user, only the system conversations are listed.
		if (app.getUser_2() != null) {
			conversations.addAll(app.chatDataBase.getConversationData(app.getUser_2().getUserName()));
		}
		data.clear();
		for (ConversationVo conversation : conversations) {
			boolean isSystem = "@".equals(conversation.getUserName());
			String content = app.chatDataBase.getMsgContentById(conversation.getLastMsgId());
			// If no content is found for the last message id, the row shows empty text. Image and
			// voice bodies, which start with "[img]" or "[voice]", show a short label instead of
			// their file addresses.
			if (content == null) {
				content = "";
			} else if (content.startsWith("[img]")) {
				content = "[图片]";
			} else if (content.startsWith("[voice]")) {
				content = "[语音]";
			}
			MyMessageVo vo = new MyMessageVo();
			vo.setFriendName(isSystem ? "系统消息" : conversation.getFriendName());
			vo.setHead(isSystem ? "" : app.chatDataBase.getHeadUrl(conversation.getUserName(),
					conversation.getFriendName()));
			vo.setMsgContent(content);
			vo.setMsgTime(app.chatDataBase.getMsgTimeById(conversation.getLastMsgId()));
			vo.setUnreadMsgCount(conversation.getUnreadMsgCount());
			data.add(vo);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes conversations directly, which holds because loadData adds exactly one
		// row per conversation, in the same order.
		ConversationVo conversation = conversations.get(position);
		Intent intent = new Intent(this, ChatActivity.class);
		if ("@".equals(conversation.getUserName())) {
			intent.putExtra("title", "系统消息");
			intent.putExtra("isSystem", true);
		} else {
			// For a friend the title is the nickname, and "userName" carries the friend's name,
			// which ChatActivity uses as the chat partner.
			intent.putExtra("title", app.chatDataBase.getFriendNicknameByUsername(conversation.getFriendName()));
			intent.putExtra("userName", conversation.getFriendName());
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final ConversationVo conversation = conversations.get(position);
		showConfirm("提示", "确定删除该会话吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.chatDataBase.deleteConversationData(conversation.getUserName(), conversation.getFriendName());
				// Reloading rebuilds both lists together, so positions stay aligned after the
				// removal.
				loadData();
			}
		}, null);
		return true;
	}

	/**
	 * 收到新消息时刷新列表
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	public void onClick(View v) {
	}
}
