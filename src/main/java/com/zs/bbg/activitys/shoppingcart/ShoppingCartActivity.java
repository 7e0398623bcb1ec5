/*
 * Shows the signed-in user's shopping cart as an expandable list of groups, where the user checks
 * items, changes quantities or stock options, deletes items and goes to checkout. Every server
 * call goes through one NetTools instance whose single callback switches on a request code. List,
 * update and delete results rebuild the shared group list that the adapter renders. Methods called
 * from the adapter store the target item's group and child index in fields, and later steps such
 * as the quantity dialog and editData read them, so a stock, detail or delete request must come
 * before its follow-up. Each change to a check flag recomputes the checkout button state and the
 * totals.
 */
package com.zs.bbg.activitys.shoppingcart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.popwindow.ECPopData;
import com.zs.bbg.activitys.brand.popwindow.ECPopWindow;
import com.zs.bbg.adapters.ShoppingCartAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.ECProductAttributeVo;
import com.zs.bbg.vo.ECProductOption;
import com.zs.bbg.vo.ECProductStockVo;
import com.zs.bbg.vo.ECProductVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingCartChildVo;
import com.zs.bbg.vo.ShoppingCartGroupVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Acts as the ECPopWindow.OnConfirmPop listener, so a confirmed option choice in the product popup
 * comes back through confirmOrder.
 */
public class ShoppingCartActivity extends BaseActivity implements ECPopWindow.OnConfirmPop {

	/**
	 * Request codes passed to NetTools and handed back to onSuccess, onTimeOut and onError, which
	 * is how the shared callback tells responses apart; each value must stay distinct.
	 */
	private final static int REQUEST_GET_SHOPPING_CART_LIST = 100;
	private final static int REQUEST_GET_STOCK = 200;
	private final static int REQUEST_UPDATA_SHOPPING_DATA = 300;
	private final static int GET_EC_PRODUCT_DETAIL = 400;
	private final static int DELETE_EC_SHOPPING_CART_ITEM = 500;

	/**
	 * Created on the first request that shows it and reused afterwards; the callbacks cancel it
	 * when a response, timeout or error arrives.
	 */
	private ProgressDialog progressDialog;

	private List<ShoppingCartGroupVo> shoppingCartGroupVos;
	private List<ShoppingCartChildVo> shoppingCartChildVos;
	/**
	 * Cart groups rendered by shoppingCartAdapter, which is built over this same list, so changes
	 * show after notifyDataSetChanged. After a load, each group's child list ends with one footer
	 * VO whose bottom flag is true.
	 */
	private List<ShoppingCartGroupVo> group;
	private List<String> typeList;
	private NetTools netTools;
	private ShoppingCartAdapter shoppingCartAdapter;
	/**
	 * Position of the cart item targeted by the latest stock, delete or product-detail request;
	 * changeCount and editData read these later, so they must not change between a request and its
	 * follow-up.
	 */
	private int groupPosition, childPosition;
	private NetTools.OnRequestResult onRequestResult;
	private int currentTotal = 0;
	private ExpandableListView el_shopping_cart;
	private RelativeLayout shopping_cart_bottom;
	private TextView center_view;
	private ImageView iv_shoppingcart_null, iv_shoppingcart_bg;
	private Button bt_shoping_cart_check_all, bt_shoping_cart_settling_charge;
	private TextView tv_shoping_cart_total;
	/**
	 * Product parsed from the last detail response; showPoppWindow reads it.
	 */
	private ECProductVo ecProductVo;

	/**
	 * View the product popup is anchored to, saved by getEBBrandListDetail before the detail
	 * request and used by showPoppWindow.
	 */
	private View popupAnchor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before initData because initData writes the title into center_view.
		setContentView(R.layout.activity_shopping_cart);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the screen to an empty, zero-total state and clears the list before refetching,
		// so every return to this screen reloads the cart from the server instead of appending to
		// old groups.
		iv_shoppingcart_null.setVisibility(View.GONE);
		shopping_cart_bottom.setVisibility(View.GONE);
		tv_shoping_cart_total.setText("合计：￥0");
		bt_shoping_cart_settling_charge.setText("结算(0)");
		group.clear();
		shoppingCartAdapter.notifyDataSetChanged();
		getShoppingCartData();
	}

	private void getShoppingCartData() {
		// Nothing is requested when no user is stored, so the list stays empty with the bottom bar
		// hidden.
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			// Every parameter is sent in the query string appended to the configured interface
			// address.
			String url = new StringBuilder()
					.append(app.getAppConfig().getInterFaceAddress())
					.append("&format=xml")
					.append("&method=EC.Customer.ShoppingCar.Item.Get")
					.append("&vid=").append(app.getVID()).append("&AccessToken=")
					.append(app.getUser_2().getAccessToken())
					.append("&UserName=").append(app.getUser_2().getUserName())
					.toString();
			// The response arrives in onSuccess under REQUEST_GET_SHOPPING_CART_LIST.
			netTools.getFromUrl(REQUEST_GET_SHOPPING_CART_LIST, url, 1,
					getApplicationContext());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.bt_shoping_cart_check_all:
			setCheckBoxToAll();
			break;
		case R.id.bt_shoping_cart_settling_charge:
			// Builds a comma-separated list of the item IDs of every checked child; for example,
			// checked items 11 and 14 give "11,14".
			String shoppingCarItemIds = "";
			for (int i = 0; i < group.size(); i++) {
				for (int j = 0; j < group.get(i).getChildList().size(); j++) {
					if (group.get(i).getChildList().get(j).isCheckBox()) {
						if ("".equals(shoppingCarItemIds)) {
							shoppingCarItemIds = group.get(i).getChildList()
									.get(j).getItemID();
						} else {
							shoppingCarItemIds = shoppingCarItemIds
									+ ","
									+ group.get(i).getChildList().get(j)
											.getItemID();
						}
					}
				}
			}
			// Checkout opens only when at least one ID was collected.
			if (!"".equals(shoppingCarItemIds)) {
				Intent intent = new Intent(this, ShoppingChargeActivity.class);
				intent.putExtra("shoppingCarItemIds", shoppingCarItemIds);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		el_shopping_cart = (ExpandableListView) findViewById(R.id.el_shopping_cart);
		tv_shoping_cart_total = (TextView) findViewById(R.id.tv_shoping_cart_total);
		bt_shoping_cart_settling_charge = (Button) findViewById(R.id.bt_shoping_cart_settling_charge);
		bt_shoping_cart_settling_charge.setOnClickListener(this);
		shopping_cart_bottom = (RelativeLayout) findViewById(R.id.shopping_cart_bottom);
		center_view = (TextView) findViewById(R.id.center_view);
		iv_shoppingcart_null = (ImageView) findViewById(R.id.iv_shoppingcart_null);
		iv_shoppingcart_bg = (ImageView) findViewById(R.id.iv_shoppingcart_bg);
		bt_shoping_cart_check_all = (Button) findViewById(R.id.bt_shoping_cart_check_all);
		bt_shoping_cart_check_all.setOnClickListener(this);
		// Both side title views are hidden; leaving the screen is handled by the back key in
		// dispatchKeyEvent.
		TextView right_view = (TextView) findViewById(R.id.right_view);
		right_view.setVisibility(View.GONE);
		TextView left_view = (TextView) findViewById(R.id.left_view);
		left_view.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		netTools = new NetTools();
		center_view.setText("购物车");
		typeList = new ArrayList<String>();
		shoppingCartChildVos = new ArrayList<ShoppingCartChildVo>();
		group = new ArrayList<ShoppingCartGroupVo>();
		// The adapter holds this group list, which is later cleared and refilled in place rather
		// than replaced.
		shoppingCartAdapter = new ShoppingCartAdapter(this, group);
		// Registers the single result callback before any request can be sent.
		iniNetRequestEvent();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				showToast("请求超时");

			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				switch (requestcode) {
				case REQUEST_GET_SHOPPING_CART_LIST:
					ReturnArrayVo returnArrayVo = parser
							.parseShoppingCartList(respondStr);
					// Parsed groups are appended; onResume and the update and delete branches
					// clear group first, so a reload does not duplicate them.
					group.addAll(returnArrayVo.getData());
					if (group == null || group.size() <= 0) {
						// For an empty cart, shows the placeholder image, hides the checkout bar
						// and sends a broadcast with action bbg_shoppingcart_data.
						iv_shoppingcart_null.setVisibility(View.VISIBLE);
						shopping_cart_bottom.setVisibility(View.GONE);
						Intent mIntent = new Intent("bbg_shoppingcart_data");
						sendBroadcast(mIntent);
						break;
					}
					shopping_cart_bottom.setVisibility(View.VISIBLE);
					iv_shoppingcart_null.setVisibility(View.GONE);
					// Prepares each child by clearing its footer flag and pre-checking it unless
					// its isEnable is "N". It then appends one footer VO to the group, which is
					// why later loops leave out the last child.
					for (int i = 0; i < group.size(); i++) {
						List<ShoppingCartChildVo> shoppingCartChildList = group
								.get(i).getChildList();
						for (int j = 0; j < shoppingCartChildList.size(); j++) {
							shoppingCartChildList.get(j).setBottom(false);
							if ("N".equals(group.get(i).getChildList().get(j)
									.getIsEnable())) {
								shoppingCartChildList.get(j)
										.setCheckBox(false);
							} else {
								shoppingCartChildList.get(j).setCheckBox(true);
							}
						}
						// 添加底部小项
						ShoppingCartChildVo newCartVo = new ShoppingCartChildVo();
						newCartVo.setBottom(true);// 这个属性标记这个VO不是商品
						// Vo而是底
						shoppingCartChildList.add(newCartVo);
					}
					// A group starts checked only when none of its children is marked "N"; edit
					// mode is switched off for every group.
					for (int i = 0; i < group.size(); i++) {
						boolean isEnable = true;
						for (int j = 0; j < group.get(i).getChildList().size(); j++) {
							if ("N".equals(group.get(i).getChildList().get(j)
									.getIsEnable())) {
								isEnable = false;
							}
						}
						group.get(i).setCheckBox(isEnable);
						group.get(i).setEditor(false);
					}
					// The adapter is set again after each load, and every group is expanded so all
					// items are visible.
					el_shopping_cart.setAdapter(shoppingCartAdapter);
					for (int i = 0; i < group.size(); i++) {
						el_shopping_cart.expandGroup(i);
					}
					el_shopping_cart.setCacheColorHint(0);
					setChargeButtonColor();
					getTotal();
					break;
				case REQUEST_GET_STOCK:
					// The result is taken as the maximum quantity for the item stored by getStock,
					// and it opens the quantity dialog limited to that value.
					String countValue = parser.parseResultValue(respondStr);
					int count = Integer.parseInt(countValue);
					changeCount(count);
					break;
				case REQUEST_UPDATA_SHOPPING_DATA:
					String updataValue = parser.parseResultValue(respondStr);
					// On "OK" the cart is cleared and reloaded from the server, so prices and
					// totals reflect the change; any other value leaves the list as it is.
					if ("OK".equals(updataValue)) {
						showToast("修改成功");
						iv_shoppingcart_null.setVisibility(View.GONE);
						group.clear();
						shoppingCartAdapter.notifyDataSetChanged();
						getShoppingCartData();

					}

					break;
				case DELETE_EC_SHOPPING_CART_ITEM:
					String deleteValue = parser.parseResultValue(respondStr);
					if ("OK".equals(deleteValue)) {
						showToast("删除成功");
						iv_shoppingcart_null.setVisibility(View.GONE);
						group.clear();
						shoppingCartAdapter.notifyDataSetChanged();
						getShoppingCartData();
					}
					break;
				case GET_EC_PRODUCT_DETAIL:
					// The parsed product feeds the option popup shown at popupAnchor.
					ecProductVo = null;
					ecProductVo = parser.parseECProductVo(respondStr);
					showPoppWindow();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				showToast(errStr);
			}

		};
		netTools.setOnRequestResult(onRequestResult);
	}

	/**
	 * Toggles select-all. If every child with isEnable "Y" is already checked, they all become
	 * unchecked; otherwise they all become checked. Children with any other isEnable value keep
	 * their flag, while every group flag is set to the new value.
	 */
	private void setCheckBoxToAll() {
		boolean isCHeckBoxToAll = true;
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < group.get(i).getChildList().size(); j++) {
				if ("Y".equals(group.get(i).getChildList().get(j)
						.getIsEnable())
						&& !group.get(i).getChildList().get(j).isCheckBox()) {
					isCHeckBoxToAll = false;
				}
			}
		}
		// Inverts the test result, so a fully checked cart gives false; for example, two enabled
		// items that are both checked end up both unchecked.
		if (isCHeckBoxToAll) {
			isCHeckBoxToAll = false;
		} else {
			isCHeckBoxToAll = true;
		}
		for (int i = 0; i < group.size(); i++) {
			group.get(i).setCheckBox(isCHeckBoxToAll);
		}
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < group.get(i).getChildList().size(); j++) {
				if ("Y".equals(group.get(i).getChildList().get(j)
						.getIsEnable())) {
					group.get(i).getChildList().get(j)
							.setCheckBox(isCHeckBoxToAll);
				}
			}
		}
		shoppingCartAdapter.notifyDataSetChanged();
		setChargeButtonColor();
		getTotal();

	}

	/********************* 自定义方法 **********************/
	// 修改父选框
	public void changeGroupCheckBox(int groupPosition, boolean isCheckBox) {
		// Sets every child in the group with isEnable "Y" to the group's new flag, then refreshes
		// the list, the checkout button and the totals.
		for (int i = 0; i < group.get(groupPosition).getChildList().size(); i++) {
			for (int j = 0; j < group.get(groupPosition).getChildList().size(); j++) {
				if ("Y".equals(group.get(groupPosition).getChildList().get(j)
						.getIsEnable())) {
					group.get(groupPosition).getChildList().get(j)
							.setCheckBox(isCheckBox);
				}
			}
		}
		group.get(groupPosition).setCheckBox(isCheckBox);
		shoppingCartAdapter.notifyDataSetChanged();
		setChargeButtonColor();
		getTotal();
	}

	// 输入框的修改逻辑
	public void getStock(int groupPosition, int childPosition) {
		// Stores the item position for changeCount and editData, then asks for the stock of the
		// item's product and stock IDs; the reply opens the quantity dialog.
		if (app.getUser_2() != null) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			String url = new StringBuilder()
					.append(app.getAppConfig().getInterFaceAddress())
					.append("&method=EC.Product.Stock.Get")
					.append("&format=xml").append("&vid=").append(app.getVID())
					.append("&Access_Token=")
					.append(app.getUser_2().getAccessToken())
					.append("&UserName=").append(app.getUser_2().getUserName())
					.append("&ProductId=")
					.append(group.get(groupPosition).getChildList()
							.get(childPosition).getProductId())
					.append("&StockId=")
					.append(group.get(groupPosition).getChildList()
							.get(childPosition).getStockId()).toString();
			netTools.getFromUrl(REQUEST_GET_STOCK, url, 1,
					getApplicationContext());
		}
	}

	// 输入框方法
	public void changeCount(final int maxCount) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_changcount, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		dialog.show();
		final EditText et_dialog = (EditText) view.findViewById(R.id.et_dialog);
		// The dialog starts at the item's current count, with the cursor placed at the end.
		et_dialog.setText(String.valueOf(group.get(groupPosition).getChildList()
				.get(childPosition).getCount()));
		et_dialog.setSelection(et_dialog.getText().toString().length());
		// Keeps the text within 1..maxCount: an empty field or a value below 1 becomes 1, and a
		// value above maxCount becomes maxCount, so with maxCount 5, typing 8 shows 5. Setting
		// text here fires the watcher again, but the new value is in range, so it stops there.
		et_dialog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if ("".equals(et_dialog.getText().toString())) {
					et_dialog.setText(String.valueOf(1));
					et_dialog.setSelection(et_dialog.getText().toString()
							.length());
				} else {
					int value = Integer.parseInt(s.toString());
					if (value < 1) {
						et_dialog.setText(String.valueOf(1));
						et_dialog.setSelection(et_dialog.getText().toString()
								.length());
					} else if (value > maxCount) {
						et_dialog.setText(String.valueOf(maxCount));
						et_dialog.setSelection(et_dialog.getText().toString()
								.length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Button bt_dialog_minus = (Button) view
				.findViewById(R.id.bt_dialog_minus);
		// The minus and plus buttons step by one and stop at 1 and at maxCount; an empty field
		// resets to 1.
		bt_dialog_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(et_dialog.getText().toString())) {
					et_dialog.setText(String.valueOf(1));
				} else {
					int count = Integer.valueOf(et_dialog.getText().toString());
					if (count > 1) {
						count--;
					}
					et_dialog.setText(String.valueOf(count));
				}
				et_dialog.setSelection(et_dialog.getText().toString().length());
			}
		});
		Button bt_dialog_add = (Button) view.findViewById(R.id.bt_dialog_add);
		bt_dialog_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("".equals(et_dialog.getText().toString())) {
					et_dialog.setText(String.valueOf(1));
				} else {
					int count = Integer.valueOf(et_dialog.getText().toString());
					if (count < maxCount) {
						count++;
					}
					et_dialog.setText(String.valueOf(count));
				}
				et_dialog.setSelection(et_dialog.getText().toString().length());
			}
		});
		Button bt_dialog_no = (Button) view.findViewById(R.id.bt_dialog_no);
		bt_dialog_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button bt_dialog_yes = (Button) view.findViewById(R.id.bt_dialog_yes);
		bt_dialog_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stock ID makes editData keep the item's current stock and change only
				// the count.
				editData(et_dialog.getText().toString(), "");
				dialog.dismiss();
			}
		});

	}

	// 修改子选框
	public void changeChildCheckBox(int groupPosition, int childPosition,
			boolean isCheckBox) {

		// Checking an item checks its group only when every child except the trailing footer is
		// checked; unchecking an item always clears the group flag.
		if (isCheckBox) {
			group.get(groupPosition).getChildList().get(childPosition)
					.setCheckBox(isCheckBox);
			boolean isAll = true;
			for (int i = 0; i < group.get(groupPosition).getChildList().size(); i++) {
				// The last child is the footer VO added after loading, so it is left out of the
				// all-checked test.
				if (i != (group.get(groupPosition).getChildList().size() - 1)) {
					if (!group.get(groupPosition).getChildList().get(i)
							.isCheckBox()) {
						isAll = false;
					}
				}

			}
			if (isAll) {
				group.get(groupPosition).setCheckBox(isCheckBox);
			}
		} else {
			group.get(groupPosition).getChildList().get(childPosition)
					.setCheckBox(isCheckBox);
			if (group.get(groupPosition).isCheckBox()) {
				group.get(groupPosition).setCheckBox(isCheckBox);
			}
		}
		shoppingCartAdapter.notifyDataSetChanged();
		setChargeButtonColor();
		getTotal();
	}

	// 去编辑方法
	public void setEditor(int groupPosition) {
		// Flips the group's edit mode; the adapter reads the flag when it draws.
		if (group.get(groupPosition).isEditor()) {
			group.get(groupPosition).setEditor(false);
		} else {
			group.get(groupPosition).setEditor(true);
		}
		shoppingCartAdapter.notifyDataSetChanged();

	}

	// 数据删除方法
	public void deleteData(int groupPosition, int childPosition) {
		// Deletes one item. The item ID goes in the query string and the POST parameter list is
		// empty; a reply of "OK" reloads the cart.
		if (app.getUser_2() != null) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			String url = new StringBuilder()
					.append(app.getAppConfig().getInterFaceAddress())
					.append("&method=EC.Customer.ShoppingCar.Item.Delete")
					.append("&format=xml").append("&vid=").append(app.getVID())
					.append("&Access_Token=")
					.append(app.getUser_2().getAccessToken())
					.append("&UserName=").append(app.getUser_2().getUserName())
					.append("&ItemIds=")
					.append(group.get(groupPosition).getChildList()
							.get(childPosition).getItemID()).toString();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(DELETE_EC_SHOPPING_CART_ITEM, url, params);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 监听返回键
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/************************* popwindow ********************************/
	public void showPoppWindow() {
		// Shows the background image while the popup is open; confirmOrder and autoClose hide it
		// again.
		iv_shoppingcart_bg.setVisibility(View.VISIBLE);
		ECPopWindow popWindow = new ECPopWindow(this);
		popWindow.setOnConfirmPop(this);
		// Copies the parsed product's fields, its attributes with their options, and its stocks
		// into the popup data.
		ECPopData ecPopData = new ECPopData();
		ecPopData.setProduct_id(ecProductVo.getProductId());
		ecPopData.setProduct_name(ecProductVo.getProductName());
		ecPopData.setProduct_old_price(ecProductVo.getOldPrice());
		ecPopData.setProduct_pic(ecProductVo.getMainPic());
		ecPopData.setProduct_price(ecProductVo.getPrice());

		ArrayList<ECPopData.ECAttribute> ecAttributes = new ArrayList<ECPopData.ECAttribute>();
		List<ECProductAttributeVo> ecProductAttributeVos = ecProductVo
				.getEcProductAttributeVos();
		for (ECProductAttributeVo ecProductAttributeVo : ecProductAttributeVos) {
			ECPopData.ECAttribute ecAttribute = ecPopData.new ECAttribute();
			ecAttribute.setAttribute_id(ecProductAttributeVo.getAttributeId());
			ecAttribute
					.setAttribute_name(ecProductAttributeVo.getAttributeName());

			ArrayList<ECPopData.ECAttributeOp> ecAttributesOps = new ArrayList<ECPopData.ECAttributeOp>();
			List<ECProductOption> ecProductOptions = ecProductAttributeVo
					.getEcProductOption();
			for (ECProductOption ecProductOption : ecProductOptions) {
				ECPopData.ECAttributeOp ecAttributesOp = ecPopData.new ECAttributeOp();
				ecAttributesOp.setOp_id(ecProductOption.getOptionVaule());
				ecAttributesOp.setOp_txt(ecProductOption.getOptionText());
				ecAttributesOps.add(ecAttributesOp);
			}

			ecAttribute.setOpList(ecAttributesOps);
			ecAttributes.add(ecAttribute);
		}

		ArrayList<ECPopData.ECStock> ecStocks = new ArrayList<ECPopData.ECStock>();
		List<ECProductStockVo> ecProductStockVos = ecProductVo
				.getEcProductStocks();
		for (ECProductStockVo ecProductStockVo : ecProductStockVos) {
			ECPopData.ECStock ecStock = ecPopData.new ECStock();
			ecStock.setStock_attributes(ecProductStockVo.getStockAttributes());
			// Stock counts arrive as text and are parsed here; stocks with a count of 0 are left
			// out, so the popup never offers them.
			ecStock.setStock_count(Integer.valueOf(ecProductStockVo
					.getStockCount()));
			ecStock.setStock_id(ecProductStockVo.getStockId());
			if (ecStock.getStock_count() != 0) {
				ecStocks.add(ecStock);
			}
		}

		ecPopData.setProduct_stockList(ecStocks);
		ecPopData.setProduct_attributeList(ecAttributes);
		popWindow.setPopData(ecPopData);
		popWindow.setDisplayButton(0);
		popWindow.show(popupAnchor);
	}

	public void setChargeButtonColor() {
		// Enables the checkout button with black text when any child is checked, and otherwise
		// disables it with gray text. The break leaves only the inner loop, which does not change
		// the result because the flag only goes from false to true.
		boolean isCharge = false;
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < group.get(i).getChildList().size(); j++) {
				if (group.get(i).getChildList().get(j).isCheckBox()) {
					isCharge = true;
					break;
				}
			}
		}
		if (isCharge) {
			bt_shoping_cart_settling_charge.setEnabled(true);
			bt_shoping_cart_settling_charge.setTextColor(getResources()
					.getColor(R.color.black));
		} else {
			bt_shoping_cart_settling_charge.setEnabled(false);
			bt_shoping_cart_settling_charge.setTextColor(getResources()
					.getColor(R.color.gray));
		}

	}

	/**************** popwindow方法回调************************************/
	@Override
	public void addShopingCart(String orderStr) {
	}

	@Override
	public void confirmOrder(String confirmStr) {
		iv_shoppingcart_bg.setVisibility(View.GONE);
		// Splits the confirmation string on ':' and uses the part before it as the stock ID and
		// the part after it as the count, so "S7:3" calls editData("3", "S7") for the item stored
		// by getEBBrandListDetail.
		String[] s = confirmStr.split(":");
		editData(s[1], s[0]);
	}

	@Override
	public void autoClose(String str) {
		iv_shoppingcart_bg.setVisibility(View.GONE);

	}

	@Override
	public void immediatelyBuy(String str) {
	}

	/**
	 * Sends the new count and stock for the stored item position; with an empty StockID, the item
	 * keeps its current stock. A reply of "OK" reloads the cart.
	 */
	private void editData(String count, String StockID) {
		if (app.getUser_2() != null) {
			String stockId;
			if ("".equals(StockID)) {
				stockId = group.get(groupPosition).getChildList()
						.get(childPosition).getStockId();
			} else {
				stockId = StockID;
			}
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
						true, true);
			} else {
				progressDialog.show();
			}
			String url = new StringBuilder()
					.append(app.getAppConfig().getInterFaceAddress())
					.append("&method=EC.Customer.ShoppingCar.Item.Update")
					.append("&format=xml").append("&vid=").append(app.getVID())
					.append("&Access_Token=")
					.append(app.getUser_2().getAccessToken())
					.append("&UserName=").append(app.getUser_2().getUserName())
					.append("&ItemID=")
					.append(group.get(groupPosition).getChildList()
							.get(childPosition).getItemID()).append("&Count=")
					.append(count).append("&StockID=").append(stockId)
					.toString();
			// Parameters travel in the URL, so the POST list is empty.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(REQUEST_UPDATA_SHOPPING_DATA, url, params);
		}

	}

	/*********************** 商品详情 ***************************/
	public void getEBBrandListDetail(View v, int groupPosition,
			int childPosition) {
		// Saves the anchor view and the item position, then requests the product details; the
		// reply builds the option popup.
		if (app.getUser_2() != null) {
			this.popupAnchor = v;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			String url = new StringBuilder()
					.append(app.getAppConfig().getInterFaceAddress())
					.append("&method=EC.Store.Product.Get")
					.append("&format=xml").append("&vid=").append(app.getVID())
					.append("&Access_Token=")
					.append(app.getUser_2().getAccessToken())
					.append("&UserName=").append(app.getUser_2().getUserName())
					.append("&ProductId=")
					.append(group.get(groupPosition).getChildList()
							.get(childPosition).getProductId()).toString();
			netTools.getFromUrl(GET_EC_PRODUCT_DETAIL, url, 0,
					mContext);
		}
	}

	/**
	 * Sums price × count, and the count, over checked product children, leaving out each group's
	 * last child, the footer VO. For example, checked items at 12.5 × 2 and 3 × 1 give money 28.0
	 * and total 3, which appear in the total label and on the checkout button.
	 */
	public void getTotal() {
		int total = 0;
		double money = 0.00;
		for (int i = 0; i < group.size(); i++) {
			for (int j = 0; j < group.get(i).getChildList().size() - 1; j++) {// 减去不是商品的VO项
				if (group.get(i).getChildList().get(j).isCheckBox()) {
					money = doubleSum(
							money,
							mul(Double.valueOf(group.get(i).getChildList()
									.get(j).getPrice()),
									Double.valueOf(group.get(i).getChildList()
											.get(j).getCount())));
					// The count arrives as a string; total adds up quantities, not the number of
					// items.
					total += (Integer.parseInt(group.get(i).getChildList()
							.get(j).getCount()) * 1);
				}
			}
		}
		tv_shoping_cart_total.setText("合计：￥" + money);
		bt_shoping_cart_settling_charge.setText("结算(" + total + ")");
	}

	/**
	 * 
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 * 
	 *            被加数
	 * 
	 * @param v2
	 * 
	 *            加数
	 * 
	 * @return 两个参数的和
	 */

	public double doubleSum(double v1, double v2) {

		// Going through Double.toString gives BigDecimal the short decimal form, so 0.1 + 0.2
		// returns 0.3 instead of the plain double sum 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));

		BigDecimal b2 = new BigDecimal(Double.toString(v2));

		return b1.add(b2).doubleValue();

	}

	/**
	 * 
	 * 提供精确的乘法运算。
	 * 
	 * @param v1
	 * 
	 *            被乘数
	 * 
	 * @param v2
	 * 
	 *            乘数
	 * 
	 * @return 两个参数的积
	 */

	public double mul(double v1, double v2) {

		// Uses the same decimal conversion for multiplying, so 1.1 × 3 gives 3.3, where plain
		// double math gives 3.3000000000000003.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));

		BigDecimal b2 = new BigDecimal(Double.toString(v2));

		return b1.multiply(b2).doubleValue();

	}

}
