/*
 * Draws the checkout list from group, one ShoppingChargeGroupVo per store order. The group row
 * shows the store name. Each child row uses one shared layout, showing either a product line or,
 * for the child whose isBottom is true, the order's address, invoice, points and totals. The
 * adapter only reads the data; every click calls back into the activity with the group position,
 * and the child position where needed. The points dialog reports its number through
 * activity.setPointsCount. Points-to-cash amounts are worked out here only for display.
 */
package com.zs.bbg.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.shoppingcart.ShoppingChargeActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingChargeChildVo;
import com.zs.bbg.vo.ShoppingChargeGroupVo;

import java.util.List;

/**
 * 结算列表：每组是一个门店的订单，子项是商品；每组最后一个子项（isBottom）是该订单的收货地址、
 * 发票、积分和合计。修改都交给ShoppingChargeActivity处理。
 */
public class ShoppingChargeAdapter extends BaseExpandableListAdapter {

	private ShoppingChargeActivity activity;
	private List<ShoppingChargeGroupVo> group;
	private ReturnArrayVo returnArrayVo;
	/**
	 * groupViewHolder and childViewHolder are scratch fields, meaningful only during the getView
	 * call that set them; each row's own holder lives in its view tag.
	 */
	private GroupViewHolder groupViewHolder;
	private ChildViewHolder childViewHolder;
	/**
	 * One loader is shared by all product rows.
	 */
	private AsyncImageLoader imageLoader;

	public ShoppingChargeAdapter(ShoppingChargeActivity activity,
			List<ShoppingChargeGroupVo> group, ReturnArrayVo returnArrayVo) {
		this.activity = activity;
		this.group = group;
		this.returnArrayVo = returnArrayVo;
		imageLoader = new AsyncImageLoader(activity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The result includes the summary child, so a child must be checked with isBottom before
		// it is treated as a product.
		return group.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// 包含最后的汇总行
		return group.get(groupPosition).getChildList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// On first use of a row view, it is inflated and every lookup is cached in a
		// ChildViewHolder kept in the tag, so recycled views skip findViewById.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.shopping_charge_item_child, null);
			childViewHolder.ry_shopping_charge_item_child_top = (RelativeLayout) convertView
					.findViewById(R.id.ry_shopping_charge_item_child_top);
			childViewHolder.iv_shopping_charge_item_child_icon = (ImageView) convertView
					.findViewById(R.id.iv_shopping_charge_item_child_icon);
			childViewHolder.tv_shopping_charge_item_child_name = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_child_name);
			childViewHolder.tv_shopping_charge_item_child_unit = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_child_unit);
			childViewHolder.tv_shopping_charge_item_child_price = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_child_price);
			childViewHolder.tv_shopping_charge_item_child_count = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_child_count);
			childViewHolder.tv_shopping_charge_item_child_cost = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_child_cost);
			childViewHolder.ly_shopping_charge_item_child_bottom = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_charge_item_child_bottom);
			childViewHolder.ly_shopping_charge_address = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_charge_address);
			childViewHolder.tv_shopping_charge_address_name = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_address_name);
			childViewHolder.tv_shopping_charge_address_detail = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_address_detail);
			childViewHolder.cb_shopping_charge_invoice = (CheckBox) convertView
					.findViewById(R.id.cb_shopping_charge_invoice);
			childViewHolder.tv_shopping_charge_invoice = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_invoice);
			childViewHolder.ly_shopping_charge_points = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_charge_points);
			childViewHolder.cb_shopping_charge_points = (CheckBox) convertView
					.findViewById(R.id.cb_shopping_charge_points);
			childViewHolder.tv_shopping_charge_points_count = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_points_count);
			childViewHolder.tv_shopping_charge_shipping = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_shipping);
			childViewHolder.tv_shopping_charge_total = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_total);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// groupVo is final so that the points listener below can read its count when clicked.
		final ShoppingChargeGroupVo groupVo = group.get(groupPosition);
		ShoppingChargeChildVo childVo = groupVo.getChildList().get(childPosition);
		// One layout serves both kinds of row, so each branch sets the visibility of both
		// sections; a recycled view may come from the other kind.
		if (childVo.isBottom()) {
			childViewHolder.ry_shopping_charge_item_child_top.setVisibility(View.GONE);
			childViewHolder.ly_shopping_charge_item_child_bottom.setVisibility(View.VISIBLE);

			// 收货地址，点击选择其他地址
			childViewHolder.tv_shopping_charge_address_name.setText(groupVo.getAddressVos().getName()
					+ "  " + groupVo.getAddressVos().getContact());
			// Zone and street are joined with no separator.
			childViewHolder.tv_shopping_charge_address_detail.setText(groupVo.getAddressVos().getZone()
					+ groupVo.getAddressVos().getStreet());
			// Listeners are set again on every bind, so the captured groupPosition and
			// childPosition match the row now shown, not the one the view showed before.
			childViewHolder.ly_shopping_charge_address.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.getAddress(groupPosition, childPosition);
				}
			});

			// 发票：勾选是否需要，需要时点击填写抬头和内容
			boolean isNeedInvoice = "Y".equals(groupVo.getIsNeedInvoice());
			// Only the exact string "Y" counts as needing an invoice; null or "y" does not, unlike
			// PointsIsEnabled below, which ignores case.
			childViewHolder.cb_shopping_charge_invoice.setChecked(isNeedInvoice);
			// This is a click listener rather than a checked-change listener, so the setChecked
			// call above during binding does not call back into the activity.
			childViewHolder.cb_shopping_charge_invoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.setIsNeedInvoice(groupPosition);
				}
			});
			if (isNeedInvoice) {
				childViewHolder.tv_shopping_charge_invoice.setVisibility(View.VISIBLE);
				// With no invoice type yet, a prompt is shown instead of the title and content.
				if (groupVo.getInvoiceType() == null) {
					childViewHolder.tv_shopping_charge_invoice.setText("请选择发票信息");
				} else {
					childViewHolder.tv_shopping_charge_invoice.setText("发票抬头："
							+ groupVo.getInvoiceTitle() + "\n发票内容：" + groupVo.getInvoiceContent());
				}
				childViewHolder.tv_shopping_charge_invoice.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.getInvoice(groupPosition, childPosition);
					}
				});
			} else {
				// When no invoice is wanted, the text is gone and so takes no clicks.
				childViewHolder.tv_shopping_charge_invoice.setVisibility(View.GONE);
			}

			// 积分抵现：PointsExchangeRate为抵扣1元所需的积分数
			double pointsCost = 0;
			// pointsCost stays 0 unless points are enabled and this order uses them, which also
			// keeps the paid-amount line below hidden.
			if ("Y".equalsIgnoreCase(returnArrayVo.getPointsIsEnabled())) {
				childViewHolder.ly_shopping_charge_points.setVisibility(View.VISIBLE);
				childViewHolder.cb_shopping_charge_points.setText("使用积分（可用"
						+ returnArrayVo.getPoints() + "积分）");
				// The checked state comes from the order's isUsePoints and is rebound on every
				// call.
				childViewHolder.cb_shopping_charge_points.setChecked(groupVo.isUsePoints());
				childViewHolder.cb_shopping_charge_points.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setisUsePoints(groupPosition);
					}
				});
				if (groupVo.isUsePoints()) {
					// For example, a points count of "500" and a rate of "100" give 500 / 100 =
					// 5.0, shown as "抵扣￥5.0". A string that is not a number makes parseDouble
					// throw NumberFormatException.
					pointsCost = Double.parseDouble(groupVo.getPointsCount())
							/ Double.parseDouble(returnArrayVo.getPointsExchangeRate());
					childViewHolder.tv_shopping_charge_points_count.setVisibility(View.VISIBLE);
					childViewHolder.tv_shopping_charge_points_count.setText("使用"
							+ groupVo.getPointsCount() + "积分，抵扣￥" + pointsCost);
					childViewHolder.tv_shopping_charge_points_count.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the dialog prefilled with the order's current points count.
							showPointsDialog(groupPosition, groupVo.getPointsCount());
						}
					});
				} else {
					childViewHolder.tv_shopping_charge_points_count.setVisibility(View.GONE);
				}
			} else {
				childViewHolder.ly_shopping_charge_points.setVisibility(View.GONE);
			}

			// Shipping and totals are shown as the order's strings, with the saving appended.
			childViewHolder.tv_shopping_charge_shipping.setText("运费：￥" + groupVo.getShippingCost());
			String total = "共" + groupVo.getTotalCount() + "件商品，合计：￥" + groupVo.getTotalCost()
					+ "，优惠了￥" + groupVo.getSave();
			// A paid-amount line is added only when pointsCost is positive. It is computed by
			// activity.sub from the parsed totalCost and pointsCost, for example sub(120.0, 5.0).
			if (pointsCost > 0) {
				total += "\n实付：￥" + activity.sub(Double.parseDouble(groupVo.getTotalCost()), pointsCost);
			}
			childViewHolder.tv_shopping_charge_total.setText(total);
		} else {
			childViewHolder.ry_shopping_charge_item_child_top.setVisibility(View.VISIBLE);
			childViewHolder.ly_shopping_charge_item_child_bottom.setVisibility(View.GONE);
			// Hands getMainPic, the top row and the icon view to the activity's asynLoadImage,
			// together with default_picture.
			activity.asynLoadImage(imageLoader,
					childViewHolder.ry_shopping_charge_item_child_top,
					childViewHolder.iv_shopping_charge_item_child_icon,
					childVo.getMainPic(), R.drawable.default_picture);
			childViewHolder.tv_shopping_charge_item_child_name.setText(childVo.getProductName());
			childViewHolder.tv_shopping_charge_item_child_unit.setText(childVo.getStockUnitName());
			// Price, count and subtotal are shown as given, with only a prefix added.
			childViewHolder.tv_shopping_charge_item_child_price.setText("￥" + childVo.getPrice());
			childViewHolder.tv_shopping_charge_item_child_count.setText("×" + childVo.getCount());
			childViewHolder.tv_shopping_charge_item_child_cost.setText("小计：￥" + childVo.getCost());
		}
		return convertView;
	}

	/**
	 * 输入要使用的积分数（整数）
	 */
	private void showPointsDialog(final int groupPosition, String pointsCount) {
		final EditText editText = new EditText(activity);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText(pointsCount);
		new AlertDialog.Builder(activity)
				.setTitle("使用积分")
				.setMessage("最少使用" + returnArrayVo.getPointsPayMin() + "积分")
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String count = editText.getText().toString();
						// An empty field closes the dialog without changing anything.
						if (!"".equals(count)) {
							activity.setPointsCount(groupPosition, Double.parseDouble(count));
						}
					}
				})
				.setNegativeButton("取消", null).create().show();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Same holder pattern as the child rows, here for the store name.
			groupViewHolder = new GroupViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.shopping_charge_item_group, null);
			groupViewHolder.tv_shopping_charge_item_group_name = (TextView) convertView
					.findViewById(R.id.tv_shopping_charge_item_group_name);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// The group row text is only the store name.
		groupViewHolder.tv_shopping_charge_item_group_name.setText(group.get(groupPosition).getStoreName());
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when orders are added or removed.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public class GroupViewHolder {
		TextView tv_shopping_charge_item_group_name;
	}

	/**
	 * Holds both the product section and the summary section of the shared child layout.
	 */
	public class ChildViewHolder {
		RelativeLayout ry_shopping_charge_item_child_top;
		ImageView iv_shopping_charge_item_child_icon;
		TextView tv_shopping_charge_item_child_name;
		TextView tv_shopping_charge_item_child_unit;
		TextView tv_shopping_charge_item_child_price;
		TextView tv_shopping_charge_item_child_count;
		TextView tv_shopping_charge_item_child_cost;
		LinearLayout ly_shopping_charge_item_child_bottom;
		LinearLayout ly_shopping_charge_address;
		TextView tv_shopping_charge_address_name;
		TextView tv_shopping_charge_address_detail;
		CheckBox cb_shopping_charge_invoice;
		TextView tv_shopping_charge_invoice;
		LinearLayout ly_shopping_charge_points;
		CheckBox cb_shopping_charge_points;
		TextView tv_shopping_charge_points_count;
		TextView tv_shopping_charge_shipping;
		TextView tv_shopping_charge_total;
	}
}
