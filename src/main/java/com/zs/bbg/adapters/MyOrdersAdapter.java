/*
 * Binds a list of MyOrderVo orders to rows of the order-list layout for MyOrdersActivity. getView
 * inflates a row or reuses a recycled one, keeps its child views in a ViewHolder stored as the
 * row's tag, and fills them from the order at that position. The order's status string picks the
 * badge drawable, the label and which action buttons show. Those buttons keep the order id in
 * their tag and hand it back to the activity through deleteOrderData or setWaitForReceive, or by
 * starting PayWayActivity. Pictures load through the activity's asynLoadImage using one
 * AsyncImageLoader owned by the adapter.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.order.MyOrdersActivity;
import com.zs.bbg.activitys.order.PayWayActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.MyOrderVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;

public class MyOrdersAdapter extends BaseAdapter {
	/**
	 * Shared across getView calls, this holds the holder of whichever row is being bound at the
	 * moment, so it is only meaningful inside a single getView call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Kept by reference rather than copied, so getCount and getView see the caller's changes once
	 * the list is told to refresh.
	 */
	private ArrayList<MyOrderVo> data;
	private LayoutInflater layoutInflater;
	private MyOrdersActivity activity;
	private AsyncImageLoader imageLoader;
	private MyListView parentView;

	public MyOrdersAdapter(MyOrdersActivity _activity, MyListView _parentView,
			ArrayList<MyOrderVo> _data) {
		data = _data;
		activity = _activity;
		parentView = _parentView;
		layoutInflater = LayoutInflater.from(_activity);
		// One loader serves every row of this adapter.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so a new row is inflated and each
		// child is looked up once; a recycled row brings its holder back through getTag instead.
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.activity_my_order_item, null);
			viewHolder.statusView = (TextView) convertView
					.findViewById(R.id.status);
			viewHolder.brandNameView = (TextView) convertView
					.findViewById(R.id.brand_name);
			viewHolder.productNameView = (TextView) convertView
					.findViewById(R.id.product_name);
			viewHolder.descView = (TextView) convertView
					.findViewById(R.id.options);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.price);
			viewHolder.oldPriceView = (TextView) convertView
					.findViewById(R.id.old_price);
			viewHolder.singleCountView = (TextView) convertView
					.findViewById(R.id.single_count);
			viewHolder.totalCountView = (TextView) convertView
					.findViewById(R.id.count);
			viewHolder.totalCostView = (TextView) convertView
					.findViewById(R.id.total_price);

			viewHolder.logoView = (ImageView) convertView
					.findViewById(R.id.picture);
			viewHolder.leftBtnView = (TextView) convertView
					.findViewById(R.id.left_button);
			viewHolder.rightBtnView = (TextView) convertView
					.findViewById(R.id.right_button);
			viewHolder.useScoreView = (TextView) convertView
					.findViewById(R.id.use_score);
			viewHolder.needInvoiceView = (TextView) convertView
					.findViewById(R.id.need_in_voice);

			// The tag ties the holder to the row so the else branch below can recover it without
			// calling findViewById again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		activity.asynLoadImage(imageLoader, parent, viewHolder.logoView, data
				.get(position).getMainPic(), R.drawable.default_picture);
		// Putting the constant first in each equals call means a null status matches no branch
		// instead of throwing.
		String status = data.get(position).getStatus();
		if ("WaitForPay".equals(status)) {
			viewHolder.statusView
					.setBackgroundResource(R.drawable.my_order_status_red);
			viewHolder.statusView.setText("待付款");
			viewHolder.leftBtnView.setVisibility(View.VISIBLE);
			viewHolder.leftBtnView.setText("付款");
			// The id travels in the tag and is read at click time, so the listener acts on
			// whichever order the row shows when it is clicked.
			viewHolder.leftBtnView.setTag(data.get(position).getId());
			viewHolder.leftBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click only goes on to payment while the button's text still equals the
					// pay label set just above.
					if (((TextView) v).getText().toString()
							.equalsIgnoreCase("付款")) {
						// The cast needs getId to return a String; otherwise the click throws
						// ClassCastException.
						String OrderId = (String) v.getTag();
						Intent intent = new Intent();
						intent.putExtra("orderId", OrderId);
						// PayWayActivity receives the order id under the key "orderId".
						intent.setClass(activity, PayWayActivity.class);
						activity.startActivity(intent);
					}
				}
			});
			viewHolder.rightBtnView.setVisibility(View.VISIBLE);
			viewHolder.rightBtnView.setText("放弃购买");
			viewHolder.rightBtnView.setTag(data.get(position).getId());
			viewHolder.rightBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String OrderId = (String) v.getTag();
					// In the WaitForPay state the right button hands the id to the activity's
					// deleteOrderData.
					activity.deleteOrderData(OrderId);
				}
			});
		} else if ("Close".equals(status)) {
			viewHolder.statusView
					.setBackgroundResource(R.drawable.my_order_status_gray);
			viewHolder.statusView.setText("交易关闭");
			// Closed and finished orders hide both buttons. The rows are recycled, so visibility
			// is set on every bind rather than left from a previous order.
			viewHolder.leftBtnView.setVisibility(View.GONE);
			viewHolder.rightBtnView.setVisibility(View.GONE);
		} else if ("WaitForShipping".equals(status)) {
			viewHolder.statusView
					.setBackgroundResource(R.drawable.my_order_status_red);
			viewHolder.statusView.setText("待发货");
			viewHolder.leftBtnView.setVisibility(View.GONE);
			viewHolder.rightBtnView.setVisibility(View.GONE);
		} else if ("WaitForReceive".equals(status)) {
			viewHolder.statusView
					.setBackgroundResource(R.drawable.my_order_status_red);
			viewHolder.statusView.setText("待收货");
			viewHolder.leftBtnView.setVisibility(View.GONE);
			// Only the right button shows here, relabelled, and its click passes the id to
			// setWaitForReceive.
			viewHolder.rightBtnView.setVisibility(View.VISIBLE);
			viewHolder.rightBtnView.setTag(data.get(position).getId());
			viewHolder.rightBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String OrderId = (String) v.getTag();
					activity.setWaitForReceive(OrderId);
				}
			});
			viewHolder.rightBtnView.setText("确认收货");
		} else if ("Finish".equals(status)) {
			viewHolder.statusView
					.setBackgroundResource(R.drawable.my_order_status_red);
			viewHolder.statusView.setText("交易成功");
			viewHolder.leftBtnView.setVisibility(View.GONE);
			viewHolder.rightBtnView.setVisibility(View.GONE);
		}

		viewHolder.brandNameView.setText(data.get(position).getBrand());
		viewHolder.productNameView.setText(data.get(position).getProductName());
		viewHolder.descView.setText(data.get(position).getDesc());
		viewHolder.priceView.setText("￥" + data.get(position).getHighPrice());
		viewHolder.oldPriceView.setText(data.get(position).getLowPrice());
		// The strike-through flag is applied on every bind, so recycled rows keep it.
		viewHolder.oldPriceView.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.singleCountView.setText("× "
				+ data.get(position).getSingleCount());

		// Html.fromHtml turns the font tag into colored text; for a total count of 3 the colored
		// part reads 共3件 in #f16122.
		String numInfo = "数量：<font color='#f16122'>" + "共"
				+ data.get(position).getTotalCount() + "件</font>";
		viewHolder.totalCountView.setText(Html.fromHtml(numInfo));
		String priveInfo = "合计：<font color='#f16122'>￥"
				+ data.get(position).getTotlaPrice() + "</font>";
		viewHolder.totalCostView.setText(Html.fromHtml(priveInfo));

		// 积分抵现
		if ("Y".equalsIgnoreCase(data.get(position).getUsePoints())) {
			// The points discount line shows only when getUsePoints is "Y" in any letter case; a
			// cost of 5 renders as -￥5 in the highlight color.
			viewHolder.useScoreView.setText(Html
					.fromHtml("抵现：<font color='#f16122'>-￥"
							+ data.get(position).getUsePointsCost() + "</font>"));
			viewHolder.useScoreView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.useScoreView.setVisibility(View.GONE);
		}

		// Only "N" in any case hides the invoice marker; any other value, including null, shows
		// it.
		if ("N".equalsIgnoreCase(data.get(position).getIsNeedInvoice())) {
			viewHolder.needInvoiceView.setVisibility(View.GONE);
		} else {
			viewHolder.needInvoiceView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so that binding a recycled row skips the lookups.
	 */
	private class ViewHolder {
		private TextView statusView;
		private TextView brandNameView;
		private TextView productNameView;
		private TextView descView;
		private TextView oldPriceView;
		private TextView priceView;
		private TextView singleCountView;
		private TextView totalCountView;
		private TextView totalCostView;
		private TextView useScoreView;

		private ImageView logoView;
		private TextView leftBtnView;
		private TextView rightBtnView;
		private TextView needInvoiceView;
	}

}
