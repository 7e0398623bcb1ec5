/*
 * Hosts the app's five bottom tabs as child activities inside one frame through
 * LocalActivityManager, and keeps their badges and some server traffic in step with them. onCreate
 * wires the views, one shared NetTools callback, a location listener and two broadcast receivers.
 * onResume sends hourly device, location and version requests, plus cart and pending-order queries
 * for a signed-in user, while a Timer polls for chat messages. Every response comes back through
 * the single onSuccess callback, keyed by request code, which writes messages, conversations and
 * friends into app.chatDataBase and toggles badge views. Version results reach the update dialog
 * through the Handler, and every tab switch goes through changeTab, which tracks currentTabIndex
 * and swaps tab icons.
 */
package com.zs.bbg.activitys;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.activitys.shoppingcart.ShoppingCartActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.LocationTool;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.common.XMPPParamersSetting;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.ExitApplication;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.utils.MsgFlagUtil;
import com.zs.bbg.utils.UpdateManager;
import com.zs.bbg.vo.ConversationVo;
import com.zs.bbg.vo.ImMsgVo;
import com.zs.bbg.vo.MsgGetVo;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingCartGroupVo;
import com.zs.bbg.vo.VersionInfo;
import com.zs.bbg.vo.ZSMsgVo;
import com.zs.bbg.xmlHandler.ResponseECCustomerOrders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * Implements OnClickListener itself, so the five tab buttons share one onClick switch that maps
 * each button id to a tab index.
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener {
    /**
     * Ids under which each tab's child activity is registered with LocalActivityManager;
     * destroy(ACTIVITY_PERSONAL) relies on the same string to drop the profile tab's child.
     */
    public static final String ACTIVITY_SUBJECT = "subjectActivity";
    public static final String ACTIVITY_GROUP = "groupActivity";
    public static final String ACTIVITY_PERSONAL = "personalActivity";
    public static final String ACTIVITY_MESSAGE = "messageActivity";
    public static final String ACTIVITY_FUND = "fundActivity";
    /**
     * Request codes tag each NetTools call so onSuccess can tell the responses apart, and they
     * must stay distinct. REQUEST_NEWCONTENT_CODE is instead the Handler message that asks for the
     * update dialog.
     */
    private final int REQUEST_VESION_CODE = 10;
    private final int REQUEST_DEVICE_CODE = 20;
    private final int REQUEST_NEWCONTENT_CODE = 30;
    private final int REQUEST_LOCATION_SEND_CODE = 40;
    private final int REQUEST_MSG_CODE = 50;
    public static final int REQUEST_FOR_CMD_GET_MYFRIENDS_LIST = 60;
    private final int REQUEST_ORDERS_CODE = 70;
    private final int REQUEST_SHOPPINGCART_CODE = 80;
    private FrameLayout container_View;
    public LocalActivityManager mLocalActivityManager;
    private ImageView groupNewTopicNumView;
    /**
     * Username recorded at the last initData or onResume. Because it starts as "", a user who
     * signs in after launch counts as a change in onResume.
     */
    private String currentUser = "";
    /**
     * Ten tab icons: entries 0 to 4 are the unselected drawables and 5 to 9 the selected ones, in
     * the same tab order as tabButtons. The selected icon of tab i therefore sits at i + 5.
     */
    private int[] tabImageRes;
    private int[] tabButtons;
    /**
     * Index 0 to 4 of the tab now shown; 3 is the message tab, which several badge checks skip.
     */
    private int currentTabIndex = 0;
    private NetTools netTool;
    private Timer timer;
    private String getMsgUrl;
    private NetTools.OnRequestResult onRequestResult;
    private LocationTool locationTool;
    private SharedPreferences sharefile;
    private boolean isNotification = false;
    private GlobalApplication app;
    /**
     * Time of the last message notification posted with its fifth argument true; notifications
     * within three seconds of it pass false instead.
     */
    private long lastSoundTime;
    private XMPPParamersSetting paramersSetting;
    private ImageView iv_bottom_orders_have;
    private ImageView iv_bottom_shoppingcart_have;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and requestWindowFeature must both take effect before the window content is
        // built, so they precede super.onCreate and setContentView.
        setTheme(R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both receivers are unregistered in onDestroy, so they must be registered here exactly
        // once or unregisterReceiver throws there.
        registerBoradcastReceiver();
        registerChangeTabBoradcastReceiver();
        // This static flag is false only while this activity is in front: onCreate and onResume
        // clear it, and onPause, onStop and onDestroy set it back to true.
        GlobalApplication.isShowMsgNotification = false;
        paramersSetting = new XMPPParamersSetting(getApplicationContext());
        sharefile = getSharedPreferences("shareUtile", MODE_PRIVATE);
        this.netTool = new NetTools(this);
        // The callback is installed before any request is sent, since initData may start the
        // message poll straight away.
        iniNetRequestEvent();
        this.app = (GlobalApplication) this.getApplication();
        // The error handler is initialised only when the configured environment equals PROD,
        // compared case-insensitively.
        if (app.handlerError != null && GlobalApplication.Current_EnV.equalsIgnoreCase("PROD"))
            app.handlerError.init(this);
        initViews();
        initData();
        locationTool = new LocationTool(this.getApplicationContext());
        // On a fix the listener posts it to the server, saves city, coordinates, province and
        // district to Preferences, then stops; on failure it only stops. Location is started from
        // onResume at most once an hour.
        locationTool.setOnLocation(new LocationTool.OnLocation() {
            @Override
            public void onLocationSuccess(LocationTool.LocationInfo location) {
                sendLocationInfo(location);
                Preferences.setLocationCity(location.getCity());
                Preferences.setLocationLat(location.getLatitude());
                Preferences.setLocationLong(location.getLongitude());
                Preferences.setLocationProvince(location.getProvince());
                Preferences.setLocationDistrict(location.getDistrict());
                MainActivity.this.locationTool.stopLocation();
            }

            @Override
            public void onLocationFaild(String errcode) {
                MainActivity.this.locationTool.stopLocation();
            }
        });
        // Recorded once for each creation of this activity, tagged with the app's VID.
        UserTrace.Record(this, UserTrace.EventType.AppLaunch, "appLaunch", app.getVID());

        // A launch with isSystem true resets the unread count of the "@" system conversation to
        // zero and opens ChatActivity in system mode. onNewIntent repeats this for intents
        // delivered to the running activity.
        boolean isSystem = getIntent().getBooleanExtra("isSystem", false);
        if (isSystem) {
            ContentValues values = new ContentValues();
            values.put("C_UnReadMsgCount", 0);
            app.chatDataBase.updateConversationData(values, "@", "@");
            Intent intentNew = new Intent(this, ChatActivity.class);
            intentNew.putExtra("title", "系统消息");
            intentNew.putExtra("isSystem", true);
            startActivity(intentNew);
        }
    }

    private void initViews() {
        container_View = (FrameLayout) findViewById(R.id.sv_content_view);
        // Badge on the group tab, shown while the new-topic count kept in Preferences is not "0".
        groupNewTopicNumView = (ImageView) findViewById(R.id.btn_bottom_group_have);
        findViewById(R.id.btn_bottom_subject).setOnClickListener(this);
        findViewById(R.id.btn_bottom_group).setOnClickListener(this);
        findViewById(R.id.btn_bottom_message).setOnClickListener(this);
        findViewById(R.id.btn_bottom_person).setOnClickListener(this);
        findViewById(R.id.btn_bottom_fund).setOnClickListener(this);
        // Badges for pending orders and cart items, set by the REQUEST_ORDERS_CODE and
        // REQUEST_SHOPPINGCART_CODE responses and hidden by the "bbg_shoppingcart_data" broadcast.
        iv_bottom_orders_have = (ImageView) findViewById(R.id.iv_bottom_orders_have);
        iv_bottom_shoppingcart_have = (ImageView) findViewById(R.id.iv_bottom_shoppingcart_have);
    }

    private void initData() {
        ((GlobalApplication) getApplication()).mainOpened = true;
        mLocalActivityManager = this.getLocalActivityManager();
        tabImageRes = new int[10];
        tabImageRes[0] = R.drawable.eb_navigator_main_page_unselect;
        tabImageRes[1] = R.drawable.eb_navigator_zhadui_unselect;
        tabImageRes[2] = R.drawable.eb_navigator_mine_unselect;
        tabImageRes[3] = R.drawable.eb_navigator_message_unselect;
        tabImageRes[4] = R.drawable.eb_navigator_shop_car_unselect;
        tabImageRes[5] = R.drawable.eb_navigator_main_page_select;
        tabImageRes[6] = R.drawable.eb_navigator_zhadui_select;
        tabImageRes[7] = R.drawable.eb_navigator_mine_select;
        tabImageRes[8] = R.drawable.eb_navigator_message_select;
        tabImageRes[9] = R.drawable.eb_navigator_shop_car_select;

        // Maps tab index to button view id: 0 subject, 1 group, 2 person, 3 message, 4 fund,
        // matching the cases of onClick and changeTab.
        tabButtons = new int[5];
        tabButtons[0] = R.id.btn_bottom_subject;
        tabButtons[1] = R.id.btn_bottom_group;
        tabButtons[2] = R.id.btn_bottom_person;
        tabButtons[3] = R.id.btn_bottom_message;
        tabButtons[4] = R.id.btn_bottom_fund;
        haveNoReadMessage();
        haveNewTopicNum();
        // Message polling starts only if a user is signed in when the activity is created; a later
        // sign-in does not start the timer in this class.
        if (app.getUser_2() != null) {
            currentUser = app.getUser_2().getUserName();
            getMag();
        }
        // currentTabIndex is already 0 here, so changeTab skips its icon swap and the first tab
        // keeps the icon the layout gives it.
        changeTab(0);
    }

    /**
     * Builds the message-fetch query once from the chat server, the XMPP login prefix plus VID,
     * and the user's token and name. It then schedules a fetch at once and every 30 minutes (30 *
     * 60 * 1000 ms). The Timer thread only sends the request; the reply is handled in onSuccess
     * under REQUEST_MSG_CODE. The timer is cancelled in onDestroy.
     */
    private void getMag() {
        getMsgUrl = "http://" + app.getAppConfig().getChatServer() + "/Msg.get/?Vid=" + app.getAppConfig().getXMPPLoginPrefix() + app.getVID()
                + "&AccessToken=" + app.getUser_2().getAccessToken()
                + "&UserName=" + app.getUser_2().getUserName()
                + "&Aliases=" + app.getUser_2().getUserName();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                netTool.getFromUrl(REQUEST_MSG_CODE, getMsgUrl, 1, app.getApplicationContext());

            }
        }, 0, 30 * 60 * 1000);
    }

    /**
     * Shows the message badge when dbHelp reports unread rows. It never hides it; hiding happens
     * in onClick, onNewIntent and onResume.
     */
    private void haveNoReadMessage() {
        if (app.dbHelp.getReadStateNums() > 0) {
            findViewById(R.id.message_have).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs when the message tab opens, before its child activity is launched, so stored messages
     * count as read from then on.
     */
    private void updateReadState() {
        app.dbHelp.changeMsgReadState();
    }

    /**
     * Any stored value other than the string "0" shows the badge, a null value included.
     */
    private void haveNewTopicNum() {
        if (!"0".equals(Preferences.getGroupNewTopicNum())) {
            groupNewTopicNumView.setVisibility(View.VISIBLE);
        } else {
            groupNewTopicNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Opening the group tab hides the badge and stores "0", so later haveNewTopicNum calls keep it
     * hidden until the count changes.
     */
    private void updateNewTopicNum() {
        groupNewTopicNumView.setVisibility(View.GONE);
        Preferences.setGroupNewTopicNum("0");
    }

    /**
     * One callback serves every request this activity sends through netTool, and the request code
     * picks the branch. Timeouts and errors are ignored, so a failed request leaves badges and
     * stored data as they were.
     */
    private void iniNetRequestEvent() {
        onRequestResult = new NetTools.OnRequestResult() {
            @Override
            public void onTimeOut(int requestCode) {
            }

            @Override
            public void onSuccess(int requestcode, String respondStr) {
                // One parser per response; each branch parses the body with the method that
                // matches its request code.
                HWDSAXParser parser = new HWDSAXParser();
                switch (requestcode) {
                    // Stores the download URL, version number and note, then resets both update
                    // flags before setting at most one of them, with mustUpdate taking priority
                    // over canUpdate. The Handler message is sent even when parsing returns null,
                    // and the dialog then reads whatever flags were stored before.
                    case REQUEST_VESION_CODE:
                        VersionInfo version = parser.parseVersionInfo(respondStr);
                        if (version != null) {
                            sharefile.edit().putString("apkurl", version.getURL()).commit();
                            sharefile.edit().putString("number", version.getNumber()).commit();
                            sharefile.edit().putString("note", version.getNote()).commit();
                            sharefile.edit().putBoolean("mustUpdate", false).commit();
                            sharefile.edit().putBoolean("canUpdate", false).commit();
                            if (version.getMustUpdate().equalsIgnoreCase("true")) {
                                sharefile.edit().putBoolean("mustUpdate", true).commit();
                            } else if (version.getHasNewVersion().equalsIgnoreCase("true")) {
                                sharefile.edit().putBoolean("canUpdate", true).commit();
                            }
                        }
                        handler.sendEmptyMessage(REQUEST_NEWCONTENT_CODE);
                        break;
                    case REQUEST_MSG_CODE:
                        // The XML declaration is prepended to the body before it is parsed.
                        respondStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + respondStr;
                        MsgGetVo data = parser.parseGetMsgList(respondStr);
                        final ArrayList<String> msgCodes = new ArrayList<String>();
                        // Messages are walked from the last index down to 0, so with a count of 3
                        // the loop visits 2, 1, 0. Each is stored unread; a Notify message is
                        // owned by "@", any other by the current user. A conversation row with one
                        // unread message is added the same way, for "@"/"@" or for the sender.
                        if (data != null && Integer.valueOf(data.getCount()) > 0) {
                            ZSMsgVo vo;
                            for (int i = Integer.valueOf(data.getCount()) - 1; i > -1; i--) {
                                vo = data.getZsMsgVos().get(i);
                                ImMsgVo imMsgVo = new ImMsgVo();
                                imMsgVo.setFrom(vo.getFrom());
                                imMsgVo.setMsgCode(vo.getMsgCode());
                                imMsgVo.setMsgState("unread");
                                imMsgVo.setTo(app.getUser_2().getUserName());
                                imMsgVo.setLastUpdateTime(vo.getTime());
                                imMsgVo.setMsg(vo.getBody());
                                imMsgVo.setClickEvent(vo.getClickEvent());
                                if ("Notify".equalsIgnoreCase(vo.getMsgType())) {
                                    imMsgVo.setOwner("@");
                                } else {
                                    imMsgVo.setOwner(app.getUser_2().getUserName());
                                }
                                imMsgVo.setStatus("Sended");
                                app.chatDataBase.insertMsgData(imMsgVo);
                                // Friend add/delete events carried along with the message.
                                String receivedEvent = vo.getReceivedEvent();
                                // A non-empty event is split on "&". The first field minus its
                                // first 7 characters gives the operation, and the second field
                                // minus its first 9 characters gives the user name.
                                if (!"".equalsIgnoreCase(receivedEvent)) {
                                    String[] spStr = receivedEvent.split("&");
                                    String op = spStr[0].substring(7, spStr[0].length());
                                    Log.e("op", "=" + op);
                                    // For AddNewFriend, a background thread checks whether this
                                    // user already has that friend row; if so, it reloads and
                                    // updates the row. Otherwise it builds a friend only when
                                    // there are exactly eight fields, each stripped of a
                                    // fixed-length prefix (the last also loses its final 5
                                    // characters), and inserts it with flag 1. Any other field
                                    // count inserts nothing.
                                    if ("AddNewFriend".equalsIgnoreCase(op)) {
                                        final String userName = spStr[1].substring(9, spStr[1].length());
                                        new Thread(new Runnable() {
                                            public void run() {
                                                int size = app.chatDataBase.getIsFriendData(app.getUser_2().getUserName(), userName);
                                                if (size > 0) {
                                                    MyFriendsVo friendsVo = app.chatDataBase.getDelChangeFriendData(app.getUser_2()
                                                            .getUserName(), userName);
                                                    app.chatDataBase.updateFrienData(friendsVo);
                                                } else {
                                                    if (spStr.length == 8) {
                                                        String userName = spStr[1].substring(9);
                                                        String nickName = spStr[2].substring(9);
                                                        String avatar = spStr[3].substring(7);
                                                        String age = spStr[4].substring(4);
                                                        String sex = spStr[5].substring(4);
                                                        String constellation = spStr[6].substring(14);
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
                                                        app.chatDataBase.insertFriendData(list, app.getUser_2().getUserName(), 1);
                                                    }
                                                }
                                            }
                                        }).start();
                                    } else if ("DeleteFriend".equalsIgnoreCase(op)) {
                                        final String userName = spStr[1].substring(9, spStr[1].length());
                                        MyFriendsVo myFriendVo = app.chatDataBase.getDelFriendData(app.getUser_2().getUserName(), userName);
                                        app.chatDataBase.updateFrienData(myFriendVo);
                                    }
                                }
                                // msgCodes is declared outside the loop, so each sendReceived call
                                // gets every code gathered so far in this response: with three
                                // messages the calls receive one, two and then three codes.
                                msgCodes.add(vo.getMsgCode());
                                if (app.getUser_2() != null) {
                                    MsgFlagUtil.sendReceived(msgCodes, app, netTool, app.getUser_2().getUserName());
                                } else {
                                    MsgFlagUtil.sendReceived(msgCodes, app, netTool, "");
                                }
                                if (!"Notify".equalsIgnoreCase(vo.getMsgType())) {
                                    ConversationVo conversationVo = new ConversationVo();
                                    // The conversation points at the newest row of the message
                                    // history, which is the message inserted just above.
                                    conversationVo.setLastMsgId(app.chatDataBase.getLastIdFromMsgHistory());
                                    conversationVo.setFriendName(vo.getFrom());
                                    conversationVo.setLastUpdateTime(vo.getTime());
                                    conversationVo.setUnreadMsgCount(1);
                                    conversationVo.setUserName(app.getUser_2().getUserName());
                                    app.chatDataBase.insertConversationData(conversationVo);
                                } else {
                                    ConversationVo conversationVo = new ConversationVo();
                                    conversationVo.setLastMsgId(app.chatDataBase.getLastIdFromMsgHistory());
                                    conversationVo.setFriendName("@");
                                    conversationVo.setLastUpdateTime(vo.getTime());
                                    conversationVo.setUnreadMsgCount(1);
                                    conversationVo.setUserName("@");
                                    app.chatDataBase.insertConversationData(conversationVo);
                                }
                            }
                            // After the loop, the notification is built from index 0, the last
                            // message stored. The message badge is shown unless the message tab is
                            // open.
                            vo = data.getZsMsgVos().get(0);
                            if (currentTabIndex != 3) {
                                findViewById(R.id.message_have).setVisibility(View.VISIBLE);
                            }
                            // Chat messages name the sender by the nickname found in the friend
                            // table, while Notify messages show their body. In both cases the
                            // fifth argument is true only when more than 3 seconds (3 * 1000 ms)
                            // have passed since lastSoundTime, which is then reset.
                            if (!"Notify".equalsIgnoreCase(vo.getMsgType())) {
                                //show notification.
                                if (System.currentTimeMillis() - lastSoundTime > 3 * 1000) {
                                    paramersSetting.AddNotifyIcon(app.chatDataBase.getFriendNicknameByUsername(
                                            vo.getFrom()) + "给你发消息了", MainActivity.class, 3, false, true);
                                    lastSoundTime = System.currentTimeMillis();
                                } else {
                                    paramersSetting.AddNotifyIcon(app.chatDataBase.getFriendNicknameByUsername(
                                            vo.getFrom()) + "给你发消息了", MainActivity.class, 3, false, false);
                                }
                            } else {
                                String s;
                                // A body wrapped in [url]...[/url] has the opening tag turned into
                                // a line break and the closing tag dropped, so "see[url]x[/url]"
                                // shows "see" and "x" on two lines.
                                if (vo.getBody() != null && vo.getBody().contains("[url]") && vo.getBody().contains("[/url]")) {
                                    s = vo.getBody().replace("[url]", "\n");
                                    s = s.replace("[/url]", "");
                                } else {
                                    s = vo.getBody();
                                }
                                if (System.currentTimeMillis() - lastSoundTime > 3 * 1000) {
                                    paramersSetting.AddNotifyIcon(s, MainActivity.class, 3, true, true);
                                    lastSoundTime = System.currentTimeMillis();
                                } else {
                                    paramersSetting.AddNotifyIcon(s, MainActivity.class, 3, true, false);
                                }
                            }
                        }
                        break;
                    case REQUEST_FOR_CMD_GET_MYFRIENDS_LIST:
                        // The fetched list replaces the stored copies: on a background thread each
                        // friend already present for this user is deleted, then the whole list is
                        // inserted with flag 0.
                        ReturnArrayVo myFriendsVo = parser.parseMyFriendsList(respondStr);

                        final List<MyFriendsVo> myFriendsDataList = (List<MyFriendsVo>) myFriendsVo.getData();
                        //将获得的好友列表插入数据库
                        new Thread(new Runnable() {
                            public void run() {
                                for (int i = 0; i < myFriendsDataList.size(); i++) {
                                    int size = app.chatDataBase.getIsFriendData(app.getUser_2().getUserName(), myFriendsDataList.get(i).getUserName());
                                    if (size > 0) {
                                        app.chatDataBase.deleteFrienData(app.getUser_2().getUserName(), myFriendsDataList.get(i).getUserName());
                                    }
                                }
                                app.chatDataBase.insertFriendData(myFriendsDataList, app.getUser_2().getUserName(), 0);
                            }
                        }).start();
                        break;
                    case REQUEST_ORDERS_CODE:
                        // Only whether the first page of WaitForPay orders is empty matters: any
                        // order shows the badge and none hides it.
                        ResponseECCustomerOrders responseECCustomerOrders=parser.parseEBOrderVos(respondStr);
                        if (responseECCustomerOrders.getEcOrders().size()>0){
                            iv_bottom_orders_have.setVisibility(View.VISIBLE);
                        }else{
                            iv_bottom_orders_have.setVisibility(View.GONE);
                        }
                        break;
                    case REQUEST_SHOPPINGCART_CODE:
                        // Any item group in the cart shows the badge; an empty list hides it.
                        ReturnArrayVo returnArrayVo=parser.parseShoppingCartList(respondStr);
                        List<ShoppingCartGroupVo> group=(List<ShoppingCartGroupVo>) returnArrayVo.getData();
                        if (group.size()>0){
                            iv_bottom_shoppingcart_have.setVisibility(View.VISIBLE);
                        }else{
                            iv_bottom_shoppingcart_have.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onError(int requestcode, int code, String errStr) {
            }
        };
        this.netTool.setOnRequestResult(onRequestResult);
    }

    /**
     * Launches the child activity for the index, then swaps the old and new tab icons and
     * refreshes badges. Tab 1 clears the topic badge and tab 3 marks messages read before
     * launching. Tab 4 needs a signed-in user; without one it opens login and returns before
     * currentTabIndex or the icons change. Example: going from tab 0 to tab 2 resets button 0 to
     * tabImageRes[0] and gives button 2 tabImageRes[7].
     */
    private void changeTab(int index) {
        Intent intent;
        switch (index) {
            case 0:
                intent = new Intent(this, EBMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.launchActivity(intent, ACTIVITY_SUBJECT);
                break;
            case 1:
                updateNewTopicNum();
                intent = new Intent(this, GroupTopicActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.launchActivity(intent, ACTIVITY_GROUP);
                break;
            case 2:
                intent = new Intent(this, MeActivity.class);
                intent.putExtra("isFromMain", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.launchActivity(intent, ACTIVITY_PERSONAL);
                break;
            case 3:
                updateReadState();
                intent = new Intent(this, MyMessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.launchActivity(intent, ACTIVITY_MESSAGE);
                break;
            case 4:
                if (app.getUser_2() != null) {
                    intent = new Intent(this, ShoppingCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.launchActivity(intent, ACTIVITY_FUND);
                } else {
                    openLogin();
                    return;
                }
                break;
        }


        if (index != currentTabIndex) {
            ((ImageView) findViewById(tabButtons[currentTabIndex])).setImageResource(tabImageRes[currentTabIndex]);
            currentTabIndex = index;
            ((ImageView) findViewById(tabButtons[index])).setImageResource(tabImageRes[index + 5]);
        }
        // Every index but 3 rechecks unread messages; index 3 reaches the else branch and rechecks
        // the topic badge instead.
        if (index != 3) {
            haveNoReadMessage();
        } else if (index != 1) {
            haveNewTopicNum();
        }
    }

    private void openLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        this.startActivity(i);
    }

    /**
     * Only one child view is shown at a time, so the frame is emptied before the child's decor
     * view is added. LocalActivityManager keeps children by id. With FLAG_ACTIVITY_SINGLE_TOP, an
     * existing child of the same class is reused and receives the intent through onNewIntent
     * instead of being recreated.
     */
    private void launchActivity(Intent intent, String activityId) {
        container_View.removeAllViews();
        View view = mLocalActivityManager.startActivity(activityId, intent).getDecorView();
        container_View.addView(view);
    }


    /**
     * A back key press is consumed here, before any child sees it, and replaced by a confirmation
     * that cannot be cancelled. Confirming finishes this activity and calls ExitApplication's
     * exit; the negative button only dismisses. Only ACTION_DOWN is matched, so the key-up event
     * still goes to super.
     */
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Dialog exitDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("确定要退出程序吗?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            ExitApplication.getInstance().exit();
                        }
                    }).setNegativeButton("取消", null).create();
            exitDialog.setCancelable(false);
            exitDialog.show();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom_subject:
                changeTab(0);
                break;
            case R.id.btn_bottom_group:
                changeTab(1);
                break;
            case R.id.btn_bottom_person:
                changeTab(2);
                break;
            case R.id.btn_bottom_message:
                // The badge is hidden here because changeTab(3) marks messages read but does not
                // touch this view.
                findViewById(R.id.message_have).setVisibility(View.INVISIBLE);
                changeTab(3);
                break;
            case R.id.btn_bottom_fund:
                changeTab(4);
                break;

        }
    }

    /**
     * Handles intents delivered while the activity is already running. Unless the message tab is
     * open, a "notification" origin or app.isNotification equal to 1 switches to the message tab
     * and resets the flag. "goshoppingcart" switches to the cart tab, which opens login instead
     * when no user is signed in. The "from" extra is removed after use so it is not acted on
     * twice.
     */
    protected void onNewIntent(Intent intent) {
        if (currentTabIndex != 3 && intent != null) {
            String from = intent.getStringExtra("from");
            if ((from != null && from.equals("notification")) || app.isNotification == 1) {
                isNotification = true;
                findViewById(R.id.message_have).setVisibility(View.INVISIBLE);
                changeTab(3);
                app.isNotification = 0;
                intent.removeExtra("from");
            } else if (from != null && from.equals("goshoppingcart")) {
                changeTab(4);
                intent.removeExtra("from");
            }
        }
        boolean isSystem = intent.getBooleanExtra("isSystem", false);
        if (isSystem) {
            ContentValues values = new ContentValues();
            values.put("C_UnReadMsgCount", 0);
            app.chatDataBase.updateConversationData(values, "@", "@");
            Intent intentNew = new Intent(this, ChatActivity.class);
            intentNew.putExtra("title", "系统消息");
            intentNew.putExtra("isSystem", true);
            startActivity(intentNew);
        }
        super.onNewIntent(intent);
    }

    /**
     * If the user signed out or changed, the personal tab's child is destroyed so it is rebuilt
     * for the new account, and the view moves to tab 0 if that tab was showing. getIntent() still
     * returns the launching intent here, since setIntent is not called, so removing "from" keeps a
     * notification launch from switching tabs on every resume.
     */
    public void onResume() {
        GlobalApplication.isShowMsgNotification = false;
        if (app.getUser_2() == null || !app.getUser_2().getUserName().equals(currentUser)) {
            this.destroy(ACTIVITY_PERSONAL);
            if (currentTabIndex == 2) {
                this.changeTab(0);
            }
        }
        if (app.getUser_2() != null) {
            this.currentUser = app.getUser_2().getUserName();
        }
        if (currentTabIndex != 3) {
            Intent intent = getIntent();
            if (intent != null) {
                String from = intent.getStringExtra("from");
                if ((from != null && from.equals("notification")) || app.isNotification == 1) {
                    isNotification = true;
                    findViewById(R.id.message_have).setVisibility(View.INVISIBLE);
                    changeTab(3);
                    app.isNotification = 0;
                    intent.removeExtra("from");
                }
            }
        }

        // Location, device and version requests run at most once an hour (3600000 ms), measured
        // from the time in Preferences, which is set as soon as they are sent.
        if (System.currentTimeMillis() - Preferences.getLastUpdateTime() > 3600000) {
            locationTool.startLocation();
            updateDevice();
            getVessionInfo();
            Preferences.setLastUpdateTime(System.currentTimeMillis());
        }
        // The friend list is fetched once per login, because the login flag is cleared as soon as
        // the request goes out.
        if (app.getUser_2() != null && Preferences.getIsLogin()) {
            getFriendsData();
            Preferences.setIsLogin(false);
        }
        // Cart and pending-order badges are refreshed on every resume while a user is signed in.
        if (app.getUser_2() != null) {
            getShoppingCartData();
            getOrdersData();
        }
        super.onResume();
    }

    /**
     * Requests page 0, up to 15 orders with status WaitForPay; the reply drives the orders badge
     * in onSuccess.
     */
    private void getOrdersData() {
        if (app.getUser_2() != null) {
            String url = app.getAppConfig().getInterFaceAddress() +
                    "&method=EC.Customer.Orders.Get" +
                    "&format=xml" +
                    "&vid=" + app.getVID() +
                    "&Access_Token=" + app.getUser_2().getAccessToken() +
                    "&UserName=" + app.getUser_2().getUserName() +
                    "&PageIndex=0" +
                    "&PageSize=15" +
                    "&Status=WaitForPay";
            netTool.getFromUrl(REQUEST_ORDERS_CODE, url, 1, getApplicationContext());
        }
    }

    private void getShoppingCartData() {
        if (app.getUser_2() != null) {
            String url = app.getAppConfig().getInterFaceAddress() +
                    "&format=xml" +
                    "&method=EC.Customer.ShoppingCar.Item.Get" +
                    "&vid=" + app.getVID() +
                    "&AccessToken=" + app.getUser_2().getAccessToken() +
                    "&UserName=" + app.getUser_2().getUserName();
            netTool.getFromUrl(REQUEST_SHOPPINGCART_CODE, url, 1, getApplicationContext());
        }
    }

    /**
     * All values travel in the query string, and the POST body is an empty parameter list. The
     * response code has no branch in onSuccess, so the reply is ignored.
     */
    private void updateDevice() {
        String url = app.getAppConfig().getInterFaceAddress() +
                "&method=Device.update" + "&OS=android&AppVersion=" + app.getAppConfig().getAppVersion() +
                "&vid=" + app.getVID() + "&APNS_Token=";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        netTool.postToUrl(REQUEST_DEVICE_CODE, url, params);
    }

    /**
     * Address joins route and street number with no separator, so "Main Rd" and "12" give "Main
     * Rd12". The response code has no branch in onSuccess.
     */
    private void sendLocationInfo(LocationTool.LocationInfo locationInfo) {
        String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" +
                "&method=Device.Geo.update" + "&vid=" + app.getVID() +
                "&longitude=" + locationInfo.getLongitude() +
                "&latitude=" + locationInfo.getLatitude() +
                "&Country=" + locationInfo.getCountry() +
                "&Province=" + locationInfo.getProvince() +
                "&City=" + locationInfo.getCity() +
                "&District=" + locationInfo.getDistrict() +
                "&Address=" + locationInfo.getRoute() + locationInfo.getStreet_number();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        netTool.postToUrl(REQUEST_LOCATION_SEND_CODE, url, params);
    }

    /**
     * Sends the current app version; the reply lands in the REQUEST_VESION_CODE branch, which
     * feeds the update dialog.
     */
    private void getVessionInfo() {
        String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" +
                "&method=app.version.get" + "&Device=android&OS=android" +
                "&CurrentVersion=" + app.getAppConfig().getAppVersion() + "&vid=" + app.getVID();
        netTool.getFromUrl(REQUEST_VESION_CODE, url, 1, getApplicationContext());
    }


    /**
     * 销毁子activity，并清除LocalActivityManager中保存的映射
     */
    @SuppressWarnings("unchecked")
    public void destroy(String id) {
        // After the child is destroyed, the reflective part removes the id from the manager's
        // private mActivities map and mActivityArray list. A later launch under the same id then
        // builds a fresh child.
        this.mLocalActivityManager.destroyActivity(id, false);
        try {
            Field mActivitiesField = LocalActivityManager.class
                    .getDeclaredField("mActivities");
            if (mActivitiesField != null) {
                mActivitiesField.setAccessible(true);
                Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField
                        .get(this.mLocalActivityManager);
                if (mActivities != null) {
                    mActivities.remove(id);
                }
                Field mActivityArrayField = LocalActivityManager.class
                        .getDeclaredField("mActivityArray");
                if (mActivityArrayField != null) {
                    mActivityArrayField.setAccessible(true);
                    ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField
                            .get(this.mLocalActivityManager);
                    if (mActivityArray != null) {
                        // Records are matched by their private "id" field. The loop stops right
                        // after removing the match, because continuing a for-each after a remove
                        // would throw ConcurrentModificationException.
                        for (Object record : mActivityArray) {
                            Field idField = record.getClass().getDeclaredField(
                                    "id");
                            if (idField != null) {
                                idField.setAccessible(true);
                                String _id = (String) idField.get(record);
                                if (id.equals(_id)) {
                                    mActivityArray.remove(record);
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or denied access, is printed and
            // ignored, leaving only the effect of destroyActivity.
            e.printStackTrace();
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on that
     * thread's looper. The update dialog is offered at most once every six hours (21600000 ms),
     * and the timestamp only moves when a dialog was actually shown.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_NEWCONTENT_CODE:
                    if (System.currentTimeMillis() - Preferences.getLastVersionDialog() > 21600000L) {
                        if (showUpdateVessionDialog()) {
                            Preferences.setLastVersionDialog(System.currentTimeMillis());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A forced update takes priority. Returns false when neither flag is set, which leaves the
     * six-hour timestamp untouched.
     */
    private boolean showUpdateVessionDialog() {
        boolean isNeedUpdate = false;
        if (sharefile.getBoolean("mustUpdate", false)) {
            doUpdateVersion(true);
            isNeedUpdate = true;
        } else if (sharefile.getBoolean("canUpdate", false)) {
            doUpdateVersion(false);
            isNeedUpdate = true;
        }
        return isNeedUpdate;
    }

    /**
     * Configures UpdateManager from the values saved by the version response. Cancelling, or the
     * terminate callback, exits the app through app.exitPro. A finished download clears both flags
     * so the dialog is not offered again. isMust selects forced mode; otherwise the optional mode
     * is used.
     */
    private void doUpdateVersion(boolean isMust) {
        final UpdateManager update = new UpdateManager(this);
        update.setOnUpdateResult(new UpdateManager.OnUpdateResult() {

            @Override
            public void onUpdateCancel() {
                app.exitPro();
            }

            @Override
            public void onTeminate() {
                app.exitPro();
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onLateUpdate() {

            }

            @Override
            public void onDownSuccess() {
                sharefile.edit().putBoolean("mustUpdate", false).commit();
                sharefile.edit().putBoolean("canUpdate", false).commit();
            }
        });
        update.setApkUrl(sharefile.getString("apkurl", ""));
        update.setTitleMsg("有可用新版本" + sharefile.getString("number", ""));
        update.setUpdateMsg(sharefile.getString("note", ""));
        if (isMust) {
            update.setNeedFocusUpdate(true);
        } else {
            update.setCanUpdate(true);
        }
        update.checkUpdate();
    }

    /**
     * Reads app.getUser_2() without a null check, so a user must be signed in. Asks for page 0
     * with up to 200 friends and no keyword filter.
     */
    public void getFriendsData() {
        String getMyFriendsDataUrl = app.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=User.friends.get" + "&vid=" + app.getVID() +
                "&AccessToken=" + app.getUser_2().getAccessToken() + "&UserName=" + app.getUser_2().getUserName() + "&Keywords=&PageIndex=0&PageSize=200";
        netTool.getFromUrl(REQUEST_FOR_CMD_GET_MYFRIENDS_LIST, getMyFriendsDataUrl, 1, this);
    }

    /**
     * "bbg_msg_broad_cast" shows the message badge unless the message tab is open;
     * "bbg_shoppingcart_data" hides the cart badge.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("bbg_msg_broad_cast")) {
                if (currentTabIndex != 3) {
                    findViewById(R.id.message_have).setVisibility(View.VISIBLE);
                }
            }
            if (action.equals("bbg_shoppingcart_data")) {
                iv_bottom_shoppingcart_have.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Any "bbg_main_change_tab" broadcast sends the view back to the first tab.
     */
    private BroadcastReceiver mChangeTabBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.changeTab(0);
        }
    };

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("bbg_msg_broad_cast");
        myIntentFilter.addAction("bbg_shoppingcart_data");
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Unregisters the two receivers from onCreate and stops the message poll. timer is null when
     * no user was signed in at creation, hence the check.
     */
    @Override
    protected void onDestroy() {
        GlobalApplication.isShowMsgNotification = true;
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mChangeTabBroadcastReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        GlobalApplication.isShowMsgNotification = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        GlobalApplication.isShowMsgNotification = true;
        super.onStop();
    }

    private void registerChangeTabBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("bbg_main_change_tab");
        //注册广播
        registerReceiver(mChangeTabBroadcastReceiver, myIntentFilter);
    }
}
