/*
 * Binds a shopping cart to an ExpandableListView. Each group is a set of items with its own
 * checkbox and edit toggle. Each child row is either an item or a summary row flagged by isBottom.
 * Views are inflated once and cached in holders through setTag, and every bind re-reads the shared
 * group list and re-attaches click listeners that capture the group and child positions. Clicks
 * never change the model here; they call into ShoppingCartActivity, which owns the list, while the
 * summary row adds up the checked items using BigDecimal-backed arithmetic.
 */
package com.zs.bbg.adapters;

import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.EBBrandListDetailActivity;
import com.zs.bbg.activitys.shoppingcart.ShoppingCartActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ShoppingCartChildVo;
import com.zs.bbg.vo.ShoppingCartGroupVo;

import java.math.BigDecimal;
import java.util.List;

public class ShoppingCartAdapter extends BaseExpandableListAdapter {

	/**
	 * Serves as the Context for inflating views and loading images, and receives every user action
	 * from the rows.
	 */
	private ShoppingCartActivity shoppingCartActivity;
	/**
	 * Kept by reference, not copied, so changes the activity makes show up on the next bind once
	 * the list is redrawn.
	 */
	private List<ShoppingCartGroupVo> group;
	/**
	 * Both holder fields are reassigned on each getGroupView or getChildView call to the holder of
	 * the view being bound, and keep no state between calls.
	 */
	private GroupViewHolder groupViewHolder;
	private ChildViewHolder childViewHolder;
	private AsyncImageLoader imageLoader;

	public ShoppingCartAdapter(ShoppingCartActivity shoppingCartActivity,
			List<ShoppingCartGroupVo> group) {
		super();
		this.shoppingCartActivity = shoppingCartActivity;
		this.group = group;
		// One loader per adapter, passed to the activity's asynLoadImage for every item icon.
		imageLoader = new AsyncImageLoader(shoppingCartActivity);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count includes the summary row, since it sits in the same child list as the items.
		return group.get(groupPosition).getChildList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Finding the views is costly, so it is done only when a new view is inflated; recycled
		// views get their holder back from the tag.
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(shoppingCartActivity).inflate(
					R.layout.shopping_care_item_child, null);
			childViewHolder.iv_shopping_item_child_icon = (ImageView) convertView
					.findViewById(R.id.iv_shopping_item_child_icon);
			childViewHolder.ry_shopping_cart_item_child_top = (RelativeLayout) convertView
					.findViewById(R.id.ry_shopping_cart_item_child_top);
			childViewHolder.ly_shopping_cart_item_child_bottom = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_cart_item_child_bottom);
			childViewHolder.ly_shopping_item_readonly = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_item_readonly);
			childViewHolder.ly_shopping_item_editor = (LinearLayout) convertView
					.findViewById(R.id.ly_shopping_item_editor);
			childViewHolder.cb_shopping_item_child = (CheckBox) convertView
					.findViewById(R.id.cb_shopping_item_child);
			childViewHolder.tv_shopping_cart_item_child_name = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_name);
			childViewHolder.tv_shopping_cart_item_child_color_measurements = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_color_measurements);
			childViewHolder.tv_shopping_cart_item_child_enable = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_enable);
			childViewHolder.tv_shopping_cart_item_child_price = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_price);
			childViewHolder.tv_shopping_cart_item_child_costprice = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_costprice);
			childViewHolder.tv_shopping_cart_item_child_size = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_size);
			childViewHolder.bt_shopping_cart_item_child_size_e = (TextView) convertView
					.findViewById(R.id.bt_shopping_cart_item_child_size_e);
			childViewHolder.bt_shopping_cart_item_child_delete = (ImageView) convertView
					.findViewById(R.id.bt_shopping_cart_item_child_delete);

			childViewHolder.bt_shopping_cart_item_child_select = (TextView) convertView
					.findViewById(R.id.bt_shopping_cart_item_child_select);
			childViewHolder.tv_shopping_cart_item_child_total = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_total);
			childViewHolder.tv_shopping_cart_item_child_money = (TextView) convertView
					.findViewById(R.id.tv_shopping_cart_item_child_money);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}

		// The summary row uses the same child layout with the top part hidden and the bottom part
		// shown; the else branch reverses this because views are recycled between the two kinds.
		if (group.get(groupPosition).getChildList().get(childPosition)
				.isBottom()) {
			// 分组底部汇总行：统计已选商品的数量和金额
			childViewHolder.ry_shopping_cart_item_child_top.setVisibility(View.GONE);
			childViewHolder.ly_shopping_cart_item_child_bottom.setVisibility(View.VISIBLE);
			int total = 0;
			double money = 0;
			// The loop stops at size-1, so it relies on the summary row being the last child and
			// leaves it out. Only checked items count, e.g. checked items with count 2 at price
			// 10.5 and count 1 at price 3 give total 3 and money 24.0.
			for (int i = 0; i < group.get(groupPosition).getChildList().size() -1; i++) {
				if (group.get(groupPosition).getChildList().get(i).isCheckBox()) {
					// Count and price are parsed to double and combined through mul and doubleSum,
					// so decimal prices do not pick up binary rounding error in the running total.
					money = doubleSum(
							money,
							mul(Double.valueOf(group.get(groupPosition).getChildList().get(i)
									.getCount()), Double.valueOf(group
									.get(groupPosition).getChildList().get(i)
									.getPrice())));
					// The count is parsed again as an integer, so a count string with a decimal
					// part throws NumberFormatException here.
					total +=Integer.valueOf(group.get(groupPosition).getChildList().get(i).getCount()).intValue();
				}
			}
			childViewHolder.tv_shopping_cart_item_child_total.setText(
					"×" + String.valueOf(total));
			// String.valueOf prints the double unformatted, so 24 shows as 24.0 and there is no
			// fixed number of decimals.
			childViewHolder.tv_shopping_cart_item_child_money.setText(
					"￥" + String.valueOf(money));
			// Clears the detail listener this recycled view may still hold from being an item row,
			// so tapping the summary does nothing.
			convertView
					.setOnClickListener(null);
		} else {
			childViewHolder.ry_shopping_cart_item_child_top.setVisibility(View.VISIBLE);
			childViewHolder.ly_shopping_cart_item_child_bottom.setVisibility(View.GONE);
			// The group's edit flag switches every item in the group between the read-only and the
			// editor sub-layout.
			if (group.get(groupPosition).isEditor()) {
				childViewHolder.ly_shopping_item_readonly
						.setVisibility(View.GONE);
				childViewHolder.ly_shopping_item_editor
						.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.ly_shopping_item_readonly
						.setVisibility(View.VISIBLE);
				childViewHolder.ly_shopping_item_editor
						.setVisibility(View.GONE);
			}

			// The quantity sits in the editor sub-layout; tapping it hands this item's positions
			// to getStock in the activity.
			childViewHolder.bt_shopping_cart_item_child_size_e
					.setText(group.get(groupPosition).getChildList()
							.get(childPosition).getCount());
			childViewHolder.bt_shopping_cart_item_child_size_e
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shoppingCartActivity.getStock(groupPosition, childPosition);
						}
					});

			// Icon loading is delegated to the activity, given the top layout, the icon view and
			// default_picture as a placeholder.
			shoppingCartActivity.asynLoadImage(
					imageLoader,
					childViewHolder.ry_shopping_cart_item_child_top,
					childViewHolder.iv_shopping_item_child_icon,
					group.get(groupPosition).getChildList().get(childPosition).getMainPic(),
					R.drawable.default_picture);
			childViewHolder.tv_shopping_cart_item_child_name.setText(group
					.get(groupPosition).getChildList().get(childPosition)
					.getProductName());
			childViewHolder.tv_shopping_cart_item_child_color_measurements
					.setText(group.get(groupPosition).getChildList()
							.get(childPosition).getStockUnitName());
			// Items flagged "N" get a disabled checkbox. Their message tells insufficient stock
			// (count above remaining, e.g. count 5 with 2 left) apart from being off sale. Both
			// values go through Integer.parseInt, which throws on non-numeric text.
			if ("N".equals(group.get(groupPosition).getChildList()
					.get(childPosition).getIsEnable())) {
				// 如果选中商品的数量大于库存的剩余数量，提示库存数量不足
				if (Integer.parseInt(group.get(groupPosition).getChildList()
						.get(childPosition).getCount()) > Integer
						.parseInt(group.get(groupPosition).getChildList()
								.get(childPosition).getRemainCount())) {
					childViewHolder.tv_shopping_cart_item_child_enable
							.setText("库存数量不足");
				} else {
					childViewHolder.tv_shopping_cart_item_child_enable
							.setText("商品已下架");
				}
				childViewHolder.cb_shopping_item_child.setEnabled(false);
			} else {
				// Available items with 3 or fewer left show a low-stock hint; otherwise the text
				// is cleared so a recycled row keeps no old message.
				if (Integer.parseInt(group.get(groupPosition).getChildList()
						.get(childPosition).getRemainCount()) <= 3) {
					childViewHolder.tv_shopping_cart_item_child_enable
							.setText("库存紧张，加紧抢货");
				} else {
					childViewHolder.tv_shopping_cart_item_child_enable
							.setText("");
				}
				childViewHolder.cb_shopping_item_child.setEnabled(true);
			}
			childViewHolder.tv_shopping_cart_item_child_price.setText(String
					.valueOf(group.get(groupPosition).getChildList()
							.get(childPosition).getPrice()));
			childViewHolder.tv_shopping_cart_item_child_costprice
					.setText(String.valueOf(group.get(groupPosition)
							.getChildList().get(childPosition).getCostPrice()));
			// The original price is struck through, and hidden with INVISIBLE rather than GONE
			// when it equals the current price, so the row keeps its space.
			childViewHolder.tv_shopping_cart_item_child_costprice.getPaint()
					.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			if (group.get(groupPosition).getChildList().get(childPosition)
					.getPrice()
					.equals(group.get(groupPosition).getChildList()
							.get(childPosition).getCostPrice())) {
				childViewHolder.tv_shopping_cart_item_child_costprice
						.setVisibility(View.INVISIBLE);
			} else {
				childViewHolder.tv_shopping_cart_item_child_costprice
						.setVisibility(View.VISIBLE);
			}
			childViewHolder.tv_shopping_cart_item_child_size.setText("×"
					+ group.get(groupPosition).getChildList().get(childPosition)
							.getCount());
			if (group.get(groupPosition).getChildList().get(childPosition)
					.isCheckBox()) {
				childViewHolder.cb_shopping_item_child.setChecked(true);
			} else {
				childViewHolder.cb_shopping_item_child.setChecked(false);
			}
			// The listener reads the model rather than the CheckBox and asks the activity for the
			// opposite state; updating the model is left to the activity.
			childViewHolder.cb_shopping_item_child
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (group.get(groupPosition).getChildList()
									.get(childPosition).isCheckBox()) {
								shoppingCartActivity.changeChildCheckBox(
										groupPosition, childPosition, false);
							} else {
								shoppingCartActivity.changeChildCheckBox(
										groupPosition, childPosition, true);
							}
						}
					});
			// Deletion is passed to the activity by position, so the captured indices must still
			// match the list at click time.
			childViewHolder.bt_shopping_cart_item_child_delete
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							shoppingCartActivity.deleteData(groupPosition,childPosition );
						}
					});
			// The select button shows only when a stock unit name is present; both null and empty
			// hide it.
			if (group.get(groupPosition).getChildList().get(childPosition).getStockUnitName() != null
					&& !"".equals(group.get(groupPosition).getChildList()
							.get(childPosition).getStockUnitName())) {
				childViewHolder.bt_shopping_cart_item_child_select.setVisibility(View.VISIBLE);
				childViewHolder.bt_shopping_cart_item_child_select.setText(group
						.get(groupPosition).getChildList().get(childPosition)
						.getStockUnitName());
				childViewHolder.bt_shopping_cart_item_child_select
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								shoppingCartActivity.getEBBrandListDetail(v,groupPosition, childPosition);
							}
						});
			} else {
				childViewHolder.bt_shopping_cart_item_child_select.setVisibility(View.GONE);
			}
			// Tapping an item row opens the product detail screen with the product id and name as
			// extras, read from the list at click time using the captured positions.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(shoppingCartActivity,EBBrandListDetailActivity.class);
					intent.putExtra("productId", group.get(groupPosition)
							.getChildList().get(childPosition).getProductId());
					intent.putExtra("productName", group.get(groupPosition)
							.getChildList().get(childPosition)
							.getProductName());
					shoppingCartActivity
							.startActivity(intent);
				}
			});
		}

		return convertView;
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
	 public View getGroupView(final int groupPosition, boolean isExpanded,
			 View convertView, ViewGroup parent) {
		 if (convertView == null) {
			 groupViewHolder = new GroupViewHolder();
			 convertView = LayoutInflater.from(shoppingCartActivity).inflate(
					 R.layout.shopping_care_item_group, null);
			 groupViewHolder.tv_shopping_cart_item_grouo_type = (TextView) convertView
					 .findViewById(R.id.tv_shopping_cart_item_grouo_type);
			 groupViewHolder.bt_shopping_cart_item_grouo_editor = (Button) convertView
					 .findViewById(R.id.bt_shopping_cart_item_grouo_editor);
			 groupViewHolder.cb_shopping_cart_item_grouo = (CheckBox) convertView
					 .findViewById(R.id.cb_shopping_cart_item_grouo);
			 convertView.setTag(groupViewHolder);
		 } else {
			 groupViewHolder = (GroupViewHolder) convertView.getTag();
		 }
		 groupViewHolder.tv_shopping_cart_item_grouo_type.setText(group.get(
				 groupPosition).getName());
		 // The group checkbox mirrors the model flag on every bind, undoing any state left over
		 // from a recycled view.
		 if (group.get(groupPosition).isCheckBox()) {
			 groupViewHolder.cb_shopping_cart_item_grouo.setChecked(true);
		 } else {
			 groupViewHolder.cb_shopping_cart_item_grouo.setChecked(false);
		 }
		 // In edit mode the button gets the edit_false background, and outside it the edit_true
		 // background.
		 if (group.get(groupPosition).isEditor()) {
			 groupViewHolder.bt_shopping_cart_item_grouo_editor.setBackgroundResource(R.drawable.eb_shoppingcart_edit_false);
		 } else {
			 groupViewHolder.bt_shopping_cart_item_grouo_editor.setBackgroundResource(R.drawable.eb_shoppingcart_edit_true);
		 }
		 // Same read-and-invert pattern as the item checkbox: the model's current flag decides the
		 // value sent to changeGroupCheckBox.
		 groupViewHolder.cb_shopping_cart_item_grouo
		 .setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if (group.get(groupPosition).isCheckBox()) {
					 shoppingCartActivity.changeGroupCheckBox(
							 groupPosition, false);
				 } else {
					 shoppingCartActivity.changeGroupCheckBox(
							 groupPosition, true);
				 }
			 }
		 });
		 groupViewHolder.bt_shopping_cart_item_grouo_editor
		 .setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {

				 // Only the group index is passed; what happens to the edit flag is up to the
				 // activity's setEditor.
				 shoppingCartActivity.setEditor(groupPosition);
			 }
		 });

		 return convertView;
	 }

	 public TextView getGenericView(String value) {
		 // Layout parameters for the ExpandableListView
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				 ViewGroup.LayoutParams.FILL_PARENT, 40);
		 TextView text = new TextView(shoppingCartActivity);
		 text.setLayoutParams(lp);
		 // Center the text vertically
		 text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		 // Set the text starting position
		 text.setPadding(36, 0, 0, 0);
		 text.setText(value);
		 return text;
	 }

	 @Override
	 public boolean hasStableIds() {
		 return false;
	 }

	 @Override
	 public boolean isChildSelectable(int groupPosition, int childPosition) {
		 return true;
	 }

	 /** 提供精确的加法运算。 */
	 public double doubleSum(double v1, double v2) {
		 // Going through Double.toString uses the decimal text of each value, so 0.1 + 0.2 returns
		 // 0.3 instead of 0.30000000000000004 before converting back to double.
		 BigDecimal b1 = new BigDecimal(Double.toString(v1));
		 BigDecimal b2 = new BigDecimal(Double.toString(v2));
		 return b1.add(b2).doubleValue();
	 }

	 /** 提供精确的乘法运算。 */
	 public double mul(double v1, double v2) {
		 // Same approach for products, e.g. mul(2, 10.5) is 21.0 and mul(3, 0.1) is 0.3 rather
		 // than 0.30000000000000004.
		 BigDecimal b1 = new BigDecimal(Double.toString(v1));
		 BigDecimal b2 = new BigDecimal(Double.toString(v2));
		 return b1.multiply(b2).doubleValue();
	 }

	 /**
	  * Holds the views of both the item part and the summary part, because one child layout serves
	  * both row kinds.
	  */
	 public class ChildViewHolder {
		 ImageView iv_shopping_item_child_icon;
		 CheckBox cb_shopping_item_child;
		 LinearLayout ly_shopping_item_readonly;
		 LinearLayout ly_shopping_item_editor;
		 TextView tv_shopping_cart_item_child_name;
		 TextView tv_shopping_cart_item_child_color_measurements;
		 TextView tv_shopping_cart_item_child_enable;
		 TextView tv_shopping_cart_item_child_price;
		 TextView tv_shopping_cart_item_child_costprice;
		 TextView tv_shopping_cart_item_child_size;
		 TextView tv_shopping_cart_item_child_total;
		 TextView tv_shopping_cart_item_child_money;
		 TextView bt_shopping_cart_item_child_size_e;
		 TextView bt_shopping_cart_item_child_select;
		 RelativeLayout ry_shopping_cart_item_child_top;
		 LinearLayout ly_shopping_cart_item_child_bottom;
		 ImageView bt_shopping_cart_item_child_delete;
	 }

	 /**
	  * Caches the group row's name label, edit button and checkbox, which getGroupView fills on
	  * every bind.
	  */
	 public class GroupViewHolder {
		 TextView tv_shopping_cart_item_grouo_type;
		 Button bt_shopping_cart_item_grouo_editor;
		 CheckBox cb_shopping_cart_item_grouo;
	 }

}
