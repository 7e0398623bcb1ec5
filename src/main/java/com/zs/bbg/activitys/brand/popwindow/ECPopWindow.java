/*
 * Runs a bottom sheet where a shopper picks one option per product attribute and a quantity, then
 * hands back the matching stock entry. setPopData stores an ECPopData, fills in the name, prices
 * and image, and builds a grid of option TextViews tagged "attributeId:optionId". Each option
 * click toggles the selection, recolors every option against the stock list and recomputes the
 * stock total that caps the quantity. The confirm, add-to-cart and buy-now buttons join the
 * selected tags with ";", resolve a stock id from them, close the popup and pass "stockId:count"
 * to the OnConfirmPop listener. setPopData must run before any of those buttons is clicked, since
 * their handlers read ecData.
 */
package com.zs.bbg.activitys.brand.popwindow;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Arrays;

public class ECPopWindow {

	/**
	 * Option text colors double as state: white is selected, black selectable, gray disabled.
	 * onAttributeClick reads the color back, so these values must stay distinct and match what
	 * findEnableOp sets.
	 */
	private final int COLOR_ENABLE = 0xff000000;
	private final int COLOR_DISABLE = 0xff808080;
	private final int COLOR_WHITE = 0xffffffff;

	private LinearLayout content_ly;
	private ImageView logoView;
	private AsyncImageLoader imageLoader;
	private Context ctx;
	private OnConfirmPop onConfirmPop;
	private ECPopData ecData;
	private View popupWindowView;
	private TextView product_name_tv;
	private TextView price_tv;
	private TextView old_price_tv;
	private TextView count_tv;
	private TextView stock_tv;
	private ImageView close_iv;
	private ImageView btn_add;
	private ImageView btn_discunt;
	private LinearLayout table_ly;
	private Button btn_confirm;
	private Button btn_addShop;
	private Button btn_immediatelyBuy;

	/**
	 * Total stock of the entries matching the current selection; the plus button never raises
	 * buyCount above it.
	 */
	private int stockCount = 0;
	/**
	 * Starts at 1 and is kept at least 1 by the minus button, but is clamped to stockCount
	 * whenever the stock total changes, so it can become 0.
	 */
	private int buyCount = 1;
	private OnClickListener onAttributeClick;
	/**
	 * Sent to the listener. It is set from the first stock entry when the product has no
	 * attributes, and otherwise resolved by getStockId when a button is clicked; empty means no
	 * orderable entry.
	 */
	private String selected_stock_id = "";

	private PopupWindow popupWindow;
	private String noSelectedAttributeStr = "";
	/**
	 * Every option view built by changeInnerLayout, without duplicates; the color reset and the
	 * stock-to-option matching both walk this list.
	 */
	private ArrayList<TextView> attribute_widget_list = new ArrayList<TextView>();
	/**
	 * Holds at most one option per attribute id, because removeThisGroupOtherSelectedOp drops a
	 * same-group pick before a new one is added.
	 */
	private ArrayList<TextView> attribute_selected = new ArrayList<TextView>();
	/**
	 * Options that findEnableOp found reachable from the stock list on its last run; cleared and
	 * rebuilt on each run.
	 */
	private ArrayList<TextView> attribute_can_select = new ArrayList<TextView>();

	public ECPopWindow(Context context) {
		this.ctx = context;
		// Inflated without a parent; the PopupWindow below is its container and matches the parent
		// in both directions.
		this.popupWindowView = LayoutInflater.from(ctx).inflate(R.layout.pop_eblistdetail, null, false);
		this.imageLoader = new AsyncImageLoader(context);
		this.popupWindow = new PopupWindow(this.popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				true);
		// The constructor argument asked for focus, but this call overrides it, so the popup shows
		// without taking focus.
		this.popupWindow.setFocusable(false);
		this.popupWindow.setAnimationStyle(R.style.animation_from_bottom);
		this.popupWindow.setOutsideTouchable(true);

		this.logoView = (ImageView) this.popupWindowView.findViewById(R.id.iv_eblistdetail_pop_icon);
		this.content_ly = (LinearLayout) this.popupWindowView.findViewById(R.id.pop_attribute_ly);
		this.product_name_tv = (TextView) this.popupWindowView.findViewById(R.id.tv_pop_name);
		this.price_tv = (TextView) this.popupWindowView.findViewById(R.id.tv_pop_price);
		this.old_price_tv = (TextView) this.popupWindowView.findViewById(R.id.tv_pop_old_price);
		this.close_iv = (ImageView) this.popupWindowView.findViewById(R.id.iv_close_pop);
		this.close_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing through this icon still notifies the listener, with an empty string
				// instead of order data.
				dismiss();
				if (onConfirmPop != null) {
					onConfirmPop.autoClose("");
				}
			}
		});
		this.count_tv = (TextView) this.popupWindowView.findViewById(R.id.tv_pop_count);
		this.stock_tv = (TextView) this.popupWindowView.findViewById(R.id.tv_pop_stock);
		this.btn_add = (ImageView) this.popupWindowView.findViewById(R.id.bt_eblistdetail_pop_size_add);
		this.btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The upper bound is the stock of the current selection, so with stockCount 0 the
				// plus button does nothing.
				if (buyCount < stockCount) {
					buyCount++;
					count_tv.setText("" + buyCount);
				}
			}
		});
		this.btn_discunt = (ImageView) this.popupWindowView.findViewById(R.id.bt_eblistdetail_pop_size_minus);
		this.btn_discunt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minus button never takes the count below 1; a 0 can only come from clamping
				// to an empty stock.
				if (buyCount > 1) {
					buyCount--;
					count_tv.setText("" + buyCount);
				}
			}
		});
		this.count_tv.setText("" + buyCount);

		// Shared by every option view. Gray options ignore clicks, while black and white ones
		// toggle through changeAttirbuteStyleToGray.
		onAttributeClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView txtV = (TextView) v;
				int color = txtV.getCurrentTextColor();
				if (color == COLOR_ENABLE || color == COLOR_WHITE) {
					changeAttirbuteStyleToGray(v);
				}
			}
		};

		this.table_ly = (LinearLayout) this.popupWindowView.findViewById(R.id.bt_pop_eblistdetail_table);
		this.btn_confirm = (Button) this.popupWindowView.findViewById(R.id.bt_pop_eblistdetail_confirm);
		this.btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without attributes, the stock id was already chosen in setPopData, so only its
				// presence is checked.
				if (ecData.getProduct_attributeList().size() == 0) {
					if (selected_stock_id.length() > 0) {
						dismiss();
						if (onConfirmPop != null) {
							onConfirmPop.confirmOrder(selected_stock_id + ":" + buyCount);
						}
					} else {
						Toast.makeText(ctx, "请选择现在有库存的商品属性", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (attribute_selected.size() == 0) {
						Toast.makeText(ctx, "请选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Joins the selected tags with ";" and drops the trailing one, e.g. tags
						// "1:3" and "2:7" give "1:3;2:7", the same form the stock attribute
						// strings are split on.
						String selectedAttribute = "";
						for (int i = 0; i < attribute_selected.size(); i++) {
							selectedAttribute += attribute_selected.get(i).getTag() + ";";
						}
						if (selectedAttribute.length() > 0) {
							selectedAttribute = selectedAttribute.substring(0, selectedAttribute.length() - 1);
						}
						// Overwrites any earlier id, so a value from a previous selection is not
						// sent; the result is empty when no entry fits.
						selected_stock_id = getStockId(selectedAttribute);

						// Also refuses a zero quantity, which occurs after the selection's stock
						// was clamped to 0.
						if (selected_stock_id.length() > 0 && buyCount > 0) {
							dismiss();
							if (onConfirmPop != null) {
								onConfirmPop.confirmOrder(selected_stock_id + ":" + buyCount);
							}
						} else {
							Toast.makeText(ctx, "请选择现在有库存的商品属性", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		this.btn_addShop = (Button) this.popupWindowView.findViewById(R.id.btn_eblistdetail_addtoshoppingcart);
		this.btn_addShop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resolves the id the same way as the confirm button; when the product has no
				// attributes, the id from setPopData is used as is.
				if (ecData.getProduct_attributeList().size() != 0) {
					if (attribute_selected.size() == 0) {
						Toast.makeText(ctx, "请选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					} else {
						String selectedAttribute = "";
						for (int i = 0; i < attribute_selected.size(); i++) {
							selectedAttribute += attribute_selected.get(i).getTag() + ";";
						}
						if (selectedAttribute.length() > 0) {
							selectedAttribute = selectedAttribute.substring(0, selectedAttribute.length() - 1);
						}
						selected_stock_id = getStockId(selectedAttribute);
					}
				}
				// Only the stock id is checked before "stockId:count" goes to addShopingCart.
				if (selected_stock_id.length() > 0) {
					dismiss();
					if (onConfirmPop != null) {
						onConfirmPop.addShopingCart(selected_stock_id + ":" + buyCount);
					}
				} else {
					Toast.makeText(ctx, "请选择现在有库存的商品属性", Toast.LENGTH_SHORT).show();
				}
			}
		});

		this.btn_immediatelyBuy = (Button) this.popupWindowView.findViewById(R.id.btn_eblistdetail_buynow);
		this.btn_immediatelyBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same resolution as the add-to-cart handler, reported through immediatelyBuy
				// instead.
				if (ecData.getProduct_attributeList().size() != 0) {
					if (attribute_selected.size() == 0) {
						Toast.makeText(ctx, "请选择商品属性", Toast.LENGTH_SHORT).show();
						return;
					} else {
						String selectedAttribute = "";
						for (int i = 0; i < attribute_selected.size(); i++) {
							selectedAttribute += attribute_selected.get(i).getTag() + ";";
						}
						if (selectedAttribute.length() > 0) {
							selectedAttribute = selectedAttribute.substring(0, selectedAttribute.length() - 1);
						}
						selected_stock_id = getStockId(selectedAttribute);
					}
				}
				if (selected_stock_id.length() > 0) {
					dismiss();
					if (onConfirmPop != null) {
						onConfirmPop.immediatelyBuy(selected_stock_id + ":" + buyCount);
					}
				} else {
					Toast.makeText(ctx, "请选择现在有库存的商品属性", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void setOnConfirmPop(OnConfirmPop onConfirmPop) {
		this.onConfirmPop = onConfirmPop;
	}

	/**
	 * Anchored to the bottom of the window that holds view, with no offset; the slide animation
	 * comes from the style set in the constructor.
	 */
	public void show(View view) {
		this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// Does nothing when the popup is not showing, so the handlers can call it without
		// checking.
		if ((this.popupWindow != null) && this.popupWindow.isShowing()) {
			this.popupWindow.dismiss();
		}
	}

	public void setPopData(ECPopData data) {
		// A null argument leaves the previous data and layout untouched.
		if (data != null) {
			this.ecData = data;

			// If there are no attributes to choose from, the first stock entry's count is taken,
			// and the entry is preselected only when it has stock.
			if ((this.ecData.getProduct_attributeList().size() == 0) && (this.ecData.getProduct_stockList().size() > 0)) {
				this.selected_stock_id = this.ecData.getProduct_stockList().get(0).getStock_id();
				this.stockCount = this.ecData.getProduct_stockList().get(0).getStock_count();

				if (this.stockCount > 0) {
					this.stock_tv.setVisibility(View.VISIBLE);
					this.stock_tv.setText("库存:" + this.stockCount);
					// A quantity earlier clamped to 0 is raised back to 1 once stock exists.
					if (this.buyCount == 0) {
						this.buyCount++;
					}
				} else {
					// Clearing the id makes every button show the out-of-stock toast.
					this.selected_stock_id = "";
					this.stock_tv.setVisibility(View.INVISIBLE);
				}

				// Clamp example: buyCount 5 with stock 3 gives 3, and stock 0 gives 0.
				if (this.stockCount < this.buyCount) {
					this.buyCount = this.stockCount;
				}

				this.count_tv.setText("" + this.buyCount);
			}

			// Builds and colors the option grid; with no attributes, only the header fields are
			// filled.
			changeInnerLayout();
		}
	}

	public void setDisplayButton(int type) {
		// Type 0 shows only the single confirm button; any other value shows the row with
		// add-to-cart and buy-now instead. INVISIBLE keeps the hidden part's space in the layout.
		switch (type) {
		case 0:
			this.table_ly.setVisibility(View.INVISIBLE);
			this.btn_confirm.setVisibility(View.VISIBLE);
			break;

		default:
			this.table_ly.setVisibility(View.VISIBLE);
			this.btn_confirm.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Toggles one option. A selected option gets the black background back and leaves the
	 * selection; an unselected one gets the red background and replaces any selected option of the
	 * same attribute. Padding is re-applied after each background change, then colors and stock
	 * are recomputed from the new selection.
	 */
	private void changeAttirbuteStyleToGray(View v) {
		TextView txtV = (TextView) v;

		if (attribute_selected.contains(txtV)) {
			txtV.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.pop_bround_black));
			txtV.setPadding(0, 10, 0, 10);
			attribute_selected.remove(txtV);
		} else {
			txtV.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.pop_bround_red));
			txtV.setPadding(0, 10, 0, 10);
			removeThisGroupOtherSelectedOp(txtV);
			attribute_selected.add(txtV);
		}

		// Must run after the selection changes so the recoloring sees the new set.
		findEnableOp();

		// Update stock count
		this.stockCount = getStockCount();
		// Example: a selection whose matching entries hold 2 and 4 gives stockCount 6; with
		// nothing selected, every entry counts.
		if (this.stockCount > 0) {
			this.stock_tv.setVisibility(View.VISIBLE);
			this.stock_tv.setText("库存:" + this.stockCount);
			if (this.buyCount == 0) {
				this.buyCount++;
			}
		} else {
			this.stock_tv.setVisibility(View.INVISIBLE);
		}

		// When the stock drops to 0, buyCount becomes 0 and the confirm button refuses to proceed.
		if (this.stockCount < this.buyCount) {
			this.buyCount = this.stockCount;
		}

		this.count_tv.setText("" + this.buyCount);
	}

	/**
	 * Collects every option whose tag appears in any stock entry's ";"-separated attribute list,
	 * compared ignoring case and without duplicates; options found in no entry stay gray.
	 */
	private ArrayList<TextView> findOpFromStocks() {
		ArrayList<TextView> widgetList = new ArrayList<TextView>();

		for (int i = 0; i < ecData.getProduct_stockList().size(); i++) {
			String stockStr = ecData.getProduct_stockList().get(i).getStock_attributes();
			String[] attibutes = stockStr.split(";");
			if (attibutes != null) {
				for (int j = 0; j < attibutes.length; j++) {
					String ops = attibutes[j];
					for (int k = 0; k < attribute_widget_list.size(); k++) {
						if (ops.equalsIgnoreCase((String) (attribute_widget_list.get(k).getTag()))
								&& (!widgetList.contains(attribute_widget_list.get(k)))) {
							widgetList.add(attribute_widget_list.get(k));
						}
					}
				}
			}
		}

		return widgetList;
	}

	/**
	 * A stock entry counts when any of its attributes equals a ";"-separated part of target. All
	 * options of every such entry are then enabled.
	 */
	private ArrayList<TextView> findOpFromStocks(String target) {
		// Example: target "1:3" with entries "1:3;2:7" and "1:4;2:8" enables 1:3 and 2:7 only;
		// target "1:3;2:8" hits both entries and enables all four options.
		ArrayList<TextView> widgetList = new ArrayList<TextView>();

		for (int i = 0; i < ecData.getProduct_stockList().size(); i++) {
			String stockStr = ecData.getProduct_stockList().get(i).getStock_attributes();
			String[] attibutes = stockStr.split(";");
			// Reset for each entry, so one matching entry does not carry over to the next.
			boolean needAdd = false;
			if (attibutes != null) {
				for (int j = 0; j < attibutes.length; j++) {
					if (Arrays.asList(target.split(";")).contains(attibutes[j])) {
						needAdd = true;
					}
				}
				for (int j = 0; j < attibutes.length; j++) {
					String ops = attibutes[j];
					if (needAdd == true) {
						for (int k = 0; k < attribute_widget_list.size(); k++) {
							if (ops.equalsIgnoreCase((String) (attribute_widget_list.get(k).getTag()))
									&& (!widgetList.contains(attribute_widget_list.get(k)))) {
								widgetList.add(attribute_widget_list.get(k));
							}
						}
					}
				}
			}
		}

		return widgetList;
	}

	/**
	 * Recolors all options from the selection. Unselected options go gray first, reachable ones
	 * turn black, and selected ones end white. Selected views are never grayed, and the white pass
	 * runs last so it overrides black.
	 */
	private void findEnableOp() {
		attribute_can_select.clear();
		// reset
		for (int i = 0; i < attribute_widget_list.size(); i++) {
			if (!attribute_selected.contains(attribute_widget_list.get(i))) {
				attribute_widget_list.get(i).setTextColor(COLOR_DISABLE);
			}
		}

		// find enable op
		switch (attribute_selected.size()) {
		// With nothing selected, any option that appears in some stock entry is selectable.
		case 0:
			// first
			attribute_can_select.addAll(this.findOpFromStocks());
			break;

		default:
			// second & more
			String selectedAttribute = "";
			for (int i = 0; i < attribute_selected.size(); i++) {
				selectedAttribute += attribute_selected.get(i).getTag() + ";";
			}
			if (selectedAttribute.length() > 0) {
				selectedAttribute = selectedAttribute.substring(0, selectedAttribute.length() - 1);
			}
			attribute_can_select.addAll(findOpFromStocks(selectedAttribute));
			break;
		}

		// set text color
		for (int i = 0; i < attribute_can_select.size(); i++) {
			attribute_can_select.get(i).setTextColor(COLOR_ENABLE);
		}

		for (int i = 0; i < attribute_selected.size(); i++) {
			attribute_selected.get(i).setTextColor(COLOR_WHITE);
		}
	}

	/**
	 * Deselects every option that shares v's attribute id (the tag part before ":") and restores
	 * its black background.
	 */
	private void removeThisGroupOtherSelectedOp(TextView v) {
		String[] groupStr = ((String) (v.getTag())).split(":");
		if ((groupStr != null) && (groupStr[0] != null)) {
			// Walks backwards so that removing by index does not skip the next element.
			for (int i = this.attribute_selected.size() - 1; i >= 0; i--) {
				String[] tag = ((String) (this.attribute_selected.get(i).getTag())).split(":");
				if ((tag[0].equalsIgnoreCase(groupStr[0]))) {
					this.attribute_selected.get(i).setBackgroundDrawable(
							this.ctx.getResources().getDrawable(R.drawable.pop_bround_black));
					this.attribute_selected.get(i).setPadding(0, 10, 0, 10);
					this.attribute_selected.remove(i);
				}
			}
		}
	}

	private void addWidgetToList(TextView v) {
		// Guards against adding the same view twice, which would otherwise repeat it in the color
		// and matching loops.
		if (!this.attribute_widget_list.contains(v)) {
			this.attribute_widget_list.add(v);
		}
	}

	/**
	 * Fills the header: name, prices with a "￥" prefix, the old price struck through, and the
	 * image. Then, for each attribute, it appends a title row and rows of option views to
	 * content_ly, and finally runs findEnableOp for the initial colors. Views are appended, never
	 * replaced.
	 */
	private void changeInnerLayout() {
		int col_num = 2;
		if (this.ecData != null) {
			this.product_name_tv.setText(this.ecData.getProduct_name());
			this.price_tv.setText("￥" + this.ecData.getProduct_price());
			this.old_price_tv.setText("￥" + this.ecData.getProduct_old_price());
			this.old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			asynLoadImage(this.imageLoader, this.logoView, this.logoView, this.ecData.getProduct_pic(),
					R.drawable.ic_launcher);

			// 填充属性
			for (int i = 0; i < this.ecData.getProduct_attributeList().size(); i++) {
				// Title
				LinearLayout title_ly = (LinearLayout) LayoutInflater.from(this.ctx).inflate(
						R.layout.pop_attribute_title, null, false);
				TextView tv = (TextView) title_ly.findViewById(R.id.pop_attribute_title_tv);
				tv.setText(this.ecData.getProduct_attributeList().get(i).getAttribute_name());
				this.noSelectedAttributeStr += this.ecData.getProduct_attributeList().get(i).getAttribute_id() + ";";
				this.content_ly.addView(title_ly);

				// k is this attribute's option count. A row is created only at an index that is a
				// multiple of col_num, and that row fills up to col_num slots starting there.
				int k = ecData.getProduct_attributeList().get(i).getOpList().size();
				// longer option texts get fewer columns per row
				int maxWord = getMaxAttributeWord(this.ecData.getProduct_attributeList().get(i));
				// Example: a longest text "XXL" (3 chars) gives 4 columns, "Large" (5) gives 3,
				// and 6 or more chars give 2.
				if (maxWord <= 3) {
					col_num = 4;
				} else if (maxWord <= 5) {
					col_num = 3;
				} else {
					col_num = 2;
				}

				for (int j = 0; j < k; j++) {
					switch (col_num) {
					case 2:
						// With k = 3 and 2 columns, rows start at j = 0 and j = 2, and the second
						// row's right slot is hidden.
						if ((j % col_num) == 0) {
							LinearLayout op_ly = (LinearLayout) LayoutInflater.from(this.ctx).inflate(
									R.layout.pop_attribute_op2, null, false);
							this.content_ly.addView(op_ly);
							TextView op21 = (TextView) op_ly.findViewById(R.id.pop_op2_tv01);
							op21.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_txt());
							op21.setOnClickListener(onAttributeClick);
							// The "attributeId:optionId" tag is what the selection, the stock
							// matching and the same-group check all compare.
							op21.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
									+ ":"
									+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_id());
							addWidgetToList(op21);
							TextView op22 = (TextView) op_ly.findViewById(R.id.pop_op2_tv02);
							if ((j + 1) < k) {
								op22.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
										.getOp_txt());
								op22.setOnClickListener(onAttributeClick);
								op22.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
												.getOp_id());
								addWidgetToList(op22);
							} else {
								// INVISIBLE rather than GONE keeps the empty slot's space in the
								// row.
								op22.setVisibility(View.INVISIBLE);
							}
						}
						break;
					case 3:
						if ((j % col_num) == 0) {
							LinearLayout op_ly = (LinearLayout) LayoutInflater.from(this.ctx).inflate(
									R.layout.pop_attribute_op3, null, false);
							this.content_ly.addView(op_ly);
							TextView op31 = (TextView) op_ly.findViewById(R.id.pop_op3_tv01);
							op31.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_txt());
							op31.setOnClickListener(onAttributeClick);
							op31.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
									+ ":"
									+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_id());
							addWidgetToList(op31);
							TextView op32 = (TextView) op_ly.findViewById(R.id.pop_op3_tv02);
							if ((j + 1) < k) {
								op32.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
										.getOp_txt());
								op32.setOnClickListener(onAttributeClick);
								op32.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
												.getOp_id());
								addWidgetToList(op32);
							} else {
								op32.setVisibility(View.INVISIBLE);
							}
							TextView op33 = (TextView) op_ly.findViewById(R.id.pop_op3_tv03);
							if ((j + 2) < k) {
								op33.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 2)
										.getOp_txt());
								op33.setOnClickListener(onAttributeClick);
								op33.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 2)
												.getOp_id());
								addWidgetToList(op33);
							} else {
								op33.setVisibility(View.INVISIBLE);
							}
						}
						break;
					case 4:
						// Example: k = 5 gives a full first row at j = 0 and a second row at j = 4
						// with only its first slot used.
						if ((j % col_num) == 0) {
							LinearLayout op_ly = (LinearLayout) LayoutInflater.from(this.ctx).inflate(
									R.layout.pop_attribute_op4, null, false);
							this.content_ly.addView(op_ly);
							TextView op41 = (TextView) op_ly.findViewById(R.id.pop_op4_tv01);
							op41.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_txt());
							op41.setOnClickListener(onAttributeClick);
							op41.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
									+ ":"
									+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j).getOp_id());
							addWidgetToList(op41);
							TextView op42 = (TextView) op_ly.findViewById(R.id.pop_op4_tv02);
							if ((j + 1) < k) {
								op42.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
										.getOp_txt());
								op42.setOnClickListener(onAttributeClick);
								op42.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 1)
												.getOp_id());
								addWidgetToList(op42);
							} else {
								op42.setVisibility(View.INVISIBLE);
							}
							TextView op43 = (TextView) op_ly.findViewById(R.id.pop_op4_tv03);
							if ((j + 2) < k) {
								op43.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 2)
										.getOp_txt());
								op43.setOnClickListener(onAttributeClick);
								op43.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 2)
												.getOp_id());
								addWidgetToList(op43);
							} else {
								op43.setVisibility(View.INVISIBLE);
							}
							TextView op44 = (TextView) op_ly.findViewById(R.id.pop_op4_tv04);
							if ((j + 3) < k) {
								op44.setText(this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 3)
										.getOp_txt());
								op44.setOnClickListener(onAttributeClick);
								op44.setTag(this.ecData.getProduct_attributeList().get(i).getAttribute_id()
										+ ":"
										+ this.ecData.getProduct_attributeList().get(i).getOpList().get(j + 3)
												.getOp_id());
								addWidgetToList(op44);
							} else {
								op44.setVisibility(View.INVISIBLE);
							}
						}
						break;

					default:
						break;
					}
				}

			}
		}

		// first find op
		findEnableOp();
	}

	/**
	 * Returns true when every ";"-separated part of selectedStr equals a ";"-separated part of
	 * stockStr. An empty selectedStr splits into one empty string, which is skipped, so every
	 * stockStr matches.
	 */
	private boolean stockCoutainAttribute(String stockStr, String selectedStr) {
		String[] selects = selectedStr.split(";");
		String[] stocks = stockStr.split(";");
		boolean result = true;
		for (int i = 0; i < selects.length; i++) {
			// Example: stock "1:3;2:7" contains the selection "2:7" but not "1:3;2:8".
			if (selects[i].length() > 0 && !Arrays.asList(stocks).contains(selects[i])) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Sums the counts of all entries that contain every selected tag. A partial selection
	 * therefore totals all variants still possible, and no selection totals the whole stock list.
	 */
	private int getStockCount() {
		int count = 0;
		String selectedAttribute = "";
		for (int i = 0; i < attribute_selected.size(); i++) {
			selectedAttribute += attribute_selected.get(i).getTag() + ";";
		}
		if (selectedAttribute.length() > 0) {
			selectedAttribute = selectedAttribute.substring(0, selectedAttribute.length() - 1);
		}

		for (int i = 0; i < ecData.getProduct_stockList().size(); i++) {
			String s = ecData.getProduct_stockList().get(i).getStock_attributes();
			if (this.stockCoutainAttribute(s, selectedAttribute)) {
				count += ecData.getProduct_stockList().get(i).getStock_count();
			}
		}

		return count;
	}

	/**
	 * Matches in the opposite direction to stockCoutainAttribute: an entry qualifies when each of
	 * its own attributes is among the selected tags. The loop never stops early, so the last
	 * qualifying entry wins, and "" means none qualified. Example: "1:3;2:7" matches entry
	 * "1:3;2:7" but not "1:3;2:8".
	 */
	private String getStockId(String selectedStr) {
		String result = "";

		for (int i = 0; i < ecData.getProduct_stockList().size(); i++) {
			String[] stocks = ecData.getProduct_stockList().get(i).getStock_attributes().split(";");
			boolean b = true;

			for (int j = 0; j < stocks.length; j++) {
				if (b) {
					if (Arrays.asList(selectedStr.split(";")).contains(stocks[j])) {
						b = true;
					} else {
						b = false;
					}
				}
			}

			if (b) {
				result = ecData.getProduct_stockList().get(i).getStock_id();
			}
		}
		return result;
	}

	/**
	 * Length in chars of the attribute's longest option text, or 0 when it has no options.
	 */
	private int getMaxAttributeWord(ECPopData.ECAttribute attribute) {
		int result = 0;
		for (int j = 0; j < attribute.getOpList().size(); j++) {
			if (attribute.getOpList().get(j).getOp_txt().length() > result) {
				result = attribute.getOpList().get(j).getOp_txt().length();
			}
		}

		return result;
	}

	private void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView,
			String imageUrl, int drawId) {
		// The URL tag lets the delayed callback find the view again; if the tag has since changed
		// to another URL, findViewWithTag returns null and the late image is dropped.
		imageView.setTag(imageUrl);
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(imageUrl);
				if (imageViewByTag != null && imageDrawable != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		// The loader returns either a cached drawable right away or null. On null, the placeholder
		// shows until the callback delivers the image, and a drawId of 0 or less leaves the
		// current image.
		if (cachedImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}
	}

	/**
	 * Called after the popup has closed. The three order callbacks receive "stockId:count", e.g.
	 * "<stockId>:2" for two units, while autoClose receives an empty string.
	 */
	public interface OnConfirmPop {
		public abstract void autoClose(String orderInfo);

		public abstract void confirmOrder(String orderInfo);

		public abstract void addShopingCart(String orderInfo);

		public abstract void immediatelyBuy(String orderInfo);
	}
}
