/*
 * Backs the personal-zone list of PersonalZoneActivity. Position 0 is a profile header and each
 * later position shows one ActivityVo, so the count is the data size plus one and items are read
 * at position minus one. Two view types make the list recycle header rows only into position 0 and
 * item rows only into the others, which lets getView choose the holder class from the position
 * alone. The header reads the activity's userInfo and screenWidth and calls back changeTab and
 * openCard. The activity is reached through a WeakReference.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ActivityVo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 个人中心的适配器
 */
public class PersonalActivitiesAdapter extends BaseAdapter {

	private List<ActivityVo> data;
	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Held weakly, so the adapter does not by itself keep the activity alive; every use goes
	 * through get().
	 */
	private final WeakReference<PersonalZoneActivity> parentActivity;
	private final AsyncImageLoader imageLoader;

	public PersonalActivitiesAdapter(Context mContext, List<ActivityVo> data, PersonalZoneActivity parentActivity) {
		super();

		this.parentActivity = new WeakReference<PersonalZoneActivity>(parentActivity);
		this.mContext = mContext;
		this.data = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new AsyncImageLoader(this.mContext);
	}

	@Override
	public int getCount() {
		// The extra slot is the header; 3 activities give 4 rows.
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return null;
		} else {
			// position 0 is the header, so list items start one slot later
			return data.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the header and type 1 an activity row, which matches getItemViewType.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView1 holder1 = null;
		HolderView2 holder2 = null;

		// New views are inflated from the layout that matches the position, and the new holder is
		// stored in the tag.
		if (convertView == null) {
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.ly_personal_head, null);
				holder1 = new HolderView1();

				holder1.situaction_btnView = convertView.findViewById(R.id.btn_situation);
				holder1.activities_btnView = convertView.findViewById(R.id.btn_activities);
				holder1.integral_btnView = convertView.findViewById(R.id.btn_integral);
				holder1.accountName_tvView = (TextView) convertView.findViewById(R.id.tv_account_name);
				holder1.goldCount_tvView = (TextView) convertView.findViewById(R.id.tv_gold_count);
				holder1.avatar_imgView = (ImageView) convertView.findViewById(R.id.img_avatar);
				holder1.integral_lyView = convertView.findViewById(R.id.ly_integral);
				convertView.setTag(holder1);
			} else {
				convertView = mInflater.inflate(R.layout.ly_myactivity_item, null);

				holder2 = new HolderView2();
				holder2.title = (TextView) convertView.findViewById(R.id.tv_activity_title);
				holder2.activityPoster_imgView = (ImageView) convertView.findViewById(R.id.img_activity_poster);

				convertView.setTag(holder2);
			}
		} else {
			// A recycled view always has the same type as the position because of getItemViewType,
			// so the tag can be cast to that type's holder.
			if (position == 0)
				holder1 = (HolderView1) convertView.getTag();
			else
				holder2 = (HolderView2) convertView.getTag();
		}
		if (position == 0) {
			// 设置标签
			holder1.situaction_btnView.setBackgroundResource(R.drawable.zone_btn_n);
			holder1.activities_btnView.setBackgroundResource(R.drawable.zone_btn);
			holder1.integral_btnView.setBackgroundResource(R.drawable.zone_btn_n);

			// The integral button switches to tab 2 and the situation button to tab 0; the
			// activities button gets no listener here.
			holder1.integral_btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((PersonalZoneActivity) parentActivity.get()).changeTab(2);
				};
			});

			holder1.situaction_btnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((PersonalZoneActivity) parentActivity.get()).changeTab(0);
				}
			});

			holder1.accountName_tvView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PersonalZoneActivity) parentActivity.get()).openCard();

				}
			});

			// Header text and avatar are filled only once userInfo is set; until then the header
			// shows the layout's defaults.
			if (parentActivity.get().userInfo != null) {
				// The points layout shows only when the relation is "self" in any letter case.
				if (parentActivity.get().userInfo.getRelaction().equalsIgnoreCase("self")) {
					holder1.integral_lyView.setVisibility(View.VISIBLE);
				} else {
					holder1.integral_lyView.setVisibility(View.GONE);
				}

				holder1.goldCount_tvView.setText(parentActivity.get().userInfo.getPoints());
				holder1.accountName_tvView.setText(parentActivity.get().userInfo.getNickName());
				((Button) holder1.situaction_btnView).setText("动态(" + parentActivity.get().userInfo.getTrendsCount() + ")");
				((Button) holder1.activities_btnView).setText("活动(" + parentActivity.get().userInfo.getActivitiesCount()
						+ ")");

				// The avatar size is the screen width divided by 3.2 and truncated; a width of 720
				// gives 225.
				int w = (int) (((PersonalZoneActivity) parentActivity.get()).screenWidth / 3.2f);
				parentActivity.get().asynLoadImage(imageLoader, convertView, holder1.avatar_imgView,
						parentActivity.get().userInfo.getMiddleAvatar(), R.drawable.default_avatar, w);
			}

		} else {

			// The start marker shows only on the first activity row. Visibility is set both ways
			// because rows are recycled.
			if (position == 1)
				convertView.findViewById(R.id.img_item_start).setVisibility(View.VISIBLE);
			else
				convertView.findViewById(R.id.img_item_start).setVisibility(View.INVISIBLE);

			// Activity rows are offset by one for the header, so position 1 reads data index 0.
			holder2.title.setText(data.get(position - 1).getTitle());
			holder2.activityPoster_imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			parentActivity.get().asynLoadImage(imageLoader, convertView, holder2.activityPoster_imgView,
					data.get(position - 1).getCoverUrl(), R.drawable.default_picture);
		}

		return convertView;
	}

	/**
	 * Holder for the header row at position 0.
	 */
	class HolderView1 {
		View situaction_btnView;
		View activities_btnView;
		View integral_btnView;
		TextView accountName_tvView;
		TextView goldCount_tvView;
		ImageView avatar_imgView;
		View integral_lyView;// 积分布局
	}

	/**
	 * Holder for each activity row.
	 */
	class HolderView2 {
		ImageView activityPoster_imgView;
		TextView title;

	}

}
