/*
 * Fills list rows from MyMessageVo entries, each showing an avatar, the friend's nickname, a
 * shortened message with emotion words converted, a time and an unread badge. getView creates or
 * reuses a holder in the shared viewHolder field, and loadData fills it. The avatar goes through
 * AsyncImageLoader with the image URL set as the ImageView's tag, so a late callback can find the
 * matching view inside the ListView. Tapping the avatar opens PersonalNewZoneActivity for that
 * friend.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.utils.EmotionForChatUtil;
import com.zs.bbg.vo.MyMessageVo;

import java.util.ArrayList;

public class MyMessageAdapter extends BaseAdapter {
	private ArrayList<MyMessageVo> data;
	private GlobalApplication app;
	private ViewHolder viewHolder;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader imageLoader;
	private Context context;
	/**
	 * The list the callback searches by tag; it must be the ListView that hosts these rows.
	 */
	private ListView parentView;

	public MyMessageAdapter(GlobalApplication app, Context context, ListView parentView, ArrayList<MyMessageVo> data) {
		this.app = app;
		this.data = data;
		this.context = context;
		this.parentView = parentView;
		layoutInflater = LayoutInflater.from(context);
		// Each adapter has its own loader instance.
		imageLoader = new AsyncImageLoader(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_my_message_item, null);
			viewHolder.head = (ImageView) convertView.findViewById(R.id.my_message_head);
			viewHolder.friendName = (TextView) convertView.findViewById(R.id.my_message_name);
			viewHolder.msgContent = (TextView) convertView.findViewById(R.id.my_message_content);
			viewHolder.unreadMsgCount = (TextView) convertView.findViewById(R.id.my_message_unread_count);
			viewHolder.msgTime = (TextView) convertView.findViewById(R.id.my_message_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// loadData reads the shared viewHolder field, so it must follow the assignment above.
		loadData(position);
		return convertView;
	}

	private void loadData(final int pos) {
		viewHolder.msgTime.setText(data.get(pos).getMsgTime());
		// The listener is replaced on every bind so the captured pos matches the row the view now
		// shows.
		viewHolder.head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalNewZoneActivity.class);
				intent.putExtra("user_name", data.get(pos).getFriendName());
				context.startActivity(intent);
			}
		});
		asynLoadImage(imageLoader, parentView, viewHolder.head, data.get(pos).getHead(), R.drawable.friend_default_head);
		// The shown name comes from a chat database lookup by username, not from the message entry
		// itself.
		viewHolder.friendName.setText(app.chatDataBase.getFriendNicknameByUsername(data.get(pos).getFriendName()));
		String msgContent = data.get(pos).getMsgContent();
		// Text longer than 100 chars is cut before emotion conversion; for example, a 150-char
		// message keeps chars 0 to 99.
		if (msgContent.length() > 100) {
			msgContent = msgContent.substring(0, 100);
		}
		viewHolder.msgContent.setText(EmotionForChatUtil.wordToEmotion(msgContent, context));
		// Any non-zero count is shown as text; zero hides the badge with GONE, so it takes no
		// space.
		if (data.get(pos).getUnreadMsgCount() != 0) {
			viewHolder.unreadMsgCount.setText(String.valueOf(data.get(pos).getUnreadMsgCount()));
			viewHolder.unreadMsgCount.setVisibility(View.VISIBLE);
		} else {
			viewHolder.unreadMsgCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 异步加载图片并赋值
	 */
	private void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView innerView, String imageUrl, final int drawId) {
		// The tag is set before loading. If the row is later reused for another URL, the lookup by
		// the old URL finds nothing and the late image is dropped.
		innerView.setTag(imageUrl);
		// A non-null return is shown at once below; the callback places an image delivered later.
		Drawable drawable = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// With no drawable, the placeholder is set only when drawId is positive; otherwise the
		// view keeps its previous image.
		if (drawable == null) {
			if (drawId > 0) {
				innerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				innerView.setImageResource(drawId);
			}
		} else {
			innerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			innerView.setImageDrawable(drawable);
		}
	}

	/**
	 * Caches the five child views of a row so that reuse needs no new lookups.
	 */
	private class ViewHolder {
		private ImageView head;
		private TextView friendName;
		private TextView msgContent;
		private TextView unreadMsgCount;
		private TextView msgTime;
	}

}
