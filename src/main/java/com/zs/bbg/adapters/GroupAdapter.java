/*
 * Fills a list with one row per group, showing its logo, name, description, a join or leave button
 * and a new-topic badge, and sends join and leave requests to the server. Tapping the button posts
 * a join straight away, or, for a joined group, asks for confirmation before posting a leave. Both
 * requests go through one NetTools instance whose single result listener is attached in the
 * constructor. The tapped row's index is kept in a field so the listener can update that group's
 * joined flag and refresh the list when the reply comes.
 */
package com.zs.bbg.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GroupActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.vo.Group;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {

	private GroupActivity activity;
	private ArrayList<Group> data;
	private AsyncImageLoader imageLoader;
	private LayoutInflater layoutInflater;
	/**
	 * Reused on every getView call; it holds the holder of whichever row is being bound at that
	 * moment.
	 */
	private ViewHolder viewHolder;
	private NetTools netTool;
	private GlobalApplication app;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Index of the row whose join or leave request was sent last; the result listener reads it
	 * when the reply arrives.
	 */
	private int currentEnterOrExitPosition;
	/**
	 * Serves as the parent searched by findViewWithTag when an image finishes loading.
	 */
	private MyListView myListView;
	/**
	 * The request codes are passed to postToUrl and switched on in the listener to tell a join
	 * reply from a leave reply.
	 */
	private final static int REQUEST_FOR_ADD_GROUP = 1;

	private final static int REQUEST_FOR_DELETE_GROUP = 2;
	private ProgressDialog progressDialog;
    /**
     * Decides whether the join or leave button is visible on every row.
     */
    private boolean isMe;
	public GroupAdapter(GroupActivity activity, ArrayList<Group> goodsinfos,
			MyListView myListView,GlobalApplication app,boolean isMe) {
		super();
		this.activity = activity;
		this.data = goodsinfos;
		this.app = app;
		this.myListView = myListView;
        this.isMe = isMe;
		layoutInflater = LayoutInflater.from(activity);
		imageLoader = new AsyncImageLoader(activity);
		netTool = new NetTools(activity);
		// Attaching the listener here means any request posted later already has a handler for its
		// reply.
		iniNetRequestEvent();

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
		// Inflates only when there is no recycled view, and keeps the holder in the tag so later
		// binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.activity_group_new_item, null);

			viewHolder = new ViewHolder();

			viewHolder.logoView = (ImageView) convertView
					.findViewById(R.id.group_item_logo);

			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.group_item_name);

			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.group_item_description);

			viewHolder.enterAndExitView = (TextView) convertView
					.findViewById(R.id.group_item_enter_and_exit);
			viewHolder.newTopicView = (TextView) convertView
					.findViewById(R.id.group_item_new_topic);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is replaced on each bind so that the captured position matches the row this
		// recycled view now shows.
		viewHolder.enterAndExitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (data.get(position).isIn()) {
					// leaving a group needs confirmation first
					String message = "您确定要退出该圈子吗?";
					Dialog aliceDialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.app_name)
							.setMessage(message)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Login is checked again when the confirm button is
											// pressed, and a logged-out user is sent to the login
											// screen instead.
											if (app.getUser_2() != null) {
												if (!data.get(position).isIn()) {
													enterGroup(position);

												} else {

													exitGroup(position);
												}
											} else {
												Intent intent = new Intent(
														activity,
														LoginActivity.class);
												activity.startActivity(intent);

											}

										}
									}).setNegativeButton("取消", null).create();
					aliceDialog.setCancelable(false);
					aliceDialog.show();
				} else {
					if (!data.get(position).isIn()) {
						enterGroup(position);

					} else {

						exitGroup(position);
					}
				}
			}
		});

		// Set on every bind because a recycled view still carries the previous row's text and
		// background.
		if (data.get(position).isIn()) {
			viewHolder.enterAndExitView.setText("退出");
			viewHolder.enterAndExitView.setTextColor(Color.WHITE);
			viewHolder.enterAndExitView
					.setBackgroundResource(R.drawable.group_exit);
		} else {
			viewHolder.enterAndExitView.setText("加入");
			viewHolder.enterAndExitView
					.setBackgroundResource(R.drawable.group_enter);
			viewHolder.enterAndExitView.setTextColor(Color.WHITE);
		}
		if (data != null && data.get(position) != null) {
			asynLoadImage(imageLoader, myListView, viewHolder.logoView, data
					.get(position).getLogo(), R.drawable.default_picture);
			viewHolder.nameView.setText(data.get(position).getName());
			viewHolder.descriptionView.setText(data.get(position)
					.getDescription());

			// The badge shows only for a non-null count other than "0" on a joined group; a count
			// of "5" on a joined group shows 5, while "0" hides it. INVISIBLE keeps its space in
			// the layout.
			if (data.get(position).getNewTopicCount() != null
					&& !"0".equals(data.get(position).getNewTopicCount())&&data.get(position)
							.isIn()) {
				viewHolder.newTopicView.setText(data.get(position)
						.getNewTopicCount());
				viewHolder.newTopicView.setTextColor(Color.WHITE);
				viewHolder.newTopicView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newTopicView.setVisibility(View.INVISIBLE);
			}

		}
        if(isMe){
        	viewHolder.enterAndExitView.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.enterAndExitView.setVisibility(View.INVISIBLE);
        }
		return convertView;
	}

	/**
	 * A logged-out user is sent to the login screen and nothing is posted. Otherwise the position
	 * is stored, the loading dialog is shown, and the query string appends the method, vid, token,
	 * user name and group id to the interface address, then posts with an empty parameter list.
	 */
	private void enterGroup(int position) {
		if (app.getUser_2() != null) {
			currentEnterOrExitPosition = position;

			showLoading();
			String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
					+ "&method=" + "User.group.add" + "&vid=" + app.getVID()
					+ "&Access_Token=" + app.getUser_2().getAccessToken()
					+ "&UserName=" + app.getUser_2().getUserName()
					+ "&GroupId=" + data.get(position).getId();
			netTool.postToUrl(REQUEST_FOR_ADD_GROUP, url,
					new ArrayList<>());

		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * Has no login check of its own, so getUser_2 must be non-null here or building the url fails.
	 */
	private void exitGroup(int position) {
		currentEnterOrExitPosition = position;
		showLoading();
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=" + "User.group.delete" + "&vid=" + app.getVID()
				+ "&Access_Token=" + app.getUser_2().getAccessToken()
				+ "&UserName=" + app.getUser_2().getUserName() + "&GroupId="
				+ data.get(position).getId();
		netTool.postToUrl(REQUEST_FOR_DELETE_GROUP, url,
				new ArrayList<>());
	}

	/**
	 * The image view is tagged with its url, and the loader either returns a cached drawable at
	 * once or returns null and calls back later. The callback finds the view by tag in the list,
	 * so a recycled row now tagged with another url is not overwritten. Without a cached image,
	 * the placeholder is shown when drawId is positive.
	 */
	private void asynLoadImage(AsyncImageLoader imageLoader,
			final View parentView, ImageView imageView, String imageUrl,
			int drawId) {
		Drawable cacheImage = null;

		// the tag lets the callback find the view still showing this url
		imageView.setTag(imageUrl);
		cacheImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}
				});

		if (cacheImage == null) {
			if (drawId > 0)
				imageView.setImageResource(drawId);
		} else {
			imageView.setImageDrawable(cacheImage);
		}
	}

	private class ViewHolder {
		private ImageView logoView;
		private TextView nameView;
		private TextView descriptionView;
		private TextView enterAndExitView;
		private TextView newTopicView;
	}

	private void iniNetRequestEvent() {
		// Every callback closes the loading dialog first, so it never stays open after a reply,
		// error or timeout.
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeLoading();
				switch (requestcode) {
				case REQUEST_FOR_ADD_GROUP:
					// Uses the stored index rather than a captured one, so it updates the row
					// whose request was sent last.
					data.get(currentEnterOrExitPosition).setIn(true);
					notifyDataSetChanged();
					String message = "成功加入圈子";
					Dialog aliceDialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.app_name)
							.setMessage(message)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											closeLoading();
										}
									}).create();
					aliceDialog.setCancelable(false);
					aliceDialog.show();

					break;
				case REQUEST_FOR_DELETE_GROUP:
					// A successful leave clears the flag and redraws the list, so the button
					// switches back to join.
					data.get(currentEnterOrExitPosition).setIn(false);
					activity.showToast("退出圈子成功");
					notifyDataSetChanged();
					break;

				default:
					break;
				}

			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
                closeLoading();
				switch (requestcode) {
				case REQUEST_FOR_ADD_GROUP:
					// The row is marked joined only for 3208, where the server reports the user is
					// already in the group; any other error leaves it as it was.
					if (errStr.contains("3208")) {
						data.get(currentEnterOrExitPosition).setIn(true);
						notifyDataSetChanged();
						String message = "您已在圈子中，请不要重复加入";
						Dialog aliceDialog = new AlertDialog.Builder(activity)
								.setTitle(R.string.app_name)
								.setMessage(message)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												closeLoading();
											}
										}).create();
						aliceDialog.setCancelable(false);
						aliceDialog.show();

					}

					break;
				case REQUEST_FOR_DELETE_GROUP:
					// For a leave, code 3208 is reported as the user not being in the group; other
					// leave errors only close the dialog.
					if (errStr.contains("3208")) {

						activity.showToast("退出失败，您不在该圈子中");

					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				closeLoading();
                switch (requestcode) {

				default:
					break;
				}
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}
	/**
	 * An indeterminate dialog that cannot be cancelled; each call replaces the stored reference.
	 */
	private void showLoading(){
		progressDialog = ProgressDialog.show(activity, "Loading...", "正在加载",
				true, false);
	}
	private void closeLoading(){
		// The null check covers the case where no request has been sent yet.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
