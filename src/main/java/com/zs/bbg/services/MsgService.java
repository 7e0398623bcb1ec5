/*
 * Keeps one XMPP chat connection alive in the background and turns incoming chat and notice
 * messages into stored records, broadcasts and status-bar notifications. All control goes through
 * the main-looper `handler`. A start message runs `DoConnectXMPP` on a worker thread, and a failed
 * attempt re-posts the start with a doubling delay. A success-coded message, sent on network
 * changes, every five minutes and on destroy, closes the connection and restarts it ten seconds
 * later. The packet listener hands message bodies back to the handler, which parses, acknowledges
 * and stores them.
 */
package com.zs.bbg.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.activitys.StoresActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.XMPPParamersSetting;
import com.zs.bbg.common.XMPPTool;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.utils.MsgFlagUtil;
import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.ImMsgVo;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.ZSMsgVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 消息Service
 */

public class MsgService extends Service {

	/**
	 * Message codes for `handler`. Despite its name, XMPP_MSG_SERVICE_SUCCESS triggers a
	 * disconnect and restart, and XMPP_MSG_SERVICE_FAIL only marks a connect attempt as finished.
	 */
	private static final int XMPP_START_SERVER_MSG = 0;
	private static final int XMPP_MSG_XML_RETURN = 100;
	private static final int XMPP_MSG_SERVICE_SUCCESS = 200;
	private static final int XMPP_MSG_SERVICE_FAIL = 400;
	private static final int XMPP_MSG_SERVICE_EXIT = 800;
	private static int Must_ReconnDelay = 300000;// 强制重连 5分钟
	private static int ReconnectDelay = 1000;// 连接失败情况下 重连延迟
	private static int MaxDelay = 600000;// 连接失败情况下 最大重连延迟
	/**
	 * Current backoff delay, read and doubled only by the connect worker thread.
	 */
	private int delayMillis = ReconnectDelay;// 连接失败情况下 重连延迟
	private XMPPTool xmppTool;
	/**
	 * IsConnecting and IsConnected together stop a second connect thread from starting while one
	 * is running or already logged in.
	 */
	private boolean IsConnecting = false;
	private boolean IsConnected = false;
	private XMPPParamersSetting paramersSetting = null;
	/**
	 * Time of the last notification posted with its final flag true, used to rate-limit that flag
	 * to once per 3 seconds.
	 */
	private long lastSoundTime;
	/**
	 * Cleared in onDestroy so that late start messages and connect attempts do nothing.
	 */
	private boolean isStartReconnect;

	private GlobalApplication globalClass;
	private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Listens for connectivity changes, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
				ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (mConnMgr != null) {
					NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
					if (aActiveInfo != null) {
						// Any change that leaves an active network forces the current connection
						// to be torn down and rebuilt on the new network.
						handler.obtainMessage(XMPP_MSG_SERVICE_SUCCESS).sendToTarget();
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns no binder, so the service can only be started, not bound.
		return null;
	}

	/**
	 * 连接XMPP聊天服务器
	 * 
	 * @param Address
	 *            服务器地址
	 * @param port
	 *            端口号
	 */
	private boolean connectXMPPServer(String Address, int port) {
		// Returns true only when the connection is obtained, the login succeeds and the available
		// presence is sent. Any exception is logged and gives false.
		boolean code = false;
		try {
			if (isStartReconnect) {
				XMPPConnection conn = xmppTool.getConnection(Address, port);
				if (conn != null) {

					String loginName = "";
					String password = "";

					// The login name is the configured prefix plus VID, with "|" and the user name
					// appended when a user is present.
					if (globalClass.getUser_2() != null) {
						loginName = globalClass.getAppConfig().getXMPPLoginPrefix() + globalClass.getVID() + "|" + globalClass.getUser_2().getUserName();
					} else {
						loginName = globalClass.getAppConfig().getXMPPLoginPrefix() + globalClass.getVID();
					}
					conn.login(loginName, password);
					// 发送在线状态
					Presence presence = new Presence(Presence.Type.available);
					conn.sendPacket(presence);
					code = true;
					Log.e("con msg server", "success");
				}
			}
		} catch (Exception e) {
			Log.e("con msg server", e.toString());
		}
		return code;
	}

	/**
	 * Runs one connect attempt off the main thread. Both outcomes end by posting
	 * XMPP_MSG_SERVICE_FAIL, which clears IsConnecting for the next attempt.
	 */
	class DoConnectXMPP implements Runnable {
		@Override
		public void run() {
			try {
				boolean x = connectXMPPServer(globalClass.getAppConfig().getChatServer(), Integer.parseInt(globalClass.getAppConfig().getChatPort()));
				if (x) {
					// The listener is attached only after a successful login, and the backoff is
					// reset to 1 s for the next failure.
					xmppTool.con.addPacketListener(onReceiver, null);
					delayMillis = ReconnectDelay;
					IsConnected = true;
				} else {
					// The current delay is used before it doubles. Retries wait 1, 2, 4 … 512 s.
					// After 512 s the value becomes 1024 s, which is at least MaxDelay, so it
					// resets to 1 s.
					ReconnectXMPPServer(delayMillis);
					delayMillis = delayMillis * 2;
					if (delayMillis >= MaxDelay) {
						delayMillis = ReconnectDelay;
					}
					
				}
			} catch (Exception e) {
				ReconnectXMPPServer(delayMillis);
				delayMillis = delayMillis * 2;
				if (delayMillis >= MaxDelay) {
					delayMillis = ReconnectDelay;
				}
				handler.sendEmptyMessage(XMPP_MSG_SERVICE_FAIL);
			}
			handler.sendEmptyMessage(XMPP_MSG_SERVICE_FAIL);
		}
	}

	/**
	 * XMPP XML 回调
	 */
	private PacketListener onReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// 广播 网络状态发生变化
		registerNetWorkStateChange();
		
		// Set before the start message is handled, because connectXMPPServer does nothing while
		// this flag is false.
		isStartReconnect = true;
		globalClass = (GlobalApplication) this.getApplication();
		paramersSetting = new XMPPParamersSetting(getApplicationContext());
		// This runs on the main looper, the same thread as onCreate, so it is handled only after
		// onReceiver below has been assigned.
		handler.sendEmptyMessage(XMPP_START_SERVER_MSG);
		onReceiver = new PacketListener() {
			public void processPacket(Packet packet) {
				// Only chat-type Message packets whose recipient contains VID are forwarded. The
				// body is handled on the main thread 2 s later.
				if (!(packet instanceof org.jivesoftware.smack.packet.Message)) {
					return;
				}
				org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
				if (message.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
					String from = message.getTo();
					if (from.contains(globalClass.getVID())) {
						Message msg = new Message();
						msg.what = XMPP_MSG_XML_RETURN;
						msg.obj = message.getBody();
						handler.sendMessageDelayed(msg, 2 * 1000);
					}
				}
			}
		};
	}

	private void registerNetWorkStateChange() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// A high priority asks for this receiver to run ahead of lower-priority receivers of the
		// same broadcast.
		intentFilter.setPriority(1000);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	
	private void clearAllHandlerMsg(){
		// The success code is posted rather than removed, so the connection is still closed. The
		// restart it schedules is ignored because isStartReconnect is already false.
		handler.obtainMessage(XMPP_MSG_SERVICE_SUCCESS).sendToTarget();
		handler.removeMessages(XMPP_START_SERVER_MSG);
		handler.removeMessages(XMPP_MSG_XML_RETURN);
		handler.removeMessages(XMPP_MSG_SERVICE_FAIL);
		handler.removeMessages(XMPP_MSG_SERVICE_EXIT);
	}

	@Override
	public void onDestroy() {
		// Cleared first so that a start message still queued cannot begin a new connection.
		isStartReconnect = false;
		unregisterReceiver(mBroadcastReceiver);
		clearAllHandlerMsg();
		super.onDestroy();
	}

	/**
	 * Posts a start message after the given delay. The start handler removes duplicates, so only
	 * one start is pending after it runs.
	 */
	private void ReconnectXMPPServer(long delayMillis) {
		Message msg = new Message();
		msg.what = XMPP_START_SERVER_MSG;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public Handler handler = new Handler(Looper.getMainLooper()) {
		// Replaces any pending forced reconnect with a new one 5 minutes out. Every start message
		// therefore pushes the periodic reconnect further away.
		public void MustReconnXMPP() {
			removeMessages(XMPP_MSG_SERVICE_SUCCESS);
			Message msg = new Message();
			msg.what = XMPP_MSG_SERVICE_SUCCESS;
			handler.sendMessageDelayed(msg, Must_ReconnDelay);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case XMPP_START_SERVER_MSG:
				// Drops queued duplicate starts so that a burst of start requests leads to one
				// attempt.
				removeMessages(XMPP_START_SERVER_MSG);
				// 开始连接XMPP服务器
				Log.v("abcsys", "system run self");
				globalClass.getVID();
				// Reloads the settings so that IsAcceptXMPP reflects the latest preference before
				// it is checked.
				paramersSetting.getSettingParamers();
				if (isStartReconnect && paramersSetting.iniParamers.IsAcceptXMPP) {
					if (!IsConnecting && !IsConnected) {
						IsConnecting = true;
						xmppTool = new XMPPTool();
						new Thread(new DoConnectXMPP()).start();
					}
					// Scheduled even when an attempt is already running, so a stuck connection is
					// still recycled after 5 minutes.
					MustReconnXMPP();
				}
				break;
			case XMPP_MSG_XML_RETURN:
				// 收到消息回调XML
				String xml = (String) msg.obj;
				String date = time2Str(System.currentTimeMillis());
				if (xml != null && !"".equals(xml)) {
					HWDSAXParser parser = new HWDSAXParser();
					try {
						// The body is URL-decoded as UTF-8 before parsing. An encoding error skips
						// the whole message after the stack trace.
						ZSMsgVo vo = parser.parseZSMsg(URLDecoder.decode(xml, "UTF-8"));
						NetTools netTool = new NetTools();

						// The message code is acknowledged before any storage, using the user name
						// or "" when no user is present.
						ArrayList<String> msgCodes = new ArrayList<String>();
						msgCodes.add(vo.getMsgCode());
						if (globalClass.getUser_2() != null) {
							MsgFlagUtil.sendReceived(msgCodes, globalClass, netTool, globalClass.getUser_2().getUserName());
						} else {
							MsgFlagUtil.sendReceived(msgCodes, globalClass, netTool, "");
						}
						vo.setTime(date);
						// Chat messages are processed only with a current user. Without one they
						// match neither branch and are only acknowledged.
						if ("Chat".equalsIgnoreCase(vo.getMsgType()) && globalClass.getUser_2() != null) {
							// 刷新聊天界面的
							Intent mIntent = new Intent("bbg_msg_broad_cast");
							mIntent.putExtra("bbg_msg_chat_content", vo);
							sendBroadcast(mIntent);
							// 保存聊天记录
							ImMsgVo imMsgVo = new ImMsgVo();
							imMsgVo.setFrom(vo.getFrom());
							imMsgVo.setMsgCode(vo.getMsgCode());
							imMsgVo.setMsgState("unread");
							imMsgVo.setTo(globalClass.getUser_2().getUserName());
							imMsgVo.setLastUpdateTime(date);
							imMsgVo.setMsg(vo.getBody());
							imMsgVo.setOwner(globalClass.getUser_2().getUserName());
							imMsgVo.setClickEvent(vo.getClickEvent());
							imMsgVo.setStatus("Sended");
							globalClass.chatDataBase.insertMsgData(imMsgVo);
							// 自动添加好友
							String receivedEvent = vo.getReceivedEvent();
							if (!TextUtils.isEmpty(receivedEvent)) {
								String[] spStr = receivedEvent.split("&");
								// receivedEvent is split on "&". The first field loses its first 7
								// characters to give op, and a field shorter than 7 gives "". For
								// example, a 19-character first field yields its last 12
								// characters.
								final String op = spStr[0].length() >= 7 ? spStr[0].substring(7, spStr[0].length()) : "";
								Log.e("op", "=" + op);
								// The length checks keep substring(9) from throwing on a short
								// second field.
								if ("AddNewFriend".equalsIgnoreCase(op) && spStr.length > 1 && spStr[1].length() >= 9) {
									final String userName = spStr[1].substring(9, spStr[1].length());
									new Thread(new Runnable() {
										@Override
										public void run() {
											// 添加好友 加入联系人数据库
											int size = globalClass.chatDataBase.getIsFriendData(globalClass.getUser_2().getUserName(), userName);
											// An existing friend row is updated in place.
											// Otherwise a new friend is inserted only when there
											// are exactly 8 fields, each long enough for its fixed
											// prefix cut.
											if (size > 0) {
												MyFriendsVo friendsVo = globalClass.chatDataBase.getDelChangeFriendData(globalClass.getUser_2().getUserName(), userName);
												globalClass.chatDataBase.updateFrienData(friendsVo);
											} else {
												if (spStr.length == 8 && spStr[2].length() >= 9 && spStr[3].length() >= 7 && spStr[4].length() >= 4
														&& spStr[5].length() >= 4 && spStr[6].length() >= 14 && spStr[7].length() >= 11) {
													String userName = spStr[1].substring(9);
													String nickName = spStr[2].substring(9);
													String avatar = spStr[3].substring(7);
													String age = spStr[4].substring(4);
													String sex = spStr[5].substring(4);
													String constellation = spStr[6].substring(14);
													// Drops 6 leading and 5 trailing characters. The
													// length check of at least 11 keeps the end index
													// from falling before the start index.
													String birth = spStr[7].substring(6, spStr[7].length() - 5);
													List<MyFriendsVo> list = new ArrayList<MyFriendsVo>();
													MyFriendsVo myFriendsVo = new MyFriendsVo();
													myFriendsVo.setUserName(userName);
													myFriendsVo.setNikeName(nickName);
													myFriendsVo.setAvatar(avatar);
													myFriendsVo.setAge(age);
													myFriendsVo.setSex(sex);
													myFriendsVo.setConstellation(constellation);
													myFriendsVo.setBirth(birth);
													list.add(myFriendsVo);
													globalClass.chatDataBase.insertFriendData(list, globalClass.getUser_2().getUserName(), 1);
												}
											}
										}
									}).start();
								}
							}
							// Every chat posts a notification, but the last argument is true only
							// when more than 3 s have passed since the previous true one. The
							// target is StoresActivity when no store ids are saved, otherwise
							// MainActivity.
							if ((System.currentTimeMillis() - lastSoundTime) > 3000l) {

								// 显示通知
								if ("".equalsIgnoreCase(Preferences.getStoreIds())) {
									paramersSetting.AddNotifyIcon(globalClass.chatDataBase.getFriendNicknameByUsername(vo.getFrom()) + "给你发消息了", StoresActivity.class, 3, false,
											true);
								} else {
									paramersSetting.AddNotifyIcon(globalClass.chatDataBase.getFriendNicknameByUsername(vo.getFrom()) + "给你发消息了", MainActivity.class, 3, false, true);
								}
								lastSoundTime = System.currentTimeMillis();
							} else {
								// 显示通知
								if ("".equalsIgnoreCase(Preferences.getStoreIds())) {
									paramersSetting.AddNotifyIcon(globalClass.chatDataBase.getFriendNicknameByUsername(vo.getFrom()) + "给你发消息了", StoresActivity.class, 3, false, false);
								} else {
									paramersSetting.AddNotifyIcon(globalClass.chatDataBase.getFriendNicknameByUsername(vo.getFrom()) + "给你发消息了", MainActivity.class, 3, false, false);
								}
							}
							// 保存对话情况
							ConversationVo conversationVo = new ConversationVo();
							// Reads the newest message-history id just after the insert above, so
							// the conversation points at this message.
							conversationVo.setLastMsgId(globalClass.chatDataBase.getLastIdFromMsgHistory());
							conversationVo.setFriendName(vo.getFrom());
							conversationVo.setLastUpdateTime(vo.getTime());
							conversationVo.setUnreadMsgCount(1);
							conversationVo.setUserName(globalClass.getUser_2().getUserName());
							globalClass.chatDataBase.insertConversationData(conversationVo);
						} else if ("Notify".equalsIgnoreCase(vo.getMsgType())) {
							// 刷新通告界面的
							Intent mIntent = new Intent("bbg_msg_broad_cast");
							mIntent.putExtra("bbg_msg_chat_content", vo);
							sendBroadcast(mIntent);
							// 自动删除好友
							String receivedEvent = vo.getReceivedEvent();
							if (!TextUtils.isEmpty(receivedEvent)) {
								String[] spStr = receivedEvent.split("&");
								final String op = spStr[0].length() >= 7 ? spStr[0].substring(7, spStr[0].length()) : "";
								Log.e("op", "=" + op);
								// A delete is applied only when a user is present, and the friend
								// row for the user and the named friend is updated.
								if ("DeleteFriend".equalsIgnoreCase(op) && spStr.length > 1 && spStr[1].length() >= 9 && globalClass.getUser_2() != null) {
									String userName = spStr[1].substring(9, spStr[1].length());
									MyFriendsVo myFriendVo = globalClass.chatDataBase.getDelFriendData(globalClass.getUser_2().getUserName(), userName);
									globalClass.chatDataBase.updateFrienData(myFriendVo);
								}
							}
							// 保存聊天记录
							ImMsgVo imMsgVo = new ImMsgVo();
							imMsgVo.setFrom(vo.getFrom());
							imMsgVo.setTo(vo.getTo());
							imMsgVo.setMsgCode(vo.getMsgCode());
							imMsgVo.setMsgState("unread");
							imMsgVo.setClickEvent(vo.getClickEvent());
							imMsgVo.setLastUpdateTime(date);
							imMsgVo.setMsg(vo.getBody());
							imMsgVo.setOwner("@");// 用于区分是普通的聊天消息还是通告消息
							imMsgVo.setStatus("Sended");
							globalClass.chatDataBase.insertNotificationData(imMsgVo);// 保存到通告库
							// 保存通告的对话情况
							ConversationVo conversationVo = new ConversationVo();
							conversationVo.setLastMsgId(globalClass.chatDataBase.getLastIdFromMsgHistory());
							conversationVo.setFriendName("@");
							conversationVo.setLastUpdateTime(vo.getTime());
							conversationVo.setUnreadMsgCount(1);
							conversationVo.setUserName("@");// 用于区分是普通的聊天消息还是通告消息
							globalClass.chatDataBase.insertConversationData(conversationVo);
							String msgInfo = "";
							// Only when both markers are present is "[url]" replaced by a newline
							// and "[/url]" removed, so "Sale[url]x[/url]" becomes "Sale\nx".
							if (vo.getBody() != null && vo.getBody().contains("[url]") && vo.getBody().contains("[/url]")) {
								msgInfo = vo.getBody().replace("[url]", "\n");
								msgInfo = msgInfo.replace("[/url]", "");
							} else {
								msgInfo = vo.getBody();
							}
							// Uses the same 3-second limit on the final flag as the chat branch,
							// but notices always open MainActivity.
							if ((System.currentTimeMillis() - lastSoundTime) > 3000l) {
								// 显示通知
								paramersSetting.AddNotifyIcon(msgInfo, MainActivity.class, 3, true, true);
								lastSoundTime = System.currentTimeMillis();
							} else {
								// 显示通知
								paramersSetting.AddNotifyIcon(msgInfo, MainActivity.class, 3, true, false);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case XMPP_MSG_SERVICE_SUCCESS:
				// Cleared at once so that the next start message may connect again. The close runs
				// on a worker thread to keep network work off the main thread.
				IsConnected = false;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The restart 10 s later is scheduled only when there was a connection
						// tool to close.
						if (xmppTool != null) {
							try {
								xmppTool.closeConnection();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								xmppTool = null;
								// Set in finally so that the tool is dropped and the restart is
								// still scheduled even when closing throws.
								handler.sendEmptyMessageDelayed(XMPP_START_SERVER_MSG, 10000);// 10秒后开启连接
							}
						}
					}
				}).start();
				break;
			case XMPP_MSG_SERVICE_FAIL:
				// Reached after every connect attempt, successful or not, so a later start message
				// may try again.
				IsConnecting = false;
				break;
			case XMPP_MSG_SERVICE_EXIT:
				try {
					// Exceptions are swallowed, so if closing throws, exitPro is not called.
					xmppTool.closeConnection();
					globalClass.exitPro();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * 毫秒转日期
	 */
	private String time2Str(long time) {
		// A new formatter is built on each call, giving a local-time string such as "yyyy-MM-dd
		// HH:mm:ss".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(time);
	}
}
