/*
 * Shows a list of menu labels as rows, each with an icon and the label text, and opens a screen
 * when a row is tapped, chosen by matching the label string. getView inflates a new row or reuses
 * an old one and stores its holder in the shared viewHolder field. loadData then reads that field
 * to pick the icon, so it must run only after the field is set for the current row. A tap first
 * requires a logged-in user from app.getUser_2() and otherwise opens the activity's login. Most
 * entries open CommonWebViewActivity with a URL built from the configured server address plus a
 * configured path.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GroupActivity;
import com.zs.bbg.activitys.MeActivity;
import com.zs.bbg.activitys.SingleStoresActivity;
import com.zs.bbg.activitys.address.AddressActivity;
import com.zs.bbg.activitys.chat.AddFriendsActivity;
import com.zs.bbg.activitys.chat.MyFriendsActivity;
import com.zs.bbg.activitys.order.MyOrdersActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.global.GlobalApplication;

import java.util.ArrayList;

/**
 * The label strings in data drive both the icon and the tap target, and each is compared with
 * equals, so a label must match exactly to get an icon or a destination.
 */
public class MeAdapter extends BaseAdapter {
	private MeActivity activity;
	private GlobalApplication app;
	/**
	 * One label per row, shown in list order; getCount is its size.
	 */
	private ArrayList<String> data;
	/**
	 * Holder of the row being bound right now; each getView call overwrites it, and loadData reads
	 * it.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater layoutInflater;

	public MeAdapter(MeActivity activity, ArrayList<String> data) {
		this.activity = activity;
		// The application object is read from the activity once, so every click handler shares it.
		this.app = activity.app;
		this.data = data;
		this.layoutInflater = LayoutInflater.from(activity);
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
		// A new row is inflated with no parent, and its holder is attached as the view's tag, so a
		// reused view skips the findViewById lookup.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.personal_new_zone_app_item, null);
			viewHolder = new ViewHolder();
			viewHolder.appIconView = (ImageView) convertView.findViewById(R.id.app_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This depends on viewHolder having just been set above, because loadData reads the field,
		// not this view.
		loadData(position);
		((TextView) convertView.findViewById(R.id.app_name)).setText(data.get(position));
		// A new listener is set on every bind, so the captured position always matches the row the
		// view now shows, even after reuse.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login check runs before any branch, and the branches below that read
				// getUser_2() depend on it being non-null.
				if (app.getUser_2() == null) {
					activity.openLogin();
					return;
				}
				// Branches are tried in order and the first equal label wins; a label with no
				// branch does nothing after login.
				if (data.get(position).equals("个人资料")) {
					Intent intent = new Intent();
					intent.setClass(activity, CommonWebViewActivity.class);
					// With vid V, user U and token T this gives
					// "?vid=V&username=U&access_token=T", which is appended to the server address
					// and the portrait path.
					String urlParams = "?vid=" + app.getVID() + "&username=" + app.getUser_2().getUserName() + "&access_token=" + app.getUser_2().getAccessToken();
					intent.putExtra("title", "我的帐户");
					intent.putExtra("traceName", "App:MyProfile");
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getUpdatePortrait() + urlParams);
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的订单")) {
					Intent intent = new Intent(activity, MyOrdersActivity.class);
					activity.startActivity(intent);
				} else if (data.get(position).equals("收货地址")) {
					Intent intent = new Intent(activity, AddressActivity.class);
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的会员卡")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getVipCard());
					intent.putExtra("title", "会员卡");
					activity.startActivity(intent);
				} else if (data.get(position).equals("积分兑礼")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getGiftExchange());
					intent.putExtra("title", "积分兑礼");
					activity.startActivity(intent);
				} else if (data.get(position).equals("旅游基金")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getFundHistory());
					intent.putExtra("title", "我的基金");
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的好友")) {
					Intent intent = new Intent(activity, MyFriendsActivity.class);
					// The friends screen receives the type as an int extra with the value 1.
					int friendsType = 1;
					intent.putExtra("friendsType", friendsType);
					// "username=" is appended straight after the configured friends path, with no
					// '?' or '&' added here, giving server + path + "username=U".
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getFriends() + "username=" + app.getUser_2().getUserName());
					intent.putExtra("title", "我的好友");
					activity.startActivity(intent);
				} else if (data.get(position).equals("邀请好友")) {
					Intent intent = new Intent(activity, AddFriendsActivity.class);
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的门店")) {
					Intent intent = new Intent(activity, SingleStoresActivity.class);
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的圈子")) {
					Intent intent = new Intent();
					intent.setClass(activity, GroupActivity.class);
					// The circle screen gets the user's name, an "Owner" ordering and a flag
					// saying it was opened from this zone.
					intent.putExtra("user_name", app.getUser_2().getUserName());
					intent.putExtra("orderBy", "Owner");
					intent.putExtra("isFromZone", true);
					activity.startActivity(intent);
				} else if (data.get(position).equals("我的观点")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					// The literal "Zoom" is appended directly to the opinion path, followed by
					// "&username=U".
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getMyOpinion() + "Zoom" + "&username=" + app.getUser_2().getUserName());
					intent.putExtra("title", "观点");
					activity.startActivity(intent);
				} else if (data.get(position).equals("签到")) {
					String restfulServerIP = app.getAppConfig().getRestfulServerIP();
					Intent signinIntent = new Intent(activity, CommonWebViewActivity.class);
					signinIntent.putExtra("url", restfulServerIP + app.getAppConfig().getTips_signin());
					signinIntent.putExtra("title", "今日签到");
					signinIntent.putExtra("traceName", "App:CheckIn");
					activity.startActivity(signinIntent);
				} else if (data.get(position).equals("日历")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					// As with friends, "username=" follows the calendar path with no separator
					// added here.
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getCalendar() + "username=" + app.getUser_2().getUserName());
					intent.putExtra("title", "日历");
					activity.startActivity(intent);
				} else if (data.get(position).equals("天气")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getTips_weather());
					intent.putExtra("title", "天气");
					activity.startActivity(intent);
				} else if (data.get(position).equals("节气")) {
					Intent intent = new Intent(activity, CommonWebViewActivity.class);
					intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getTips_24days());
					intent.putExtra("title", "节气");
					activity.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Sets the holder's icon from the label. It covers the same labels as the click handler plus
	 * "浏览历史", which gets an icon here. A label not matched leaves the icon view unchanged.
	 */
	private void loadData(int position) {
		if (data.get(position).equals("个人资料")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_profile);
		} else if (data.get(position).equals("我的订单")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_order);
		} else if (data.get(position).equals("收货地址")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_address);
		} else if (data.get(position).equals("我的会员卡")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_vip);
		} else if (data.get(position).equals("积分兑礼")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_gift);
		} else if (data.get(position).equals("旅游基金")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_fund);
		} else if (data.get(position).equals("我的好友")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_friend);
		} else if (data.get(position).equals("邀请好友")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_add_friend);
		} else if (data.get(position).equals("我的门店")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_store);
		} else if (data.get(position).equals("我的圈子")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_my_circle);
		} else if (data.get(position).equals("我的观点")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_opinion);
		} else if (data.get(position).equals("签到")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_sign);
		} else if (data.get(position).equals("日历")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_calendar);
		} else if (data.get(position).equals("天气")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_weather);
		} else if (data.get(position).equals("节气")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_jieqi);
		} else if (data.get(position).equals("浏览历史")) {
			viewHolder.appIconView.setImageResource(R.drawable.eb_me_history);
		}
	}

	/**
	 * Holds only the icon view, because the name view is looked up on each bind.
	 */
	private class ViewHolder {
		private ImageView appIconView;
	}
}
