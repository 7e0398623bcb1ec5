/*
 * Binds a list of TopicVo topics to list rows that show the group avatar, group name, shortened
 * topic text, comment and like counts, source, time and up to four image thumbnails. getView
 * inflates a row or reuses one, then stores that row's ViewHolder in the shared viewHolder field.
 * loadData then fills that holder for the given position, so it must run right after getView has
 * set the field. Taps on the comment text, the avatar and the thumbnails start other activities,
 * and login state from app.getUser_2() decides where they go. Images go through asynLoadImage,
 * which tags each ImageView with its URL so a late result is matched back to its view by tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GroupTopicActivity;
import com.zs.bbg.activitys.photo.PhotoViewPagerActivity;
import com.zs.bbg.activitys.subject.PostSubjectCommentActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.GroupTopicImgVo;
import com.zs.bbg.vo.TopicVo;
import com.zs.bbg.widgets.MyListView;

import java.util.List;

/**
 * getItem returns null and getItemId returns 0, so rows are driven only by the size and contents
 * of data.
 */
public class GroupTopicAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied, so getCount and every bind and click read the caller's
	 * current list.
	 */
	private List<TopicVo> data;
	private LayoutInflater layoutInflater;
	private GlobalApplication app;
	private Context context;
	private NetTools netTool;
	/**
	 * Search root for findViewWithTag when a delayed image arrives.
	 */
	private MyListView parentView;
	private GroupTopicActivity groupTopicActivity;
	/**
	 * Holder of the row being bound: getView sets it and loadData reads it, so it is only
	 * meaningful between those two calls.
	 */
	private ViewHolder viewHolder;
	/**
	 * One loader is shared by all rows.
	 */
	private AsyncImageLoader imageLoader ;

	public GroupTopicAdapter(Context context, MyListView view,
			GlobalApplication app, List<TopicVo> data, NetTools nettool,
			GroupTopicActivity topicActivity) {
		this.app = app;
		this.context = context;
		parentView = view;
		this.data = data;
		this.netTool = nettool;
		this.groupTopicActivity = topicActivity;
		layoutInflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent; the list attaches the returned view itself.
			convertView = layoutInflater.inflate(R.layout.activity_group_topic_item, null);
			viewHolder.groupHeadView = (ImageView)convertView.findViewById(R.id.group_topic_head);
			viewHolder.groupNameView = (TextView)convertView.findViewById(R.id.group_topic_name);
			viewHolder.topicContentView = (TextView)convertView.findViewById(R.id.group_topic_content);
			viewHolder.commentView = (TextView)convertView.findViewById(R.id.group_topic_comment);
			viewHolder.firstTopicImgView = (ImageView)convertView.findViewById(R.id.group_topic_first_img);
			viewHolder.secondTopicImgView = (ImageView)convertView.findViewById(R.id.group_topic_second_img);
			viewHolder.thirdTopicImgView = (ImageView)convertView.findViewById(R.id.group_topic_third_img);
			viewHolder.fourthTopicImgView = (ImageView)convertView.findViewById(R.id.group_topic_fourth_img);
			viewHolder.firstTopicImgViewLayout = (LinearLayout)convertView.findViewById(R.id.group_topic_img_layout);
			viewHolder.fourthTopicImgViewLayout = (LinearLayout)convertView.findViewById(R.id.group_topic_img_layout_below);
			viewHolder.fromView = (TextView)convertView.findViewById(R.id.group_topic_from);
			viewHolder.timeView = (TextView)convertView.findViewById(R.id.group_topic_time);
			// Looks up the same id as commentView, so both fields hold the same TextView and the
			// comment text is set on it twice per bind.
			viewHolder.group_topic_comment = (TextView)convertView.findViewById(R.id.group_topic_comment);
			viewHolder.group_topic_like = (TextView)convertView.findViewById(R.id.group_topic_like);
			viewHolder.iv_group_topic_like = (ImageView)convertView.findViewById(R.id.iv_group_topic_like);
			viewHolder.ly_group_topic_like = (LinearLayout)convertView.findViewById(R.id.ly_group_topic_like);
			// The holder sits on the row's tag; asynLoadImage tags the inner ImageViews instead,
			// so the two tags never collide.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		loadData(position);
		
		return convertView;
	}
	private class ViewHolder {
		private ImageView groupHeadView; // 圈子头像
		private TextView groupNameView; // 圈子名称
		private TextView commentView; 
		private ImageView firstTopicImgView; // 图上第一部分单图
		private ImageView secondTopicImgView; // 图上第二部分双图
		private ImageView thirdTopicImgView; // 图下第一部分双图
		private ImageView fourthTopicImgView; // 图下第二部分四图
		private LinearLayout firstTopicImgViewLayout;
		private LinearLayout fourthTopicImgViewLayout;
		private TextView topicContentView; 
		private TextView fromView;
		private TextView timeView;
		private TextView group_topic_comment;
		private TextView group_topic_like;
		private ImageView iv_group_topic_like;
		private LinearLayout ly_group_topic_like;
	}

	/**
	 * Every text, image and listener is set again on each bind because the row may be a recycled
	 * view that still shows another position.
	 */
	private void loadData(final int position) {
		
		// comment 
		viewHolder.group_topic_comment.setText(data.get(position).getTopicComment());
		viewHolder.group_topic_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no user the tap opens login; otherwise it opens the comment screen for this
				// topic's id.
				if (app.getUser_2() == null) {
					// 从登录
					Intent i = new Intent(context, LoginActivity.class);
					context.startActivity(i);
				} else {
					// 我要评论
					Intent intent = new Intent(context, PostSubjectCommentActivity.class);
					intent.putExtra("topicId", data.get(position).getTopicId());
					context.startActivity(intent);
				}
			}
		});
		
		// like
		viewHolder.group_topic_like.setText(data.get(position).getLikeCount());
		/** 判断点赞状态 */
		boolean likeFlag = "N".equalsIgnoreCase(data.get(position).getLikeState())?false:true;
		viewHolder.iv_group_topic_like.setImageResource(likeFlag ? R.drawable.followed : R.drawable.follow);
		
		// head img
		asynLoadImage(imageLoader, parentView, viewHolder.groupHeadView, data.get(position).getGroupHead(),R.drawable.default_picture);
		viewHolder.groupHeadView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CommonWebViewActivity.class);
				String vid = app.getVID();
				String groupId = data.get(position).getGroupId();
				String ip = app.getAppConfig().getRestfulServerIP();
				String url;
				// A logged-in user adds username and access_token to the query. Without a user the
				// URL is ip + group detail path + "?vid=V&GroupId=G". Values are appended as they
				// are.
				if (app.getUser_2() != null) {
					url = ip + app.getAppConfig().getGroupDetail() + "?vid=" + vid+ "&username=" + app.getUser_2().getUserName() + "&access_token=" + app.getUser_2().getAccessToken() + "&GroupId=" + groupId;
				} else {
					url = ip + app.getAppConfig().getGroupDetail() + "?vid=" + vid+ "&GroupId=" + groupId;
				}
				// traceName carries the group id, e.g. "App:Group:" + "12" gives "App:Group:12".
				intent.putExtra("traceName", "App:Group:" + groupId);
				intent.putExtra("title", "圈子详情");
				intent.putExtra("url", url);
				context.startActivity(intent);
			}
		});
		
		
		viewHolder.groupNameView.setText(data.get(position).getGroupName());
		String content = data.get(position).getTopicContent();
		// Content must not be null. Text of 40 characters becomes its first 35 plus "...", 38 in
		// all; text of 35 or fewer is left as is.
		if (content.length() > 35) {
			content = content.substring(0, 35).concat("...");
		}
		viewHolder.topicContentView.setText(content);
		viewHolder.commentView.setText(data.get(position).getTopicComment());
		
		// Clears any image left from the row's previous position before a new one loads.
		viewHolder.firstTopicImgView.setImageDrawable(null);
		viewHolder.firstTopicImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The URL array is built at tap time from all of the topic's images. pagePosition
				// 0 makes the viewer open on the first of them.
				String[] imgs = new String[data.get(position).getTopicImgs().size()];
				
				List<GroupTopicImgVo> temp = data.get(position).getTopicImgs();
				for (int i = 0; i < temp.size(); i++) {
					imgs[i] = temp.get(i).getUrl();
				}
				
				Intent intent = new Intent(context, PhotoViewPagerActivity.class);
				intent.putExtra("imagePath", imgs);
				intent.putExtra("pagePosition", 0);
				context.startActivity(intent);
			}
		});
		viewHolder.secondTopicImgView.setImageDrawable(null);
		// Same as the first thumbnail, but the viewer opens at index 1.
		viewHolder.secondTopicImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] imgs = new String[data.get(position).getTopicImgs().size()];
				
				List<GroupTopicImgVo> temp = data.get(position).getTopicImgs();
				for (int i = 0; i < temp.size(); i++) {
					imgs[i] = temp.get(i).getUrl();
				}
				
				Intent intent = new Intent(context, PhotoViewPagerActivity.class);
				intent.putExtra("imagePath", imgs);
				intent.putExtra("pagePosition", 1);
				context.startActivity(intent);
			}
		});
		viewHolder.thirdTopicImgView.setImageDrawable(null);
		// Opens the viewer at index 2.
		viewHolder.thirdTopicImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] imgs = new String[data.get(position).getTopicImgs().size()];
				
				List<GroupTopicImgVo> temp = data.get(position).getTopicImgs();
				for (int i = 0; i < temp.size(); i++) {
					imgs[i] = temp.get(i).getUrl();
				}
				
				Intent intent = new Intent(context, PhotoViewPagerActivity.class);
				intent.putExtra("imagePath", imgs);
				intent.putExtra("pagePosition", 2);
				context.startActivity(intent);
			}
		});
		viewHolder.fourthTopicImgView.setImageDrawable(null);
		// Opens the viewer at index 3.
		viewHolder.fourthTopicImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] imgs = new String[data.get(position).getTopicImgs().size()];
				
				List<GroupTopicImgVo> temp = data.get(position).getTopicImgs();
				for (int i = 0; i < temp.size(); i++) {
					imgs[i] = temp.get(i).getUrl();
				}
				
				Intent intent = new Intent(context, PhotoViewPagerActivity.class);
				intent.putExtra("imagePath", imgs);
				intent.putExtra("pagePosition", 3);
				context.startActivity(intent);
			}
		});
		
		// With no images the first two image views and both image layouts are hidden. GONE removes
		// them from the layout so the row shrinks.
		if (data.get(position).getTopicImgs().size() == 0) {
			viewHolder.firstTopicImgView.setVisibility(View.GONE);
			viewHolder.secondTopicImgView.setVisibility(View.GONE);
			viewHolder.firstTopicImgViewLayout.setVisibility(View.GONE);
			viewHolder.fourthTopicImgViewLayout.setVisibility(View.GONE);
		} else {
			viewHolder.firstTopicImgViewLayout.setVisibility(View.VISIBLE);
			
			// Each pass sets the state for that many images. One image: first visible, second and
			// third invisible, lower layout gone. Two: second visible too, third still invisible.
			// Three: third visible, lower layout visible, fourth invisible. Four: all visible.
			// Images beyond the fourth are ignored. INVISIBLE keeps a slot's space, GONE drops it.
			for (int i = 0; i < data.get(position).getTopicImgs().size(); i++) {
				if (i == 0) {
					asynLoadImage(imageLoader, parentView, viewHolder.firstTopicImgView, data.get(position).getTopicImgs().get(0).getUrl(),R.drawable.default_picture);
					viewHolder.firstTopicImgView.setVisibility(View.VISIBLE);
					viewHolder.secondTopicImgView.setVisibility(View.INVISIBLE);
					viewHolder.thirdTopicImgView.setVisibility(View.INVISIBLE);
					viewHolder.fourthTopicImgViewLayout.setVisibility(View.GONE);
				} else if (i == 1) {
					asynLoadImage(imageLoader, parentView, viewHolder.secondTopicImgView, data.get(position).getTopicImgs().get(1).getUrl(),R.drawable.default_picture);
					viewHolder.secondTopicImgView.setVisibility(View.VISIBLE);
					viewHolder.thirdTopicImgView.setVisibility(View.INVISIBLE);
					viewHolder.fourthTopicImgViewLayout.setVisibility(View.GONE);
				} else if (i == 2) {
					asynLoadImage(imageLoader, parentView, viewHolder.thirdTopicImgView, data.get(position).getTopicImgs().get(2).getUrl(),R.drawable.default_picture);
					viewHolder.thirdTopicImgView.setVisibility(View.VISIBLE);
					viewHolder.fourthTopicImgView.setVisibility(View.INVISIBLE);
					viewHolder.fourthTopicImgViewLayout.setVisibility(View.VISIBLE);
				} else if (i == 3) {
					asynLoadImage(imageLoader, parentView, viewHolder.fourthTopicImgView, data.get(position).getTopicImgs().get(3).getUrl(),R.drawable.default_picture);
					viewHolder.fourthTopicImgView.setVisibility(View.VISIBLE);
					viewHolder.fourthTopicImgViewLayout.setVisibility(View.VISIBLE);
				}
				
			}
		}
		
		
		
		// Prefixes the source with "来自于" ("from").
		viewHolder.fromView.setText("来自于"+data.get(position).getTopicFrom());
		viewHolder.timeView.setText(data.get(position).getTopicTime());
	}
	
	
	
	/**
	 * Sets imgPath as the view's tag before loading, so the callback can find this view again. A
	 * non-null drawable returned at once is shown directly. Otherwise the placeholder drawId is
	 * shown, and the callback may replace it later.
	 */
	private void asynLoadImage(AsyncImageLoader loader,
			final View parentView, ImageView imageView, String imgPath, int drawId) {
		imageView.setTag(imgPath);
		Drawable drawable = loader.loadDrawable(imgPath, new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The view is found by tag under parentView. If the row has since been rebound to
				// another URL, no view matches and the image is dropped. If two visible views
				// share a URL, only the first one found is filled.
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		if (drawable == null) {
			// A drawId of zero or less means no placeholder, so the view keeps whatever it showed
			// before.
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(drawable);
		}
	}

}
