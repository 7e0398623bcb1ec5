/*
 * Binds a list of chat messages to list rows, inflating a text, image or voice layout for row
 * types 0, 1 and 2 and filling either the "my" side or the "friend" side of that layout. getView
 * inflates or reuses a row, stores the row type and its view holder in fields, then calls
 * loadData, which reads those same fields, so the two must run in that order for one position
 * before the next row is bound. Clicking a message records its message code through MsgFlagUtil,
 * then opens another activity, shows the large picture, or plays a voice clip on one MediaPlayer
 * that all rows share. Avatars and remote pictures load asynchronously and are matched back to
 * their row through a string tag on the ImageView.
 */
package com.zs.bbg.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.activitys.chat.ChatActivity;
import com.zs.bbg.activitys.chat.ChatImageActivity;
import com.zs.bbg.activitys.chat.NewFriendsActivity;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.AsyncImageLoader.ImageCallback;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.utils.EmotionForChatUtil;
import com.zs.bbg.utils.MsgFlagUtil;
import com.zs.bbg.vo.LocalChatMsgVo;
import com.zs.bbg.widgets.MyListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;// 布局装载器对象
    private ChatActivity activity;
    private ArrayList<LocalChatMsgVo> data;
    /**
     * Holder of the row being bound right now; getView sets it and loadData reads it, so it is
     * only meaningful during a single getView call.
     */
    private ViewHolderWithWord viewHolderWithWord;
    private ViewHolderWithImg viewHolderWithImg;
    private ViewHolderWithVoice viewHolderWithVoice;
    /**
     * Row type of the position being bound (0 text, 1 image, 2 voice), written by getView and read
     * by loadData to pick the holder.
     */
    private int type;
    /**
     * The list that owns the rows; asynLoadImage searches it by tag, so a late image lands only on
     * a row still showing the same position.
     */
    private MyListView parentView;
    /**
     * Request code handed to netTool.getFileFromServer when a voice clip must be fetched from the
     * server.
     */
    private static final int GET_FILE = -3;
    /**
     * One player shared by all voice rows; play creates or resets it, and mediaStop releases it
     * and sets it back to null.
     */
    private MediaPlayer mediaPlayer;
    private AsyncImageLoader imageLoader;
    private NetTools netTool;// 网络请求
    /**
     * When true, friend avatars get no click handler, and an empty avatar URL shows the logo
     * instead of the default avatar.
     */
    private boolean isSystem;

    /**
     * 构造函数
     * 
     * @param activity
     * @param data
     * @param parentView
     * @param netTool
     * @param isSystem
     */
    public ChatAdapter(ChatActivity activity, ArrayList<LocalChatMsgVo> data, MyListView parentView,
                       NetTools netTool, boolean isSystem) {
        this.activity = activity;
        this.data = data;
        this.parentView = parentView;
        this.netTool = netTool;
        this.isSystem = isSystem;
        // The inflater and image loader are built once per adapter and reused for every row.
        layoutInflater = LayoutInflater.from(activity);
        imageLoader = new AsyncImageLoader(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type has to be known before a recycled view is used, because the tag on convertView
        // holds a different holder class for each type.
        type = getItemViewType(position);

        // Without a recycled view, a new row is inflated for the type and its child views are
        // looked up once and kept in a holder, so a later reuse can skip findViewById.
        if (convertView == null) {
            if (type == 0) {
                viewHolderWithWord = new ViewHolderWithWord();
                // 解析布局
                convertView = layoutInflater.inflate(R.layout.activity_chat_item_word, null);
                // 实例化对象
                viewHolderWithWord.friendHeadView = (ImageView) convertView.findViewById(R.id.friend_head);
                viewHolderWithWord.myHeadView = (ImageView) convertView.findViewById(R.id.my_head);
                viewHolderWithWord.friendContentView = (TextView) convertView.findViewById(R.id.friend_message_label);
                viewHolderWithWord.myContentView = (TextView) convertView.findViewById(R.id.my_message_label);
                viewHolderWithWord.friendMsgLayout = (RelativeLayout) convertView
                        .findViewById(R.id.friend_message_layout);
                viewHolderWithWord.myMsgLayout = (RelativeLayout) convertView.findViewById(R.id.my_message_layout);
                viewHolderWithWord.timeView = (TextView) convertView.findViewById(R.id.message_time);
                viewHolderWithWord.myMessageFailView = (ImageView) convertView.findViewById(R.id.my_message_failed);
                viewHolderWithWord.friendMessageFailView = (ImageView) convertView
                        .findViewById(R.id.friend_message_failed);
                viewHolderWithWord.mySendingView = (ProgressBar) convertView.findViewById(R.id.my_message_sending);
                viewHolderWithWord.friendSendingView = (ProgressBar) convertView
                        .findViewById(R.id.friend_message_sending);

                // The holder rides on the view as its tag; the else branch below casts it back
                // using the same type number.
                convertView.setTag(viewHolderWithWord);
            } else if (type == 1) {
                viewHolderWithImg = new ViewHolderWithImg();
                // 解析布局
                convertView = layoutInflater.inflate(R.layout.activity_chat_item_img, null);
                // 实例化对象
                viewHolderWithImg.friendHeadView = (ImageView) convertView.findViewById(R.id.friend_head);
                viewHolderWithImg.myHeadView = (ImageView) convertView.findViewById(R.id.my_head);
                viewHolderWithImg.friendImageView = (ImageView) convertView.findViewById(R.id.friend_message_image);
                viewHolderWithImg.myImageView = (ImageView) convertView.findViewById(R.id.my_message_image);
                viewHolderWithImg.friendMsgLayout = (RelativeLayout) convertView
                        .findViewById(R.id.friend_message_layout);
                viewHolderWithImg.myMsgLayout = (RelativeLayout) convertView.findViewById(R.id.my_message_layout);
                viewHolderWithImg.timeView = (TextView) convertView.findViewById(R.id.message_time);
                viewHolderWithImg.myMessageFailView = (ImageView) convertView.findViewById(R.id.my_message_failed);
                viewHolderWithImg.friendMessageFailView = (ImageView) convertView
                        .findViewById(R.id.friend_message_failed);
                viewHolderWithImg.mySendingView = (ProgressBar) convertView.findViewById(R.id.my_message_sending);
                viewHolderWithImg.friendSendingView = (ProgressBar) convertView
                        .findViewById(R.id.friend_message_sending);

                convertView.setTag(viewHolderWithImg);
            } else if (type == 2) {
                viewHolderWithVoice = new ViewHolderWithVoice();
                // 解析布局
                convertView = layoutInflater.inflate(R.layout.activity_chat_item_voice, null);
                // 实例化对象
                viewHolderWithVoice.friendHeadView = (ImageView) convertView.findViewById(R.id.friend_head);
                viewHolderWithVoice.myHeadView = (ImageView) convertView.findViewById(R.id.my_head);
                viewHolderWithVoice.friendMsgLayout = (RelativeLayout) convertView
                        .findViewById(R.id.friend_message_layout);
                viewHolderWithVoice.myMsgLayout = (RelativeLayout) convertView.findViewById(R.id.my_message_layout);
                viewHolderWithVoice.timeView = (TextView) convertView.findViewById(R.id.message_time);
                viewHolderWithVoice.myTimeView = (TextView) convertView.findViewById(R.id.my_message_voice_duration);
                viewHolderWithVoice.friendTimeView = (TextView) convertView
                        .findViewById(R.id.friend_message_voice_duration);
                viewHolderWithVoice.friendTimeWidthView = (TextView) convertView
                        .findViewById(R.id.friend_message_voice_width);
                viewHolderWithVoice.myTimeWidthView = (TextView) convertView.findViewById(R.id.my_message_voice_width);
                viewHolderWithVoice.myMessageFailView = (ImageView) convertView.findViewById(R.id.my_message_failed);
                viewHolderWithVoice.friendMessageFailView = (ImageView) convertView
                        .findViewById(R.id.friend_message_failed);
                viewHolderWithVoice.mySendingView = (ProgressBar) convertView.findViewById(R.id.my_message_sending);
                viewHolderWithVoice.friendSendingView = (ProgressBar) convertView
                        .findViewById(R.id.friend_message_sending);

                convertView.setTag(viewHolderWithVoice);
            }

        } else {
            // ListView passes back only a view built for the same getItemViewType, so the cast
            // matches the holder class stored for this type.
            if (type == 0) {
                viewHolderWithWord = (ViewHolderWithWord) convertView.getTag();
            } else if (type == 1) {
                viewHolderWithImg = (ViewHolderWithImg) convertView.getTag();
            } else if (type == 2) {
                viewHolderWithVoice = (ViewHolderWithVoice) convertView.getTag();
            }
        }

        // Fills the holder that was just set; this relies on the type and holder fields assigned
        // above.
        loadData(position);

        return convertView;
    }

    /**
     * 装载数据
     * 
     * @param position
     */
    @SuppressLint("ResourceAsColor")
    private void loadData(final int position) {
        // All three branches follow the same order: status indicators first, then the time, then
        // one side is shown with its click handlers and avatar load while the other side is
        // hidden.
        if (type == 0) {
            // 装载消息发送状体
            if (data.get(position).isMsgIsMine()) {
                viewHolderWithWord.friendMessageFailView.setVisibility(View.GONE);
                viewHolderWithWord.friendSendingView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.mySendingView.setVisibility(View.VISIBLE);
                    viewHolderWithWord.myMessageFailView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.mySendingView.setVisibility(View.GONE);
                    viewHolderWithWord.myMessageFailView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.mySendingView.setVisibility(View.GONE);
                    viewHolderWithWord.myMessageFailView.setVisibility(View.VISIBLE);
                }
            } else {
                // For a friend's message, my indicators and the friend's indicators are all hidden
                // whatever the status is.
                viewHolderWithWord.mySendingView.setVisibility(View.GONE);
                viewHolderWithWord.myMessageFailView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithWord.friendSendingView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithWord.friendSendingView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithWord.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithWord.friendSendingView.setVisibility(View.GONE);
                }
            }

            // 装载时间
            viewHolderWithWord.timeView.setText(data.get(position).getTime());

            // 如果消息是我发出去的，则放在右侧显示
            if (data.get(position).isMsgIsMine()) {
                // My text goes through wordToEmotion before display; friend text does the same
                // below, after [url] handling.
                viewHolderWithWord.myContentView.setText(EmotionForChatUtil.wordToEmotion(
                        data.get(position).getContent(), activity));
                viewHolderWithWord.myMsgLayout.setVisibility(View.VISIBLE);
                viewHolderWithWord.myHeadView.setVisibility(View.VISIBLE);
                // My avatar opens the personal zone page for the logged-in user, whose name is
                // read from activity.app at click time.
                viewHolderWithWord.myHeadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                        intent.putExtra("user_name", activity.app.getUser_2().getUserName());
                        activity.startActivity(intent);
                    }
                });
                viewHolderWithWord.friendMsgLayout.setVisibility(View.GONE);
                viewHolderWithWord.friendHeadView.setVisibility(View.GONE);
                // Avatar tags use the bare position string; the picture in an image row uses "src"
                // plus the position, so the two never clash within parentView.
                asynLoadImage(imageLoader, parentView, viewHolderWithWord.myHeadView, data.get(position).getHeadUrl(),
                        R.drawable.default_avatar, "" + position);
            } else {
                String s;
                SpannableString spannable;
                // Only content holding both an opening and a closing url marker gets a link style;
                // otherwise the text is shown as is.
                if (data.get(position).getContent() != null && data.get(position).getContent().contains("[url]")
                        && data.get(position).getContent().contains("[/url]")) {
                    int start = data.get(position).getContent().indexOf("[url]");
                    // The span is measured in the rewritten string, where each 5-character "[url]"
                    // becomes a 1-character line break. Example: "ab[url]xyz[/url]" gives start 2
                    // and end 10 - 4 = 6, and s is "ab\nxyz", so the span 2..6 covers the break
                    // plus "xyz".
                    int end = data.get(position).getContent().indexOf("[/url]") - 4;

                    s = data.get(position).getContent().replace("[url]", "\n").replace("[/url]", "");

                    spannable = new SpannableString(EmotionForChatUtil.wordToEmotion(s, activity));
                    // The span is applied only if the range is non-empty and fits within s;
                    // otherwise the text keeps its plain style.
                    if (end > start && end <= s.length()) {
                        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannable.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    s = data.get(position).getContent();
                    spannable = new SpannableString(EmotionForChatUtil.wordToEmotion(s, activity));
                }

                viewHolderWithWord.friendContentView.setText(spannable);
                viewHolderWithWord.myMsgLayout.setVisibility(View.GONE);
                viewHolderWithWord.myHeadView.setVisibility(View.GONE);
                viewHolderWithWord.friendMsgLayout.setVisibility(View.VISIBLE);
                // The whole friend bubble is clickable: it first reports the click, then acts on
                // the message's click event, or on a trailing url marker when there is no click
                // event.
                viewHolderWithWord.friendMsgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 消息点击记录
                        ArrayList<String> msgCodes = new ArrayList<String>();
                        // A click is recorded only for a non-empty message code; with no logged-in
                        // user, an empty user name is sent.
                        if (data.get(position).getMsgCode() != null && !"".equals(data.get(position).getMsgCode())) {
                            msgCodes.add(data.get(position).getMsgCode());
                            if (activity.app.getUser_2() != null) {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, activity.app.getUser_2()
                                        .getUserName());
                            } else {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, "");
                            }
                        }

                        if (data.get(position).getClickEvent() != null && !"".equals(data.get(position).getClickEvent())) {
                            // The click event is split on "&". The first part, minus its first
                            // seven characters, is the operation name, and later parts are read by
                            // position, so each branch expects at least as many parts as it
                            // indexes.
                            String[] s = data.get(position).getClickEvent().split("&");
                            String op = s[0].substring(7);

                            if (op.equalsIgnoreCase("OpenGroup")) {

                                String id = s[1];
                                String groupType = s[2];
                                // The URL is Base64-decoded from the fourth part after removing
                                // its first 4 and last 5 characters.
                                String url = new String(Base64.decode(
                                        s[3].substring(4, s[3].length() - 5), Base64.DEFAULT));

                                Intent intent = new Intent(activity, CommonWebViewActivity.class);
                                intent.putExtra("traceName", "App:Group:" + id);
                                intent.putExtra("title", "圈子详情");
                                intent.putExtra("url", url);
                                activity.startActivity(intent);
                            } else if (op.equalsIgnoreCase("OpenActivity")) {

                                String id = s[1];
                                String name = s[2];
                                String url = new String(Base64.decode(
                                        s[3].substring(4, s[3].length() - 5), Base64.DEFAULT));

                                Intent intent = new Intent(activity, SubjectDetailActivity.class);
                                intent.putExtra("url", url);
                                // Everything after the first three characters of the id part is
                                // passed on as the id.
                                intent.putExtra("id", id.substring(3, id.length()));
                                intent.putExtra("name", name);
                                activity.startActivity(intent);
                            } else if (op.substring(0, op.length() - 5).equalsIgnoreCase("FriendShipDaul")) {
                                Intent intent = new Intent(activity, NewFriendsActivity.class);
                                activity.startActivity(intent);
                            }
                        } else if (data.get(position).getContent().endsWith("[/url]")
                                && data.get(position).getContent().contains("[url]")) {
                            String s = data.get(position).getContent();
                            int begin = s.indexOf("[url]");
                            int end = s.length() - 6;

                            String url = s.substring(begin + 5, end);
                            Intent intent = new Intent(activity, CommonWebViewActivity.class);
                            intent.putExtra("title", "详情");
                            intent.putExtra("url", url);
                            activity.startActivity(intent);
                        }

                    }
                });
                viewHolderWithWord.friendHeadView.setVisibility(View.VISIBLE);

                // 头像点击响应事件
                if (!isSystem) {
                    viewHolderWithWord.friendHeadView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                            intent.putExtra("user_name", data.get(position).getFriendName());
                            activity.startActivity(intent);
                        }
                    });
                }

                // 头像显示
                if ("".equals(data.get(position).getHeadUrl())) {
                    if (isSystem) {
                        viewHolderWithWord.friendHeadView.setImageResource(R.drawable.logo1);
                    } else {
                        viewHolderWithWord.friendHeadView.setImageResource(R.drawable.default_avatar);
                    }
                } else {
                    asynLoadImage(imageLoader, parentView, viewHolderWithWord.friendHeadView, data.get(position)
                            .getHeadUrl(), R.drawable.default_avatar, "" + position);
                }
            }
        } else if (type == 1) {
            // 装载消息发送状体
            if (data.get(position).isMsgIsMine()) {
                viewHolderWithImg.friendMessageFailView.setVisibility(View.GONE);
                viewHolderWithImg.friendSendingView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.mySendingView.setVisibility(View.VISIBLE);
                    viewHolderWithImg.myMessageFailView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.mySendingView.setVisibility(View.GONE);
                    viewHolderWithImg.myMessageFailView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.mySendingView.setVisibility(View.GONE);
                    viewHolderWithImg.myMessageFailView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolderWithImg.mySendingView.setVisibility(View.GONE);
                viewHolderWithImg.myMessageFailView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithImg.friendSendingView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithImg.friendSendingView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithImg.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithImg.friendSendingView.setVisibility(View.GONE);
                }
            }
            viewHolderWithImg.timeView.setText(data.get(position).getTime());
            if (data.get(position).isMsgIsMine()) {

                // A small-picture value containing "http" is loaded remotely; any other value is
                // read as a local file path and decoded down to about 100 by 100 pixels.
                if (data.get(position).getPicSmallUrl().contains("http")) {
                    asynLoadImage(imageLoader, parentView, viewHolderWithImg.myImageView, data.get(position)
                            .getPicSmallUrl(), R.drawable.default_picture, "src" + position);
                } else {
                    Bitmap bitmap = decodeSampledBitmapFromResource(activity.getResources(), data.get(position)
                            .getPicSmallUrl(), 100, 100);
                    viewHolderWithImg.myImageView.setImageBitmap(bitmap);
                }

                viewHolderWithImg.myMsgLayout.setVisibility(View.VISIBLE);
                // Clicking my picture records the click and opens ChatImageActivity with the large
                // picture URL; the friend side below does the same.
                viewHolderWithImg.myMsgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 消息点击记录
                        ArrayList<String> msgCodes = new ArrayList<String>();
                        if (data.get(position).getMsgCode() != null && !"".equals(data.get(position).getMsgCode())) {
                            msgCodes.add(data.get(position).getMsgCode());
                            if (activity.app.getUser_2() != null) {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, activity.app.getUser_2()
                                        .getUserName());
                            } else {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, "");
                            }
                        }

                        Intent intent = new Intent(activity, ChatImageActivity.class);
                        intent.putExtra("image_url", data.get(position).getPicBigUrl());
                        activity.startActivity(intent);
                    }
                });
                viewHolderWithImg.myHeadView.setVisibility(View.VISIBLE);
                viewHolderWithImg.myHeadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                        intent.putExtra("user_name", activity.app.getUser_2().getUserName());
                        activity.startActivity(intent);
                    }
                });
                viewHolderWithImg.friendMsgLayout.setVisibility(View.GONE);
                viewHolderWithImg.friendHeadView.setVisibility(View.GONE);
                asynLoadImage(imageLoader, parentView, viewHolderWithImg.myHeadView, data.get(position).getHeadUrl(),
                        R.drawable.default_avatar, "" + position);
            } else {

                // A friend's small picture is always loaded through the async loader, whatever its
                // form.
                asynLoadImage(imageLoader, parentView, viewHolderWithImg.friendImageView, data.get(position)
                        .getPicSmallUrl(), R.drawable.default_picture, "src" + position);

                viewHolderWithImg.myMsgLayout.setVisibility(View.GONE);
                viewHolderWithImg.myHeadView.setVisibility(View.GONE);
                viewHolderWithImg.friendMsgLayout.setVisibility(View.VISIBLE);
                viewHolderWithImg.friendMsgLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 消息点击记录
                        ArrayList<String> msgCodes = new ArrayList<String>();
                        if (data.get(position).getMsgCode() != null && !"".equals(data.get(position).getMsgCode())) {
                            msgCodes.add(data.get(position).getMsgCode());
                            if (activity.app.getUser_2() != null) {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, activity.app.getUser_2()
                                        .getUserName());
                            } else {
                                MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, "");
                            }
                        }

                        Intent intent = new Intent(activity, ChatImageActivity.class);
                        intent.putExtra("image_url", data.get(position).getPicBigUrl());
                        activity.startActivity(intent);
                    }
                });
                viewHolderWithImg.friendHeadView.setVisibility(View.VISIBLE);
                viewHolderWithImg.friendHeadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                        intent.putExtra("user_name", data.get(position).getFriendName());
                        activity.startActivity(intent);
                    }
                });

                asynLoadImage(imageLoader, parentView, viewHolderWithImg.friendHeadView, data.get(position)
                        .getHeadUrl(), R.drawable.default_avatar, "" + position);

            }
        } else if (type == 2) {
            // 装载消息发送状体
            if (data.get(position).isMsgIsMine()) {
                viewHolderWithVoice.friendMessageFailView.setVisibility(View.GONE);
                viewHolderWithVoice.friendSendingView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.mySendingView.setVisibility(View.VISIBLE);
                    viewHolderWithVoice.myMessageFailView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.mySendingView.setVisibility(View.GONE);
                    viewHolderWithVoice.myMessageFailView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.mySendingView.setVisibility(View.GONE);
                    viewHolderWithVoice.myMessageFailView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolderWithVoice.mySendingView.setVisibility(View.GONE);
                viewHolderWithVoice.myMessageFailView.setVisibility(View.GONE);

                if ("sending".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithVoice.friendSendingView.setVisibility(View.GONE);
                } else if ("success".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithVoice.friendSendingView.setVisibility(View.GONE);
                } else if ("fail".equals(data.get(position).getMsgStatus())) {
                    viewHolderWithVoice.friendMessageFailView.setVisibility(View.GONE);
                    viewHolderWithVoice.friendSendingView.setVisibility(View.GONE);
                }
            }

            // 装载时间
            viewHolderWithVoice.timeView.setText(data.get(position).getTime());
            if (data.get(position).isMsgIsMine()) {

                viewHolderWithVoice.myMsgLayout.setVisibility(View.VISIBLE);
                viewHolderWithVoice.myHeadView.setVisibility(View.VISIBLE);
                viewHolderWithVoice.myHeadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                        intent.putExtra("user_name", activity.app.getUser_2().getUserName());
                        activity.startActivity(intent);
                    }
                });
                // The duration label shows the raw value, and the hidden width view gets tab
                // padding from caculateTheWidth so that longer clips make a wider bubble.
                viewHolderWithVoice.myTimeView.setText(data.get(position).getVoiceDuration());
                viewHolderWithVoice.myTimeWidthView
                        .setText(caculateTheWidth(data.get(position).getVoiceDuration()));
                viewHolderWithVoice.myTimeView.setVisibility(View.VISIBLE);
                viewHolderWithVoice.friendTimeView.setVisibility(View.GONE);
                viewHolderWithVoice.friendMsgLayout.setVisibility(View.GONE);
                viewHolderWithVoice.friendHeadView.setVisibility(View.GONE);
                asynLoadImage(imageLoader, parentView, viewHolderWithVoice.myHeadView, data.get(position)
                        .getHeadUrl(), R.drawable.default_avatar, "" + position);
            } else {

                viewHolderWithVoice.myMsgLayout.setVisibility(View.GONE);
                viewHolderWithVoice.myHeadView.setVisibility(View.GONE);
                viewHolderWithVoice.myTimeView.setVisibility(View.GONE);
                viewHolderWithVoice.friendTimeView.setVisibility(View.VISIBLE);
                viewHolderWithVoice.friendTimeView.setText(data.get(position).getVoiceDuration());
                viewHolderWithVoice.friendTimeWidthView.setText(caculateTheWidth(data.get(position)
                        .getVoiceDuration()));
                viewHolderWithVoice.friendMsgLayout.setVisibility(View.VISIBLE);

                viewHolderWithVoice.friendHeadView.setVisibility(View.VISIBLE);
                viewHolderWithVoice.friendHeadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, PersonalNewZoneActivity.class);
                        intent.putExtra("user_name", data.get(position).getFriendName());
                        activity.startActivity(intent);
                    }
                });

                // Friend voice avatars fall back to friend_default_head, unlike text and image
                // rows, which use default_avatar.
                asynLoadImage(imageLoader, parentView, viewHolderWithVoice.friendHeadView, data.get(position)
                        .getHeadUrl(), R.drawable.friend_default_head, "" + position);
            }

            // Both voice listeners are attached whichever side is shown. A click stops playback if
            // anything is playing; otherwise it fetches a URL containing "http" through netTool,
            // passing GET_FILE and the activity, or plays the value as a local file.
            viewHolderWithVoice.friendMsgLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 消息点击记录
                    ArrayList<String> msgCodes = new ArrayList<String>();
                    if (data.get(position).getMsgCode() != null && !"".equals(data.get(position).getMsgCode())) {
                        msgCodes.add(data.get(position).getMsgCode());
                        if (activity.app.getUser_2() != null) {
                            MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, activity.app.getUser_2()
                                    .getUserName());
                        } else {
                            MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, "");
                        }
                    }

                    // A click during playback only stops it, even if the clip playing belongs to
                    // another row, so a second click is needed to start this clip.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaStop();
                    } else if (data.get(position).getVoiceUrl().contains("http")) {
                        netTool.getFileFromServer(GET_FILE, data.get(position).getVoiceUrl(), activity);
                    } else {
                        play(data.get(position).getVoiceUrl());
                    }

                }
            });

            viewHolderWithVoice.myMsgLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 消息点击记录
                    ArrayList<String> msgCodes = new ArrayList<String>();
                    if (data.get(position).getMsgCode() != null && !"".equals(data.get(position).getMsgCode())) {
                        msgCodes.add(data.get(position).getMsgCode());
                        if (activity.app.getUser_2() != null) {
                            MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, activity.app.getUser_2()
                                    .getUserName());
                        } else {
                            MsgFlagUtil.sendClicked(msgCodes, activity.app, netTool, "");
                        }
                    }

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaStop();
                    } else if (data.get(position).getVoiceUrl().contains("http")) {
                        netTool.getFileFromServer(GET_FILE, data.get(position).getVoiceUrl(), activity);
                    } else {
                        play(data.get(position).getVoiceUrl());
                    }

                }
            });
        }
    }

    @Override
    public int getViewTypeCount() {
        // Four view types are reported because getItemViewType can return 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from markers in the message type string, checked in the order img, voice,
        // geo; any other non-null value is text. A null type falls back to BaseAdapter, which
        // returns 0.
        LocalChatMsgVo chatMsgVo = data.get(position);
        String content = chatMsgVo.getMsgType();

        if (content != null) {
            if (content.contains("[img]")) {
                return 1;
            } else if (content.contains("[voice]")) {
                return 2;
            } else if (content.contains("[geo]")) {
                return 3;
            }
            return 0;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 用来显示一个文字消息的视图控件
     * */
    private class ViewHolderWithWord {

        /**
         * Each holder keeps paired "my" and "friend" views; loadData shows one side of each pair
         * and hides the other.
         */
        private ImageView friendHeadView;
        private TextView friendContentView;
        private RelativeLayout friendMsgLayout;
        private ImageView myHeadView;
        private TextView myContentView;
        private ImageView myMessageFailView;// 发送失败
        private ImageView friendMessageFailView;// 发送失败
        private ProgressBar mySendingView;// 正在发送
        private ProgressBar friendSendingView;// 正在发送
        private RelativeLayout myMsgLayout;
        private TextView timeView;
    }

    /**
     * 用来显示一个图片消息的视图控件
     * */
    private class ViewHolderWithImg {

        private ImageView friendHeadView;
        private ImageView friendImageView;
        private RelativeLayout friendMsgLayout;
        private ImageView myHeadView;
        private ImageView myImageView;
        private ImageView myMessageFailView;// 发送失败
        private ImageView friendMessageFailView;// 发送失败
        private ProgressBar mySendingView;// 正在发送
        private ProgressBar friendSendingView;// 正在发送
        private RelativeLayout myMsgLayout;
        private TextView timeView;
    }

    /**
     * 用来显示一个音频消息的视图控件
     * */
    private class ViewHolderWithVoice {

        private ImageView friendHeadView;
        private TextView friendTimeView;
        private RelativeLayout friendMsgLayout;
        private TextView friendTimeWidthView;
        private ImageView myHeadView;
        private TextView myTimeView;
        private ImageView myMessageFailView;// 发送失败
        private ImageView friendMessageFailView;// 发送失败
        private ProgressBar mySendingView;// 正在发送
        private ProgressBar friendSendingView;// 正在发送
        private RelativeLayout myMsgLayout;
        private TextView myTimeWidthView;
        private TextView timeView;
        /**
         * These two views are never looked up in getView, so they stay null.
         */
        private ImageView friendHasClick;
        private ImageView myHasClick;
    }

    // 计算图片压缩比例
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        // outHeight and outWidth are filled by a bounds-only decode, so these are the picture's
        // full dimensions.
        final int width = options.outWidth;
        // A factor of 1 means no downsampling, which is kept when the picture already fits both
        // limits.
        int inSampleSize = 1;

        // The factor is the rounded ratio of the smaller side to its limit. Example: 400x300
        // against 100x100 has width greater than height, so round(300 / 100) gives 3.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    // 加载图片
    private Bitmap decodeSampledBitmapFromResource(Resources res, String res_path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the dimensions and allocates no pixels, so the sample factor
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(res_path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode uses the chosen factor; BitmapFactory returns null if the file cannot
        // be decoded, and that null is then passed to setImageBitmap.
        return BitmapFactory.decodeFile(res_path, options);
    }

    // 异步请求图片
    private void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView,
                               String imageUrl, final int drawId, final String position) {
        // The tag identifies this ImageView as showing the given position, so the callback can
        // find the right view even if the row was reused meanwhile.
        imageView.setTag(position);

        // loadDrawable returns the image right away when it is already cached; otherwise it
        // returns null and calls the callback when loading finishes.
        Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new ImageCallback() {

            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // The view is looked up by tag rather than captured, so a recycled view now tagged
                // for another position is not overwritten with this image.
                ImageView ivSetting = (ImageView) parentView.findViewWithTag(position);
                if (ivSetting != null && imageDrawable != null) {
                    ivSetting.setScaleType(ScaleType.CENTER_INSIDE);
                    ivSetting.setImageDrawable(imageDrawable);
                }
            }
        });

        // While the real image is loading, a placeholder is shown only when a positive resource id
        // is given.
        if (cachedImage == null) {
            if (drawId > 0) {
                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                imageView.setImageResource(drawId);
            }
        } else {
            imageView.setScaleType(ScaleType.CENTER_INSIDE);
            imageView.setImageDrawable(cachedImage);
        }
    }

    // 音频播放停止
    private void mediaStop() {
        // The player is released and set to null after stopping, so the next play builds a fresh
        // instance.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    // 音频播放
    private void play(String path) {
        // Reusing the player needs reset first, because setDataSource can only be called on a
        // player in its idle state.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }

        FileInputStream fis = null;
        try {

            // A null or empty path leaves the player created or reset but never started.
            if (path != null) {
                if (!"".equals(path)) {
                    File file = new File(path);

                    fis = new FileInputStream(file);

                    // The source is set from the file descriptor and prepared synchronously, so
                    // the stream can be closed in finally once start returns.
                    mediaPlayer.setDataSource(fis.getFD());
                    mediaPlayer.prepare();// 准备播放
                    mediaPlayer.start();// 开始播放
                }
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed on every path once it has been opened, including after an
            // exception.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 按语音时长生成占位宽度
    private String caculateTheWidth(String wholeStr) {
        // The result is an empty string by default, which covers values of 0 or less and values
        // above 30.
        String currentStr = "";

        // The last two characters are dropped and the rest is parsed as an int; a remainder that
        // is not a plain integer makes Integer.valueOf throw NumberFormatException.
        int currentInt = Integer.valueOf(wholeStr.substring(0, wholeStr.length() - 2));

        // Each step of five seconds adds one tab: 1 to 5 gives none, 6 to 10 one tab, and up to
        // five tabs for 26 to 30. Example: a parsed 12 falls in 11 to 15 and gives two tabs.
        if (0 < currentInt && currentInt <= 5) {
            currentStr = "";
        } else if (5 < currentInt && currentInt <= 10) {
            currentStr = "\t";
        } else if (10 < currentInt && currentInt <= 15) {
            currentStr = "\t\t";
        } else if (15 < currentInt && currentInt <= 20) {
            currentStr = "\t\t\t";
        } else if (20 < currentInt && currentInt <= 25) {
            currentStr = "\t\t\t\t";
        } else if (25 < currentInt && currentInt <= 30) {
            currentStr = "\t\t\t\t\t";
        }

        return currentStr;
    }
}
