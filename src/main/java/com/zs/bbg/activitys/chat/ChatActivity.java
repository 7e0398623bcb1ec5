/*
 * Runs one chat screen. History pages are read from the local chat database and put above the rows
 * already shown, and incoming messages arrive through the "bbg_msg_broad_cast" broadcast. Outgoing
 * text, pictures and voice appear at once as "sending" rows. Each outgoing message gets a send
 * index: its row is kept in sendingMsgs and, once stored, its database id in sendingIds, until the
 * network result for request code index*10+type settles it. Pictures and voice are uploaded first;
 * onRequestResult turns the returned addresses into a message body and calls sendMsg, whose own
 * result marks the row success or fail.
 */
package com.zs.bbg.activitys.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.ChatAdapter;
import com.zs.bbg.adapters.ExpressionAdapter;
import com.zs.bbg.common.CacheMgr;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.AudioRecorder;
import com.zs.bbg.utils.EmotionForChatUtil;
import com.zs.bbg.utils.MsgFlagUtil;
import com.zs.bbg.vo.ChatPicAddVo;
import com.zs.bbg.vo.ChatVoiceAddVo;
import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.ImMsgVo;
import com.zs.bbg.vo.LocalChatMsgVo;
import com.zs.bbg.vo.ZSMsgVo;
import com.zs.bbg.widgets.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天：与好友的对话，或系统消息（isSystem，只读）。
 * 消息体：文字（可含[em]表情[/em]），图片 [img]小图,大图[/img]，语音 [voice]地址,秒数[/voice]。
 * 图片和语音先上传到聊天服务器，再把返回的地址作为消息发出。
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener,
		AdapterView.OnItemClickListener, AudioRecorder.OnRecordStopListener {
	/**
	 * Rows fetched per page. page counts the pull-to-refresh loads, starting from 0.
	 */
	private static final int PAGE_SIZE = 15;
	private static final int EXPRESSIONNUM = 90;
	/**
	 * Negative codes stay clear of the index*10+type scheme, because sendIndex starts at 1. A
	 * GET_FILE result carries the local path of a downloaded voice file.
	 */
	private static final int GET_FILE = -3;
	// 请求码 = 发送序号*10 + 类型
	private static final int PIC_ADD = 1;
	private static final int VOICE_ADD = 2;
	private static final int MSG_SEND = 3;
	/**
	 * Used only as the startActivityForResult code for the gallery picker, separate from the
	 * network codes.
	 */
	private static final int TAKE_IMAGE_FOR_GALLERY = 0;

	private boolean isSystem;
	private String userName;
	private String friendName;// 聊天对象，系统消息为"@"
	/**
	 * Incremented before each older page is loaded, and set back to 0 when the history is cleared.
	 */
	private int page = 0;
	private ArrayList<LocalChatMsgVo> data = new ArrayList<LocalChatMsgVo>();
	private ChatAdapter adapter;
	private MyListView listView;
	private EditText inputView;
	private GridView expressionView;
	private TextView voiceView;
	private NetTools netTool;
	private AudioRecorder audioRecorder;
	private File voiceFile;
	private long recordStartTime;
	private MediaPlayer mediaPlayer;
	/**
	 * Pre-incremented in addSending, so the first index is 1 and every message request code is at
	 * least 11.
	 */
	private int sendIndex = 0;
	// 发送中的消息及其本地库Id，按发送序号
	private SparseArray<LocalChatMsgVo> sendingMsgs = new SparseArray<LocalChatMsgVo>();
	/**
	 * An id is added only once sendMsg has stored the message. For a failed upload there is no id
	 * here, so setSendStatus skips the database update.
	 */
	private SparseArray<String> sendingIds = new SparseArray<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_main);
		initViews();
		initData();
		// Registered for the whole life of the activity, matching the unregisterReceiver call in
		// onDestroy.
		registerReceiver(msgReceiver, new IntentFilter("bbg_msg_broad_cast"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(msgReceiver);
		// Stops an unfinished recording and releases the player, so neither keeps running after
		// the screen is gone.
		if (audioRecorder != null && audioRecorder.recording()) {
			audioRecorder.stopRecord();
		}
		mediaStop();
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// isSystem must be read here, before initData, because initData chooses friendName and the
		// database queries from it.
		isSystem = getIntent().getBooleanExtra("isSystem", false);
		((TextView) findViewById(R.id.center_view)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.right_view).setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.chat_list);
		inputView = (EditText) findViewById(R.id.chat_input);
		inputView.setOnClickListener(this);
		expressionView = (GridView) findViewById(R.id.chat_expression);
		expressionView.setOnItemClickListener(this);
		voiceView = (TextView) findViewById(R.id.chat_voice);
		voiceView.setOnTouchListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_emotion).setOnClickListener(this);
		findViewById(R.id.chat_picture).setOnClickListener(this);
		// 系统消息不能回复
		if (isSystem) {
			findViewById(R.id.chat_bottom).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// In the system view with no login, userName stays null and the screen still opens.
		if (app.getUser_2() != null) {
			userName = app.getUser_2().getUserName();
		} else if (!isSystem) {
			// 和好友聊天需要先登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// "@" is the name the system conversation is stored under, the same key MyMessageActivity
		// uses.
		friendName = isSystem ? "@" : getIntent().getStringExtra("userName");
		netTool = new NetTools(this);
		netTool.setOnRequestResult(onRequestResult);
		adapter = new ChatAdapter(this, data, listView, netTool, isSystem);
		listView.setAdapter(adapter);
		// 下拉加载更早的一页
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull loads the next older page, which loadMsgs inserts above the rows
				// already shown.
				page++;
				loadMsgs();
				listView.onRefreshComplete();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.setFirstItemIndex(firstVisibleItem);
			}
		});
		loadMsgs();
		// Scrolls to the last row, which holds the newest message.
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * 从本地库取第page页（较早的消息在前），插到列表最前面，并把其中未读的标为已读
	 */
	private void loadMsgs() {
		List<ImMsgVo> list;
		if (isSystem) {
			// The system view queries by user only, while a friend chat queries by the user and
			// friend pair.
			list = app.chatDataBase.getSystemMsgData(userName, page, PAGE_SIZE);
		} else {
			list = app.chatDataBase.getMsgData(userName, friendName, page, PAGE_SIZE);
		}
		ArrayList<String> msgCodes = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			ImMsgVo vo = list.get(i);
			LocalChatMsgVo msg = newMsg(vo.getFrom(), vo.getMsg(), vo.getLastUpdateTime(), vo.getStatus());
			msg.setMsgCode(vo.getMsgCode());
			msg.setClickEvent(vo.getClickEvent());
			// Inserting at i rather than 0 keeps the page in its stored order ahead of the rows
			// already shown. For example, existing [c, d] plus page [a, b] becomes [a, b, c, d].
			data.add(i, msg);
			// Only unread messages with a non-empty code are collected, because the read notice
			// sent to the server is built from these codes.
			if ("unread".equals(vo.getMsgState()) && vo.getMsgCode() != null && !"".equals(vo.getMsgCode())) {
				msgCodes.add(vo.getMsgCode());
			}
		}
		adapter.notifyDataSetChanged();
		markRead(msgCodes);
	}

	/**
	 * 标为已读：本地消息状态、会话未读数清零，并通知聊天服务器
	 */
	private void markRead(ArrayList<String> msgCodes) {
		for (String msgCode : msgCodes) {
			ImMsgVo vo = new ImMsgVo();
			vo.setMsgCode(msgCode);
			vo.setMsgState("read");
			app.chatDataBase.updateMsgState(vo);
		}
		ContentValues values = new ContentValues();
		// The unread count is reset even when no codes were collected.
		values.put("C_UnReadMsgCount", 0);
		// For the system view both keys are "@", matching how that conversation is stored.
		app.chatDataBase.updateConversationData(values, isSystem ? "@" : userName, friendName);
		if (msgCodes.size() > 0) {
			// The server is notified only when there are codes. userName can be null in the system
			// view without a login, so an empty string is sent in that case.
			MsgFlagUtil.sendRead(msgCodes, app, netTool, userName == null ? "" : userName);
		}
	}

	/**
	 * 由消息体生成一行
	 */
	private LocalChatMsgVo newMsg(String from, String body, String time, String status) {
		LocalChatMsgVo vo = new LocalChatMsgVo();
		// A message counts as mine only in a friend chat and only when its sender equals the
		// logged-in user. System messages are never mine.
		boolean mine = !isSystem && from != null && from.equals(userName);
		vo.setMsgIsMine(mine);
		vo.setFriendName(from);
		vo.setTime(time);
		// Received messages arrive with status "Sended", which is mapped to the "success" status
		// used for sent rows.
		vo.setMsgStatus("Sended".equals(status) ? "success" : status);
		if (mine) {
			// mine implies that userName matched the sender, and userName is only set from
			// getUser_2, so a user is logged in on this path.
			vo.setHeadUrl(app.getUser_2().getUserHeadUrl());
		} else if (isSystem) {
			vo.setHeadUrl("");
		} else {
			vo.setHeadUrl(app.chatDataBase.getHeadUrl(userName, from));
		}
		if (body == null) {
			body = "";
		}
		if (body.startsWith("[img]") && body.endsWith("[/img]")) {
			// 5 and 6 are the lengths of "[img]" and "[/img]". For example,
			// "[img]s.jpg,b.jpg[/img]" gives small s.jpg and big b.jpg, and with no comma both
			// URLs are the same address.
			String[] s = body.substring(5, body.length() - 6).split(",");
			vo.setMsgType("[img]");
			vo.setPicSmallUrl(s[0]);
			vo.setPicBigUrl(s.length > 1 ? s[1] : s[0]);
		} else if (body.startsWith("[voice]") && body.endsWith("[/voice]")) {
			// 7 and 8 are the lengths of "[voice]" and "[/voice]". For example,
			// "[voice]a.amr,4[/voice]" gives the duration "4''", and missing seconds give "0''".
			// The two-character suffix is stripped again when the voice message is sent.
			String[] s = body.substring(7, body.length() - 8).split(",");
			vo.setMsgType("[voice]");
			vo.setVoiceUrl(s[0]);
			vo.setVoiceDuration((s.length > 1 ? s[1] : "0") + "''");
		} else {
			// Anything else, including a body with only one of the two tags, is shown as plain
			// text.
			vo.setMsgType("");
			vo.setContent(body);
		}
		return vo;
	}

	private void showNewMsg(LocalChatMsgVo vo) {
		data.add(vo);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	/**
	 * 列表中加一条发送中的消息，返回其发送序号
	 */
	private int addSending(String body) {
		// The row takes the current time in this format, and sendMsg stores that same time in the
		// database and the conversation.
		LocalChatMsgVo vo = newMsg(userName, body,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "sending");
		showNewMsg(vo);
		// The returned index is both the sendingMsgs key and the leading part of every request
		// code for this message.
		sendingMsgs.put(++sendIndex, vo);
		return sendIndex;
	}

	private Map<String, String> chatParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Every chat server request carries these three values. getUser_2 must not be null here,
		// which initData ensures for friend chats by sending logged-out users to login.
		params.put("Vid", app.getAppConfig().getXMPPLoginPrefix() + app.getVID());
		params.put("UserName", userName);
		params.put("AccessToken", app.getUser_2().getAccessToken());
		return params;
	}

	private String chatUrl(String method) {
		// The method name becomes one path segment with a trailing slash, placed after the
		// configured chat server host.
		return "http://" + app.getAppConfig().getChatServer() + "/" + method + "/";
	}

	/**
	 * 存入本地库和会话，再发给聊天服务器
	 */
	private void sendMsg(int index, String body) {
		LocalChatMsgVo vo = sendingMsgs.get(index);
		ImMsgVo imMsgVo = new ImMsgVo();
		imMsgVo.setOwner(userName);
		imMsgVo.setFrom(userName);
		imMsgVo.setTo(friendName);
		imMsgVo.setMsg(body);
		// Your own messages are stored as already read, with status "sending" until setSendStatus
		// overwrites it.
		imMsgVo.setMsgState("read");
		imMsgVo.setStatus("sending");
		imMsgVo.setLastUpdateTime(vo.getTime());
		// The new database id becomes the conversation's last message id, which MyMessageActivity
		// uses for the list preview and time.
		String id = String.valueOf(app.chatDataBase.insertMsgData(imMsgVo));
		sendingIds.put(index, id);

		ConversationVo conversationVo = new ConversationVo();
		conversationVo.setUserName(userName);
		conversationVo.setFriendName(friendName);
		conversationVo.setLastMsgId(id);
		conversationVo.setLastUpdateTime(vo.getTime());
		conversationVo.setUnreadMsgCount(0);
		app.chatDataBase.insertConversationData(conversationVo);

		Map<String, String> params = chatParams();
		params.put("To", friendName);
		params.put("Body", body);
		// The request has no file part. Its code index*10+MSG_SEND lets onSuccess mark this exact
		// row when the reply arrives.
		netTool.postFile(index * 10 + MSG_SEND, chatUrl("Msg.send"), params, null);
	}

	/**
	 * 先上传文件，上传结果到达后再发消息
	 */
	private void upload(int index, int type, String method, File file) {
		Map<String, File> files = new HashMap<String, File>();
		// The multipart field name is the file's own name.
		files.put(file.getName(), file);
		netTool.postFile(index * 10 + type, chatUrl(method), chatParams(), files);
	}

	private void setSendStatus(int index, String status) {
		LocalChatMsgVo vo = sendingMsgs.get(index);
		// Updates the shown row, then the stored status if the message was stored, and then
		// removes both entries, so nothing more is tracked for this index.
		vo.setMsgStatus(status);
		if (sendingIds.get(index) != null) {
			app.chatDataBase.updateMsgSendingStatus(sendingIds.get(index), status);
		}
		sendingMsgs.remove(index);
		sendingIds.remove(index);
		adapter.notifyDataSetChanged();
	}

	private NetTools.OnRequestResult onRequestResult = new NetTools.OnRequestResult() {
		@Override
		public void onSuccess(int requestCode, String result) {
			// GET_FILE results are voice downloads, and result is the local path to play.
			if (requestCode == GET_FILE) {
				play(result);
				return;
			}
			// Any other negative code is ignored on success.
			if (requestCode < 0) {
				return;
			}
			int index = requestCode / 10;
			HWDSAXParser parser = new HWDSAXParser();
			switch (requestCode % 10) {
			case PIC_ADD:
				ChatPicAddVo pic = parser.parseChatPicAddVo(result);
				if (pic == null || pic.getPicSmallUrl() == null) {
					setSendStatus(index, "fail");
				} else {
					// The server's small and big addresses replace the local path. sendMsg stores
					// and sends this new body, not the local one shown so far.
					sendMsg(index, "[img]" + pic.getPicSmallUrl() + "," + pic.getPicBigUrl() + "[/img]");
				}
				break;
			case VOICE_ADD:
				ChatVoiceAddVo voice = parser.parseChatVoiceAddVo(result);
				if (voice == null || voice.getVoiceUrl() == null) {
					setSendStatus(index, "fail");
				} else {
					// The duration is read back from the pending row. For example, "4''" becomes
					// "4" once the last two characters are dropped.
					String duration = sendingMsgs.get(index).getVoiceDuration();
					sendMsg(index, "[voice]" + voice.getVoiceUrl() + ","
							+ duration.substring(0, duration.length() - 2) + "[/voice]");
				}
				break;
			case MSG_SEND:
				// Only this final send marks success, while an upload result leads on to sendMsg.
				setSendStatus(index, "success");
				break;
			}
		}

		@Override
		public void onError(int requestCode, int errcode, String result) {
			// Any positive code belongs to a message, so index is code/10 whatever the type. A
			// failed upload or send both end as "fail".
			if (requestCode > 0) {
				setSendStatus(requestCode / 10, "fail");
			}
			if (requestCode != -19) {
				showToast(result);
			}
		}

		@Override
		public void onTimeOut(int requestCode) {
			if (requestCode > 0) {
				setSendStatus(requestCode / 10, "fail");
			}
		}
	};

	/**
	 * 收到新消息（MsgService广播）：属于本对话的显示出来并标为已读
	 */
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ZSMsgVo vo = (ZSMsgVo) intent.getSerializableExtra("bbg_msg_chat_content");
			// The ternary takes the whole && chain as its third operand. The system view accepts
			// any "Notify" message, while a friend chat accepts only "Chat" messages from this
			// friend.
			if (isSystem ? "Notify".equalsIgnoreCase(vo.getMsgType())
					: "Chat".equalsIgnoreCase(vo.getMsgType()) && vo.getFrom() != null && vo.getFrom().equals(friendName)) {
				// A received message is shown as delivered.
				LocalChatMsgVo msg = newMsg(vo.getFrom(), vo.getBody(), vo.getTime(), "Sended");
				msg.setMsgCode(vo.getMsgCode());
				msg.setClickEvent(vo.getClickEvent());
				showNewMsg(msg);
				ArrayList<String> msgCodes = new ArrayList<String>();
				if (vo.getMsgCode() != null && !"".equals(vo.getMsgCode())) {
					msgCodes.add(vo.getMsgCode());
				}
				// Even with no code to report, markRead still resets the conversation's unread
				// count.
				markRead(msgCodes);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			showConfirm("提示", "确定清空聊天记录吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The system view clears its messages with deleteMsgData, which takes no user
					// arguments, while a friend chat deletes only this pair's messages.
					if (isSystem) {
						app.chatDataBase.deleteMsgData();
					} else {
						app.chatDataBase.deleteAllMsgData(userName, friendName);
					}
					app.chatDataBase.deleteConversationData(isSystem ? "@" : userName, friendName);
					data.clear();
					// Reset so that the next pull starts again from the first page.
					page = 0;
					adapter.notifyDataSetChanged();
				}
			}, null);
			break;
		case R.id.chat_send:
			String body = inputView.getText().toString();
			if (body.trim().length() == 0) {
				showToast("请输入消息内容");
			} else {
				inputView.setText("");
				// addSending runs first so that the row and its index exist before sendMsg looks
				// them up.
				sendMsg(addSending(body), body);
			}
			break;
		case R.id.chat_emotion:
			if (expressionView.getVisibility() == View.VISIBLE) {
				expressionView.setVisibility(View.GONE);
			} else {
				// The expression drawables are loaded once, the first time the panel opens.
				if (expressionView.getAdapter() == null) {
					ArrayList<Drawable> expressions = new ArrayList<Drawable>();
					for (int i = 0; i < EXPRESSIONNUM; i++) {
						expressions.add(getResources().getDrawable(smileyId(i)));
					}
					expressionView.setAdapter(new ExpressionAdapter(this, expressions));
				}
				expressionView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.chat_input:
			expressionView.setVisibility(View.GONE);
			break;
		case R.id.chat_picture:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, TAKE_IMAGE_FOR_GALLERY);
			break;
		}
	}

	private int smileyId(int position) {
		// Looks drawables up by name, from chatsmiley_0 to chatsmiley_89. getIdentifier returns 0
		// when no such resource exists.
		return getResources().getIdentifier("chatsmiley_" + position, "drawable", getPackageName());
	}

	/**
	 * 点表情：把[em]..[/em]文字加进输入框，框内显示为表情图
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ImageSpan shows the picture while the text keeps the tag word, so the send button
		// sends the word form.
		SpannableString spannableString = new SpannableString(EmotionForChatUtil.emotionToWord(position));
		spannableString.setSpan(new ImageSpan(this, smileyId(position)), 0, spannableString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		inputView.append(spannableString);
	}

	/**
	 * 选中的图片复制到缓存目录后上传
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_IMAGE_FOR_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The picked content is copied to a cache file so that upload can post it as a File.
			// The local path only labels the pending row until the upload reply replaces it.
			File file = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(file);
				out.write(CacheMgr.InputStream2Byte(in));
				out.close();
				in.close();
				String path = file.getAbsolutePath();
				upload(addSending("[img]" + path + "[/img]"), PIC_ADD, "Msg.Pic.add", file);
			} catch (IOException e) {
				showToast("读取图片出错");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按住说话，松开发送
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Every press creates a new file and recorder. The button text changes only if
			// recording actually started.
			voiceFile = new File(getCacheDir(), "chat_" + System.currentTimeMillis() + ".amr");
			audioRecorder = new AudioRecorder();
			audioRecorder.setOnRecordStopListener(this);
			if (audioRecorder.startRecord(voiceFile.getAbsolutePath())) {
				recordStartTime = System.currentTimeMillis();
				voiceView.setText("松开 发送");
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			stopRecord();
		}
		return true;
	}

	/**
	 * 达到最长录音时间
	 */
	@Override
	public void onStop(int status) {
		if (status == AudioRecorder.MSG_STOP_FOR_MAX_DURING) {
			stopRecord();
		}
	}

	private void stopRecord() {
		// Returns early when no recording is running, for example after the maximum-duration stop
		// has already ended it, or when start failed on the press.
		if (audioRecorder == null || !audioRecorder.recording()) {
			return;
		}
		audioRecorder.stopRecord();
		voiceView.setText("按住 说话");
		// Integer division truncates: 1900 ms gives 1 second, while 900 ms gives 0 and is
		// rejected.
		int seconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
		if (seconds < 1) {
			showToast("录音时间太短");
		} else {
			upload(addSending("[voice]" + voiceFile.getAbsolutePath() + "," + seconds + "[/voice]"),
					VOICE_ADD, "Msg.Voice.add", voiceFile);
		}
	}

	/**
	 * 播放下载好的语音（ChatAdapter请求GET_FILE的结果）
	 */
	private void play(String path) {
		// Any earlier player is released first, so only one player exists at a time.
		mediaStop();
		mediaPlayer = new MediaPlayer();
		try {
			FileInputStream fis = new FileInputStream(path);
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void mediaStop() {
		if (mediaPlayer != null) {
			// Clearing the field after release lets mediaStop be called any number of times.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
