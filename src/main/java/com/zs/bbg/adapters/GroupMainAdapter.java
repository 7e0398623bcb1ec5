/*
 * Builds the main group list screen, showing section title rows followed by grid rows of up to
 * three group tiles each. The constructor flattens a GroupSectionList into groupMainVos, with one
 * title entry per section and then one entry per three groups. For each row, getView stores the
 * row's view type and view holder in shared fields, and setListener and loadData then read those
 * fields, so they must run after that step. Tapping a tile opens the group's detail page in
 * CommonWebViewActivity, or GroupActivity for an empty slot. Logos load through AsyncImageLoader,
 * which matches each finished image to its view by a URL tag.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GroupActivity;
import com.zs.bbg.activitys.GroupMainActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.GroupForSection;
import com.zs.bbg.vo.GroupMainVo;
import com.zs.bbg.vo.GroupSectionList;
import com.zs.bbg.vo.Section;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;

public class GroupMainAdapter extends BaseAdapter {

	/**
	 * Used as the Context for inflating layouts, for the image loader and the database helper, and
	 * to start every Intent this adapter launches.
	 */
	private GroupMainActivity activity;
	private LayoutInflater layoutInflater;
	/**
	 * Holders of the row being bound right now; getView overwrites them on each call, and the
	 * listener, data and show/hide helpers read them afterwards.
	 */
	private ViewHolder1 viewHolder1;
	private ViewHolder2 viewHolder2;
	/**
	 * Parent view searched by tag when an async logo finishes, so the image reaches whichever
	 * ImageView currently shows that URL.
	 */
	private MyListView myListView;
	/**
	 * Kept after flattening only because loadData checks the group count of section 0 when binding
	 * the first title row.
	 */
	private GroupSectionList groupSectionList;
	/**
	 * Flattened rows, in display order: each section's title entry followed by its grid entries;
	 * both getCount and every position lookup use this list.
	 */
	private ArrayList<GroupMainVo> groupMainVos;
	
	/**
	 * View type of the row being bound (0 for a title, 1 for a grid row), set at the start of
	 * getView before the helpers branch on it.
	 */
	private int type;
	private AsyncImageLoader imageLoader; // 图片异步加载类
	/**
	 * Supplies the logged-in user (getUser_2), the VID, the server config used to build detail
	 * URLs, and dbHelp for clearing new-topic counts.
	 */
	private GlobalApplication app;
	
	public GroupMainAdapter(GroupMainActivity activity, GroupSectionList groupSectionList,
			MyListView myListView, GlobalApplication app) {
		this.myListView = myListView;
		this.activity = activity;
		this.app = app;
		layoutInflater = LayoutInflater.from(activity);
		// A null argument becomes an empty list, so later code can call getSectionList() without
		// its own null check.
		if (groupSectionList == null) {
			groupSectionList = new GroupSectionList();
		}
		this.groupSectionList = groupSectionList;
		// The list must exist before transferGroupMainVoList runs, because that method appends
		// into this field rather than building a new list.
		groupMainVos = new ArrayList<GroupMainVo>();
		transferGroupMainVoList(groupSectionList);
		this.imageLoader = new AsyncImageLoader(activity);
	}

	public int getCount() {
		// Counts flattened rows, not groups; for example, one section with 4 groups gives 1 title
		// plus 2 grid rows, so 3.
		return groupMainVos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Two layouts are used, so ListView keeps separate recycle pools and only passes back a
	 * convertView inflated for the same type.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Title entries map to type 0 and everything else to type 1; getView and the helpers use these
	 * same two numbers.
	 */
	public int getItemViewType(int position) {
		GroupMainVo groupMainVo = groupMainVos.get(position);

		return groupMainVo.isTitle() ? 0 : 1;

	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Must be set before any branch below, since both the inflate path and
		// setListener/loadData test this field.
		type = getItemViewType(position);
		// First use of a row view: inflate the layout for its type and cache its children in a new
		// holder, so later binds can skip findViewById.
		if (convertView == null) {
			if (type == 0) {
				viewHolder1 = new ViewHolder1();

				convertView = layoutInflater.inflate(
						R.layout.activity_group_main_item_title, null);

				viewHolder1.titleLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_title_layout);
				viewHolder1.titleView = (TextView) convertView
						.findViewById(R.id.group_title);
				viewHolder1.titleMoreView = (TextView) convertView
						.findViewById(R.id.group_title_more);

				// The holder is stored as the view's tag so the reuse branch below can get it back
				// without new lookups.
				convertView.setTag(viewHolder1);
			} else if (type == 1) {
				viewHolder2 = new ViewHolder2();
				convertView = layoutInflater.inflate(
						R.layout.activity_group_main_item, null);
				viewHolder2.groupLayout = (LinearLayout) convertView
						.findViewById(R.id.group_layout);
				
				viewHolder2.leftLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_groupleft);
				viewHolder2.leftLogoView = (ImageView) convertView
						.findViewById(R.id.iv_groupleftlogo);
				viewHolder2.leftMemberView = (TextView) convertView
						.findViewById(R.id.tv_groupleftmembercount);
				viewHolder2.leftNameView = (TextView) convertView
						.findViewById(R.id.tv_groupleftname);
				viewHolder2.leftTopicView = (TextView) convertView
						.findViewById(R.id.tv_grouplefttopiccount);
				viewHolder2.leftNewTopicView = (TextView) convertView
						.findViewById(R.id.iv_left_new_topic);
				viewHolder2.leftMemberIcon = (ImageView)convertView  
						.findViewById(R.id.iv_groupleftmembericon);
				viewHolder2.leftTopicIcon = (ImageView)convertView
						.findViewById(R.id.iv_grouplefttopicon);
				
				viewHolder2.middleLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_groupmiddle);
				viewHolder2.middleLogoView = (ImageView) convertView
						.findViewById(R.id.iv_groupmiddlelogo);
				viewHolder2.middleMemberView = (TextView) convertView
						.findViewById(R.id.tv_groupmiddlemembercount);
				viewHolder2.middleNameView = (TextView) convertView
						.findViewById(R.id.tv_groupmiddlename);
				viewHolder2.middleTopicView = (TextView) convertView
						.findViewById(R.id.tv_groupmiddletopiccount);
				viewHolder2.middleTopicIcon = (ImageView)convertView
						.findViewById(R.id.iv_groupmiddletopicon);
				viewHolder2.middleMemberIcon = (ImageView)convertView
						.findViewById(R.id.iv_groupmiddlemembericon);
				viewHolder2.middleNewTopicView = (TextView) convertView.
						findViewById(R.id.iv_middle_new_topic);
				
				viewHolder2.rightLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_groupright);
				viewHolder2.rightLogoView = (ImageView) convertView
						.findViewById(R.id.iv_grouprightlogo);
				viewHolder2.rightMemberView = (TextView) convertView
						.findViewById(R.id.tv_grouprightmembercount);
				viewHolder2.rightNameView = (TextView) convertView
						.findViewById(R.id.tv_grouprightname);
				viewHolder2.rightTopicView = (TextView) convertView
						.findViewById(R.id.tv_grouprighttopiccount);
				viewHolder2.rightTopicIcon = (ImageView)convertView
						.findViewById(R.id.iv_grouprighttopicon);
				viewHolder2.rightMemberIcon = (ImageView)convertView
						.findViewById(R.id.iv_grouprightmembericon);
				viewHolder2.rightNewTopicView = (TextView) convertView
						.findViewById(R.id.iv_right_new_topic);
				convertView.setTag(viewHolder2);
			}
		} else {
			// Reused view: the cast matches because a convertView only comes back for the same
			// view type it was created with.
			if (type == 0) {
				viewHolder1 = (ViewHolder1) convertView.getTag();
			} else if (type == 1) {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
		}

		// Listeners are set again on each bind because views are recycled; otherwise a reused view
		// would still open the group of the row it showed before.
		setListener(position);
		loadData(position);

		return convertView;
	}

	/**
	 * For a grid row, sets one click handler for each of the three tile layouts; for a title row,
	 * sets a handler on the "more" view. Each handler captures position and reads groupMainVos
	 * only when clicked.
	 */
	private void setListener(final int position) {
		if (type == 1) {
			// The left tile uses the left id and new-topic fields; the middle and right handlers
			// below repeat this logic with their own slot's fields.
			viewHolder2.leftLayout.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					// Tiles in the "我的圈子" section need a logged-in user; without one, the tap only
					// opens LoginActivity and returns.
					if (groupMainVos.get(position).isMine()) {
						if(app.getUser_2()==null){
							Intent intent=new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							return;
						}
						if (groupMainVos.get(position).getLeftId() != null) {
							// 清空新帖标记
							app.dbHelp.clearNewTopics(activity, groupMainVos
									.get(position).getLeftId(), "0");
							groupMainVos.get(position).setLeftNewTopic("0");
							notifyDataSetChanged();
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getLeftId();
							String url = "";
							// The user is known to be non-null here after the check above, so this
							// builds the query with username and access_token, e.g.
							// ?vid=V&username=U&access_token=T&GroupId=G.
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title",
									"圈子详情");
							// The detail page URL is the configured server address, then the
							// group-detail path, then the query built above.
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);
						} else {
							// A null id means the slot has no group, which in this section is the
							// add tile, so the tap opens GroupActivity sorted by "recommand".
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					} else {
						// Outside "我的圈子" there is no login check and no new-topic clearing; a
						// guest gets a query with only vid and GroupId.
						if (groupMainVos.get(position).getLeftId() != null) {
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getLeftId();
							String url = "";
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title",
									"圈子详情");
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);

						} else {
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					}
				}

			});

			// Same flow as the left tile, but reading getMiddleId and resetting the middle
			// new-topic count.
			viewHolder2.middleLayout.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					if (groupMainVos.get(position).isMine()) {
						if(app.getUser_2()==null){
							Intent intent=new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							return;
						}
						if (groupMainVos.get(position).getMiddleId() != null) {
							// 清空新帖标记
							app.dbHelp.clearNewTopics(activity, groupMainVos
									.get(position).getMiddleId(), "0");
							groupMainVos.get(position).setMiddleNewTopic("0");
							notifyDataSetChanged();
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getMiddleId();
							String url = "";
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title",
									"圈子详情");
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					} else {
						if (groupMainVos.get(position).getMiddleId() != null) {
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getMiddleId();
							String url = "";
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title",
									"圈子详情");
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					}
				}

			});

			// Same flow as the left tile, but reading getRightId and resetting the right new-topic
			// count.
			viewHolder2.rightLayout.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					if (groupMainVos.get(position).isMine()) {
						if(app.getUser_2()==null){
							Intent intent=new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							return;
						}
						
						if (groupMainVos.get(position).getRightId() != null) {
							// 清空新帖标记
							app.dbHelp.clearNewTopics(activity, groupMainVos
									.get(position).getRightId(), "0");
							groupMainVos.get(position).setRightNewTopic("0");
							notifyDataSetChanged();
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getRightId();
							String url = "";
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title",
									"圈子详情");
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					} else {
						if (groupMainVos.get(position).getRightId() != null) {
							Intent intent = new Intent(activity,
									CommonWebViewActivity.class);
							String GroupId = groupMainVos.get(position)
									.getRightId();
							String url = "";
							if(app.getUser_2()!=null){
								url = "?vid="+app.getVID()+"&username="+app.getUser_2().getUserName()+"&access_token="+app.getUser_2().getAccessToken()+"&GroupId="+GroupId;
							}else{
								url = "?vid="+app.getVID()+"&GroupId="+GroupId;
							}
							intent.putExtra("traceName", "App:Group:"+GroupId);
							intent.putExtra("title", "圈子详情");
							intent.putExtra(
									"url",
									app.getAppConfig().getRestfulServerIP()
											+ app.getAppConfig()
													.getGroupDetail()
											+ url);
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.setClass(activity, GroupActivity.class);
							intent.putExtra("orderBy",
									"recommand");
							activity.startActivity(intent);
						}
					}
				}

			});

		} else if (type == 0) {

			// The "more" link opens GroupActivity with the section's own orderBy value, which the
			// title entry copied during flattening; "我的圈子" still requires login first.
			viewHolder1.titleMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (groupMainVos.get(position).isMine()) {
						if(app.getUser_2()==null){
							Intent intent=new Intent(activity,LoginActivity.class);
							activity.startActivity(intent);
							return;
						}
						Intent intent = new Intent();
						intent.setClass(activity, GroupActivity.class);
						intent.putExtra("orderBy",
								groupMainVos.get(position).getOrderBy());
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, GroupActivity.class);
						intent.putExtra("orderBy",
								groupMainVos.get(position).getOrderBy());
						activity.startActivity(intent);
					}
				}

			});
		}

	}

	/**
	 * Fills the holder chosen by getView from the row's GroupMainVo. Every visibility and
	 * background is set explicitly on each bind, so a recycled view does not keep state from its
	 * last row.
	 */
	private void loadData(int position) {
		GroupMainVo groupMainVo = groupMainVos.get(position);
		if (type == 0) {
			viewHolder1.titleView.setText(groupMainVo.getTitleName());
			// Only the first title row depends on the group count: its "more" link hides when
			// section 0 has fewer than 6 groups (5 gives GONE, 6 gives VISIBLE). Every other title
			// always shows it.
			if (position == 0) {
				if (6 > ((Section) groupSectionList
						.getSectionList().get(0)).getGroupForSectionList().size()) {
					// 隐藏更多
					viewHolder1.titleMoreView.setVisibility(View.GONE);
				} else {
					viewHolder1.titleMoreView.setVisibility(View.VISIBLE);
					// 显示更多
				}
			} else {
				viewHolder1.titleMoreView.setVisibility(View.VISIBLE);
			}
		} else if (type == 1) {
			// Slots are checked in a cascade: middle is examined only if left has a name, and
			// right only if middle has one. This matches flattening, which fills slots left to
			// right.
			if (groupMainVo.getLeftName() != null) {
				// 有数据
				showLeft();
				viewHolder2.leftLayout.setVisibility(View.VISIBLE);
				asynLoadImage(imageLoader, myListView,
						viewHolder2.leftLogoView, groupMainVo.getLeftLogoUrl(),
						R.drawable.default_picture);
				viewHolder2.leftNameView.setText(groupMainVo.getLeftName());
				viewHolder2.leftMemberView.setText(groupMainVo.getLeftMember());
				viewHolder2.leftTopicView.setText(groupMainVo.getLeftTopic());
				// The badge shows only when the new-topic count is present and not the string "0";
				// setting "0" after a tap hides it on the next bind.
				if (groupMainVo.getLeftNewTopic() != null && !groupMainVo.getLeftNewTopic().equals("0")) {
					viewHolder2.leftNewTopicView.setText(groupMainVo.getLeftNewTopic());
					viewHolder2.leftNewTopicView.setVisibility(View.VISIBLE);
				} else {
					viewHolder2.leftNewTopicView.setVisibility(View.INVISIBLE);
				}
				if (groupMainVo.getMiddleName() != null) {
					// 有数据
					showMiddle();
					viewHolder2.middleLayout.setVisibility(View.VISIBLE);
					asynLoadImage(imageLoader, myListView,
							viewHolder2.middleLogoView,
							groupMainVo.getMiddleLogoUrl(),
							R.drawable.default_picture);
					viewHolder2.middleMemberView.setText(groupMainVo
							.getMiddleMember());
					viewHolder2.middleNameView.setText(groupMainVo
							.getMiddleName());
					viewHolder2.middleTopicView.setText(groupMainVo
							.getMiddleTopic());
					if (groupMainVo.getMiddleNewTopic() != null && !groupMainVo.getMiddleNewTopic().equals("0")) {
						viewHolder2.middleNewTopicView.setText(groupMainVo.getMiddleNewTopic());
						viewHolder2.middleNewTopicView.setVisibility(View.VISIBLE);
					} else {
						viewHolder2.middleNewTopicView.setVisibility(View.INVISIBLE);
					}
					if (groupMainVo.getRightName() != null) {
						// 有数据
						showRight();
						viewHolder2.rightLayout
								.setVisibility(View.VISIBLE);
						asynLoadImage(imageLoader, myListView,
								viewHolder2.rightLogoView,
								groupMainVo.getRightLogoUrl(),
								R.drawable.default_picture);
						viewHolder2.rightMemberView.setText(groupMainVo
								.getRightMember());
						viewHolder2.rightNameView.setText(groupMainVo
								.getRightName());
						viewHolder2.rightTopicView.setText(groupMainVo
								.getRightTopic());
						if (groupMainVo.getRightNewTopic() != null && !groupMainVo.getRightNewTopic().equals("0")) {
							viewHolder2.rightNewTopicView.setText(groupMainVo.getRightNewTopic());
							viewHolder2.rightNewTopicView.setVisibility(View.VISIBLE);
						} else {
							viewHolder2.rightNewTopicView.setVisibility(View.INVISIBLE);
						}
					} else {
						// Missing right group: in "我的圈子" the slot stays visible with the add
						// background, so a 2-group row ends in an add tile. Other sections leave
						// it INVISIBLE, so the row keeps its three-column spacing.
						hiddenRight();
						if (groupMainVo.isMine()) {
							viewHolder2.rightLayout.setVisibility(View.VISIBLE);
							viewHolder2.rightLayout
									.setBackgroundResource(R.drawable.group_main_add);
						} else {
							viewHolder2.rightLayout.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					// Missing middle group: the middle slot follows the same add-tile rule, and
					// the right slot is always hidden because nothing can follow an empty middle.
					hiddenMiddle();
					if (groupMainVo.isMine()) {
						viewHolder2.middleLayout.setVisibility(View.VISIBLE);
						viewHolder2.middleLayout
								.setBackgroundResource(R.drawable.group_main_add);
					} else {
						viewHolder2.middleLayout.setVisibility(View.INVISIBLE);
					}
					viewHolder2.rightLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				// Row with no left group. This is how the extra row after exactly 3 "我的圈子" groups,
				// or the empty-section placeholder, renders: a single add tile in "我的圈子".
				if (groupMainVo.isMine()) {
					hiddenLeft();
					viewHolder2.leftLayout.setVisibility(View.VISIBLE);
					viewHolder2.leftLayout
							.setBackgroundResource(R.drawable.group_main_add);
					viewHolder2.middleLayout.setVisibility(View.INVISIBLE);
					viewHolder2.rightLayout.setVisibility(View.INVISIBLE);
				} else {
					// Outside "我的圈子" an empty row collapses fully (GONE) instead of showing blank
					// tiles.
					hiddenLeft();
					viewHolder2.leftLayout.setVisibility(View.GONE);
					viewHolder2.middleLayout.setVisibility(View.GONE);
					viewHolder2.rightLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Restores the normal tile background and every child, undoing hiddenLeft or an add background
	 * left over from a recycled row.
	 */
	private void showLeft() {
		viewHolder2.leftLayout.setBackgroundResource(R.drawable.group_bg);
		viewHolder2.leftLogoView.setVisibility(View.VISIBLE);
		viewHolder2.leftMemberView.setVisibility(View.VISIBLE);
		viewHolder2.leftNameView.setVisibility(View.VISIBLE);
		viewHolder2.leftTopicView.setVisibility(View.VISIBLE);
		viewHolder2.leftTopicIcon.setVisibility(View.VISIBLE);
		viewHolder2.leftMemberIcon.setVisibility(View.VISIBLE);
	}

	private void showMiddle() {
		viewHolder2.middleLayout.setBackgroundResource(R.drawable.group_bg);
		viewHolder2.middleLogoView.setVisibility(View.VISIBLE);
		viewHolder2.middleMemberView.setVisibility(View.VISIBLE);
		viewHolder2.middleNameView.setVisibility(View.VISIBLE);
		viewHolder2.middleTopicView.setVisibility(View.VISIBLE);
		viewHolder2.middleTopicIcon.setVisibility(View.VISIBLE);
		viewHolder2.middleMemberIcon.setVisibility(View.VISIBLE);
	}

	private void showRight() {
		viewHolder2.rightLayout.setBackgroundResource(R.drawable.group_bg);
		viewHolder2.rightLogoView.setVisibility(View.VISIBLE);
		viewHolder2.rightMemberView.setVisibility(View.VISIBLE);
		viewHolder2.rightNameView.setVisibility(View.VISIBLE);
		viewHolder2.rightTopicView.setVisibility(View.VISIBLE);
		viewHolder2.rightTopicIcon.setVisibility(View.VISIBLE);
		viewHolder2.rightMemberIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the left tile's content while keeping the layout, so the caller can show it as an add
	 * tile or hide it. The badge is INVISIBLE rather than GONE.
	 */
	private void hiddenLeft() {
		viewHolder2.leftLayout.setBackgroundResource(R.drawable.group_bg);
		viewHolder2.leftLogoView.setVisibility(View.GONE);
		viewHolder2.leftMemberView.setVisibility(View.GONE);
		viewHolder2.leftNameView.setVisibility(View.GONE);
		viewHolder2.leftTopicView.setVisibility(View.GONE);
		viewHolder2.leftTopicIcon.setVisibility(View.GONE);
		viewHolder2.leftMemberIcon.setVisibility(View.GONE);
		viewHolder2.leftNewTopicView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides only the middle tile's children; the caller decides the layout's own visibility and
	 * background.
	 */
	private void hiddenMiddle() {
		viewHolder2.middleLogoView.setVisibility(View.GONE);
		viewHolder2.middleMemberView.setVisibility(View.GONE);
		viewHolder2.middleNameView.setVisibility(View.GONE);
		viewHolder2.middleTopicView.setVisibility(View.GONE);
		viewHolder2.middleTopicIcon.setVisibility(View.GONE);
		viewHolder2.middleMemberIcon.setVisibility(View.GONE);
		viewHolder2.middleNewTopicView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Right-slot counterpart of hiddenMiddle; rightLayout's visibility and background are set by
	 * the caller in loadData.
	 */
	private void hiddenRight() {
		viewHolder2.rightLogoView.setVisibility(View.GONE);
		viewHolder2.rightMemberView.setVisibility(View.GONE);
		viewHolder2.rightNameView.setVisibility(View.GONE);
		viewHolder2.rightTopicView.setVisibility(View.GONE);
		viewHolder2.rightTopicIcon.setVisibility(View.GONE);
		viewHolder2.rightMemberIcon.setVisibility(View.GONE);
		viewHolder2.rightNewTopicView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Flattens sections into adapter rows by appending to groupMainVos: a title entry per section,
	 * then grid entries that take groups in order, three per row, into the left, middle and right
	 * slots.
	 */
	private ArrayList<GroupMainVo> transferGroupMainVoList(
			GroupSectionList groupSectionList) {
		if (groupSectionList.getSectionList() != null) {
			for (int i = 0; i < groupSectionList.getSectionList().size(); i++) {
				Section boardSection = (Section) groupSectionList.getSectionList().get(i);
				GroupMainVo titleGroupMainVo = new GroupMainVo();
				// Membership in "我的圈子" is decided only by an exact match on the section name; that
				// flag later drives the login check, the add tiles and new-topic clearing.
				if(boardSection.getName().equals("我的圈子")){
					titleGroupMainVo.setMine(true);
				}else{
					titleGroupMainVo.setMine(false);
				}
				titleGroupMainVo.setTitle(true);
				titleGroupMainVo.setTitleName(boardSection.getName());
				titleGroupMainVo.setOrderBy(boardSection.getOrderBy());
				groupMainVos.add(titleGroupMainVo);
				ArrayList<GroupForSection> groupForSectionList = boardSection
						.getGroupForSectionList();
				int count = 0;
				int mod = 0;
				// 余数：mod
				mod = groupForSectionList.size() % 3;
				if (mod == 0) {
					count = groupForSectionList.size() / 3;
					// A "我的圈子" section with exactly 3 groups gets count 2, so a second row with no
					// group data is added and loadData shows it as an add tile.
					if(3 == groupForSectionList.size()){
						if(boardSection.getName().equals("我的圈子")){
							count = groupForSectionList.size()/3+1;
						}
					}
				} else {
					count = groupForSectionList.size() / 3 + 1;
				}
				// An empty section still gets one entry after its title, with no setTitle call and
				// no group fields, so loadData's no-left-name branch handles it when drawn as a
				// grid row.
				if (groupForSectionList.size() == 0){
					titleGroupMainVo = new GroupMainVo();
					if(boardSection.getName().equals("我的圈子")){
						titleGroupMainVo.setMine(true);
					}else{
						titleGroupMainVo.setMine(false);
					}
					groupMainVos.add(titleGroupMainVo);
				}
				else { 
					for (int j = 0; j < count; j++) {
						GroupMainVo groupMainVo = new GroupMainVo();
						groupMainVo.setTitle(false);
						if (boardSection.getName().equals("我的圈子")) {
							groupMainVo.setMine(true);
						} else {
							groupMainVo.setMine(false);
						}

						// Each slot is filled only if its index is in range: for 7 groups and j =
						// 2, only index 6 exists, so the middle and right stay null and loadData
						// hides them.
						if (j * 3 < groupForSectionList.size()) {
							groupMainVo.setLeftId(groupForSectionList
									.get(j * 3).getId());
							groupMainVo.setLeftLogoUrl(groupForSectionList.get(
									j * 3).getLogo());
							groupMainVo.setLeftMember(groupForSectionList.get(
									j * 3).getMemberCount());
							groupMainVo.setLeftName(groupForSectionList
									.get(j * 3).getName());
							groupMainVo.setLeftNewTopic(groupForSectionList.get(j * 3)
									.getNewTopicCount());
							groupMainVo.setLeftTopic(groupForSectionList
									.get(j * 3).getTopicCount());

						}
						if (j * 3 + 1 < groupForSectionList.size()) {
							groupMainVo.setMiddleId(groupForSectionList.get(
									j * 3 + 1).getId());
							groupMainVo.setMiddleLogoUrl(groupForSectionList
									.get(j * 3 + 1).getLogo());
							groupMainVo.setMiddleMember(groupForSectionList
									.get(j * 3 + 1).getMemberCount());
							groupMainVo.setMiddleName(groupForSectionList.get(
									j * 3 + 1).getName());
							groupMainVo.setMiddleNewTopic(groupForSectionList.get(j * 3 + 1).getNewTopicCount());
							groupMainVo.setMiddleTopic(groupForSectionList
									.get(j * 3 + 1).getTopicCount());
						}
						if (j * 3 + 2 < groupForSectionList.size()) {
							groupMainVo.setRightId(groupForSectionList.get(
									j * 3 + 2).getId());
							groupMainVo.setRightLogoUrl(groupForSectionList
									.get(j * 3 + 2).getLogo());
							groupMainVo.setRightMember(groupForSectionList
									.get(j * 3 + 2).getMemberCount());
							groupMainVo.setRightName(groupForSectionList.get(
									j * 3 + 2).getName());
							groupMainVo.setRightNewTopic(groupForSectionList.get(j * 3 + 2).getNewTopicCount()); 
							groupMainVo.setRightTopic(groupForSectionList.get(
									j * 3 + 2).getTopicCount());
						}
						groupMainVos.add(groupMainVo);
					}
				}

			}
		}

		// Returns the same list stored in the field.
		return groupMainVos;
	}

	/**
	 * 异步加载图片
	 * 
	 * @param listView
	 *            用于按 tag 查找图片控件的父视图
	 * @param imageView
	 * @param imageUrl
	 *            图片url
	 * @param drawId
	 *            缓存中没有图片时显示的默认图片ID
	 */
	private void asynLoadImage(AsyncImageLoader imageLoader,
			final View listView, final ImageView imageView, String imageUrl,
			int drawId) {
		// Tagging the view with its URL lets the callback find the right ImageView later, even if
		// ListView has rebound this view to another row in the meantime.
		imageView.setTag(imageUrl);
		Drawable cacheImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Looks up by URL instead of using the captured imageView; if no view
						// carries that tag anymore, or no drawable arrived, nothing is changed.
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// loadDrawable returns a drawable right away only on a cache hit; otherwise the
		// placeholder shows until the callback replaces it. Resource ids are positive, so drawId 0
		// means no placeholder.
		if (cacheImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(cacheImage);
		}
	}

	/**
	 * Cached children of a title row, set once at inflate and reused through the view's tag.
	 */
	private class ViewHolder1 {
		private RelativeLayout titleLayout;
		private TextView titleView;
		private TextView titleMoreView;
	}

	/**
	 * Cached children of a grid row: each of the three slots has a layout, logo, name, member and
	 * topic counts, icons and a new-topic badge, which the show and hide helpers toggle as a set.
	 */
	private class ViewHolder2 {
		private LinearLayout groupLayout;
		private RelativeLayout leftLayout;
		private ImageView leftLogoView;
		private TextView leftNameView;
		private TextView leftMemberView;
		private TextView leftTopicView;
		private TextView leftNewTopicView;
		private ImageView leftTopicIcon;
		private ImageView leftMemberIcon;

		private RelativeLayout middleLayout;
		private ImageView middleLogoView;
		private TextView middleNewTopicView;
		private TextView middleNameView;
		private TextView middleMemberView;
		private TextView middleTopicView;
		private ImageView middleMemberIcon;
		private ImageView middleTopicIcon;

		private RelativeLayout rightLayout;
		private ImageView rightLogoView;
		private TextView rightNewTopicView;
		private TextView rightNameView;
		private TextView rightMemberView;
		private TextView rightTopicView;
		private ImageView rightTopicIcon;
		private ImageView rightMemberIcon;
	}

}
