/*
 * Shows the pending friend requests fetched from the server and lets the user accept one, ignore
 * one, or clear them all. getData sends a GET, and its XML reply fills newFriendsList through the
 * shared onRequestResult callback. Accept, ignore and clear each go through
 * postFriendsRequestUpdate, which posts under a second request code. Before posting, the click
 * handlers set listViewItem, isAll and isAdd (and friendsVo for an accept), and onSuccess reads
 * those fields to decide whether to store the friend locally and which rows to drop. These fields
 * hold one operation at a time, so a reply is read with the values set last.
 */
package com.zs.bbg.activitys.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalNewZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.FriendRequestUpdateVo;
import com.zs.bbg.vo.MyFriendsVo;
import com.zs.bbg.vo.NewFriendsVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class NewFriendsActivity extends BaseActivity {
	/**
	 * The two request codes let the single onSuccess callback tell the request-list fetch apart
	 * from an accept or delete update.
	 */
	private static final int REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO = 1;//获取新朋友信息
	private NetTools netTool; // 请求url并解析
	private NetTools.OnRequestResult onRequestResult;
	private List<NewFriendsVo> newFriendsList;
	private NewFriendsAdapter newFriendsAdapter;
	private MyListView listview_newfriends;
	private ProgressDialog progressDialog;
	private static final int REQUEST_FOR_CMD_GET_FRIENDS_REQUEST_UPDATE = 2;
	/**
	 * Local friend record built from the row being accepted; onSuccess reads it only when isAdd is
	 * true.
	 */
	private MyFriendsVo friendsVo;
	/**
	 * Row index that onSuccess removes from newFriendsList after a successful single-row update;
	 * it is ignored when isAll is true.
	 */
	private int listViewItem = 0;
	private TextView right_view;
	/**
	 * True when the last update cleared every request, so onSuccess empties the whole list instead
	 * of removing one row.
	 */
	private boolean isAll = false;
	/**
	 * True only for an accept, which tells onSuccess to save friendsVo to the local chat database.
	 */
	private boolean isAdd = false;
	private AsyncImageLoader imageLoader;
	private ImageView iv_newfriends_null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriends);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.center_view)).setText("验证好友");
		newFriendsList = new ArrayList<NewFriendsVo>();
		netTool = new NetTools(this);
		// Registers the result listener on netTool before initData fires the first request, so
		// that request's reply is handled.
		iniNetRequestEvent();
		imageLoader = new AsyncImageLoader(mContext);
		newFriendsAdapter = new NewFriendsAdapter();
		listview_newfriends = (MyListView) findViewById(R.id.listview_newfriends);
		// The adapter reads the newFriendsList field on every call, so reassigning the field and
		// calling notifyDataSetChanged is enough to show new data.
		listview_newfriends.setAdapter(newFriendsAdapter);
		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setOnClickListener(this);
		findViewById(R.id.left_view).setOnClickListener(this);
		iv_newfriends_null = (ImageView) findViewById(R.id.iv_newfriends_null);
		// The empty-state image doubles as a retry button: tapping it calls getData again.
		iv_newfriends_null.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		getData();
	}

	private void getData() {
		// All parameters, including the access token and user name of the logged-in user, travel
		// in the query string of the configured interface address.
		final String getNewFriendsDataUrl = new StringBuilder(String.valueOf(app
				.getAppConfig().getInterFaceAddress()))
				.append("&format=xml")
				.append("&method=User.friends.request.get")
				.append("&vid=")
				.append(app.getVID())
				.append("&AccessToken=")
				.append(app.getUser_2().getAccessToken())
				.append("&UserName=")
				.append(app.getUser_2().getUserName()).toString();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO,
				getNewFriendsDataUrl, 1, this);
		// The dialog is cancelable, and every callback branch dismisses it if it is still showing.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, true);

	}

	/**
	 * 初始化网络请求监听
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("网络连接超时,请稍候重试.");
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_NEWFRIENDS_INFO:
					ReturnArrayVo returnArrayVo = parser.parseNewFriendsList(respondStr);
					// Only a non-empty reply replaces the list; a null reply leaves the current
					// rows and the header button unchanged.
					if(returnArrayVo != null && returnArrayVo.getCount() > 0){
						newFriendsList = (List<NewFriendsVo>) returnArrayVo.getData();
						newFriendsAdapter.notifyDataSetChanged();
					}
					// An empty reply hides the clear button and shows the empty image, which acts
					// as a retry.
					if(returnArrayVo != null && returnArrayVo.getCount() == 0){
						right_view.setVisibility(View.INVISIBLE);
						iv_newfriends_null.setVisibility(View.VISIBLE);
					}
					
					break;
				case REQUEST_FOR_CMD_GET_FRIENDS_REQUEST_UPDATE:
					FriendRequestUpdateVo requestUpdateVo = parser
					.parseFriendsRequestUpdate(respondStr);
					// Any result other than OK changes nothing: no toast is shown and the rows
					// stay.
					if (requestUpdateVo != null&&"OK".equals(requestUpdateVo.getResult())) {
						if(isAdd){
							// The database write runs off the UI thread with the friend taken from
							// friendsVo here, so a later allow that sets the field again does not
							// change which friend this write saves.
							final MyFriendsVo addedVo = friendsVo;
							new Thread(new Runnable() {
								@Override
								public void run() {
									List<MyFriendsVo> list = new ArrayList<MyFriendsVo>();
									// A count above zero means a row for this owner and friend
									// already exists, so that row is updated with delete flag "1"
									// instead of inserting a second copy.
									int size = app.chatDataBase.getIsFriendData(app.getUser_2().getUserName(), addedVo.getUserName());
									if(size > 0){
										addedVo.setDelFlag("1");
										app.chatDataBase.updateFrienData(addedVo);
									}else{
										list.add(addedVo);
										app.chatDataBase.insertFriendData(list, app.getUser_2().getUserName(), 1);
									}
								}
							}).start();
						}
						// For example, with three rows and listViewItem 1, an accept or ignore
						// removes the middle row and leaves two, while a clear empties all three.
						if (isAll) {
							newFriendsList.clear();
						} else {
							newFriendsList.remove(listViewItem);
						}

						newFriendsAdapter.notifyDataSetChanged();
						// Only the clear button is hidden once the list is empty; unlike the fetch
						// branch, this path does not show the empty image.
						if(newFriendsList.size()==0){
							right_view.setVisibility(View.INVISIBLE);
						}
						showToast("操作成功");
					} 
					break;

				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// The error text from NetTools is shown as is, before the dialog is dismissed.
				showToast(errStr);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			String allFriendShipID = "";
			// Joins every friendship ID with commas, so IDs 11, 12 and 13 give "11,12,13"; an
			// empty list yields an empty string.
			for (int i = 0; i < newFriendsList.size(); i++) {
				if (i == 0) {
					allFriendShipID = newFriendsList.get(i).getFriendShipID();
				} else {
					allFriendShipID = allFriendShipID + ","
							+ newFriendsList.get(i).getFriendShipID();
				}
			}
			// A final copy is needed because the dialog's anonymous listener captures it.
			final String emptyFriendShipID = allFriendShipID;
			Log.e("allId", allFriendShipID);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("是否要清空?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flags are set before posting, so on success onSuccess clears the
							// whole list and saves no friend.
							isAll = true;
							isAdd = false;
							postFriendsRequestUpdate(emptyFriendShipID, "Delete");
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.iv_newfriends_null:
			getData();
			break;
		default:
			break;
		}
	}

	/**
	 * Binds newFriendsList rows; each row can open the requester's profile, accept the request, or
	 * on long press ignore it.
	 */
	public class NewFriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return newFriendsList.size();
		}

		@Override
		public Object getItem(int position) {
			return newFriendsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item ID; there is no stable ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			NewFriendsViewHolder holder = null;
			// Inflates the row layout only once and caches its child views in the view's tag for
			// later reuse.
			if (convertView == null) {
				holder = new NewFriendsViewHolder();
				convertView = LayoutInflater.from(NewFriendsActivity.this)
						.inflate(R.layout.newfriends_listview_item, null);
				holder.iv_newfriends_head = (ImageView) convertView
						.findViewById(R.id.iv_newfriends_head);
				holder.tv_newfriends_name = (TextView) convertView
						.findViewById(R.id.tv_newfriends_name);
				holder.tv_newfriends_validation = (TextView) convertView
						.findViewById(R.id.tv_newfriends_validation);
				holder.bt_newfriends_through = (Button) convertView
						.findViewById(R.id.bt_newfriends_through);
				convertView.setTag(holder);
			} else {
				holder = (NewFriendsViewHolder) convertView.getTag();
			}
			// Loads the avatar asynchronously into the list, with the default head image as the
			// placeholder.
			asynLoadImage(imageLoader, listview_newfriends, holder.iv_newfriends_head, newFriendsList.get(position).getAvatar(), R.drawable.friend_default_head);
			holder.tv_newfriends_name.setText(newFriendsList.get(position)
					.getNickName());
			holder.tv_newfriends_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.tv_newfriends_name.getPaint().setFakeBoldText(true);
			holder.tv_newfriends_validation.setText(newFriendsList.get(position)
					.getRequestContent());

			// Listeners are set again on every bind, so a recycled row always acts on its current
			// position.
			holder.iv_newfriends_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewFriendsActivity.this,
							PersonalNewZoneActivity.class);
					intent.putExtra("user_name", newFriendsList.get(position)
							.getUserName());
					startActivity(intent);
				}
			});

			holder.bt_newfriends_through
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Copies the request's profile fields into a new friend record owned
							// by the logged-in user; the last update time and the remark start
							// empty.
							friendsVo = new MyFriendsVo();
							friendsVo.setAge(newFriendsList.get(position)
									.getAge());
							friendsVo.setAvatar(newFriendsList.get(position)
									.getAvatar());
							friendsVo.setBirth(newFriendsList.get(position)
									.getBirth());
							friendsVo.setConstellation(newFriendsList.get(
									position).getConstellation());
							friendsVo.setLastUpdateTime("");
							friendsVo.setNikeName(newFriendsList
									.get(position).getNickName());
							friendsVo.setOwner(app.getUser_2()
									.getUserName());
							friendsVo.setRemark("");
							friendsVo.setSex(newFriendsList
									.get(position).getSex());
							friendsVo.setUserName(newFriendsList
									.get(position).getUserName());
							// These flags tell onSuccess to remove only this row and to save
							// friendsVo locally.
							listViewItem = position;
							isAll = false;
							isAdd = true;
							postFriendsRequestUpdate(newFriendsList
									.get(position).getFriendShipID(), "Allow");						}
					});
			// A long press asks for confirmation and then posts a Delete for this row only,
			// without saving any friend.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							NewFriendsActivity.this);
					builder.setMessage("是否要忽略?");
					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									listViewItem = position;
									isAll = false;
									isAdd = false;
									postFriendsRequestUpdate(newFriendsList
											.get(position).getFriendShipID(), "Delete");
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					// Returning false reports the long click as not consumed.
					return false;
				}
			});
			return convertView;
		}
	}

	protected static class NewFriendsViewHolder {
		ImageView iv_newfriends_head;
		TextView tv_newfriends_name;
		TextView tv_newfriends_validation;
		Button bt_newfriends_through;
	}

	/**
	 * Parameters travel in the query string, and the POST body list is empty. friendShipID is one
	 * ID, or a comma-joined list when clearing; callers pass "Allow" or "Delete" as op.
	 */
	private void postFriendsRequestUpdate(String friendShipID, String op) {
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, true);
		String url = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()))
				.append("&format=xml")
				.append("&method=User.friends.request.Update")
				.append("&OS=android")
				.append("&vid=")
				.append(app.getVID())
				.append("&Access_Token=")
				.append(app.getUser_2().getAccessToken())
				.append("&UserName=")
				.append(app.getUser_2().getUserName())
				.append("&FriendShipIDs=").append(friendShipID)
				.append("&op=").append(op).toString();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_GET_FRIENDS_REQUEST_UPDATE, url,
				params);

	}

	private void setEmpty() {
	}

}
