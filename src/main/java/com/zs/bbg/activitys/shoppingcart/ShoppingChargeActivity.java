/*
 * Drives a checkout screen: it fetches an order preview for either one product (the ProductId,
 * StockID and Count extras) or a set of cart item ids, shows the returned groups in an expandable
 * list, and then places the orders. One NetTools listener receives every response and branches on
 * the request code. The shared group list is both the adapter's data and the source of every
 * submitted value. Public methods let outside callers change a group's address, invoice and
 * points; they record groupPosition before opening a child screen, so onActivityResult knows which
 * group to update. A single product is ordered with one request, while cart items are ordered one
 * group at a time through the handler, with position advancing on each success until the last
 * group opens the order list.
 */
package com.zs.bbg.activitys.shoppingcart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.address.AddressSelectActivity;
import com.zs.bbg.activitys.address.EditAddressActivity;
import com.zs.bbg.activitys.order.MyOrdersActivity;
import com.zs.bbg.adapters.ShoppingChargeAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.AddressVo;
import com.zs.bbg.vo.ReturnArrayVo;
import com.zs.bbg.vo.ShoppingChargeChildVo;
import com.zs.bbg.vo.ShoppingChargeGroupVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 结算
 */
public class ShoppingChargeActivity extends BaseActivity{
	
	/**
	 * Request codes tag each NetTools call so the one shared listener can tell which response
	 * arrived. The handler also uses REQUEST_SET_ORDERS_ADD_LIST as its message code.
	 */
	private static final int REQUEST_GET_ORDERS_LIST = 100;	// 获取结算列表
	private static final int REQUEST_SET_ORDERS_ADD = 200; // 结算
	private static final int REQUEST_SET_ORDERS_ADD_LIST = 300; // 按组逐个提交结算
	private ExpandableListView el_shopping_charge; //结算列表
	private TextView tv_shopping_charge_bottom;// 结算
	private TextView center_view,right_view;
	private LinearLayout shopping_charge_bottom;
	private NetTools netTools;
	private NetTools.OnRequestResult onRequestResult;
	private ShoppingChargeAdapter shoppingChargeAdapter;
	/**
	 * Groups from the last preview response. After loading, each group's child list ends with an
	 * extra footer child. The adapter is built on this same list, so changing it and then calling
	 * notifyDataSetChanged redraws the screen.
	 */
	private List<ShoppingChargeGroupVo> group;
	private ProgressDialog progressDialog;
	private ReturnArrayVo returnArrayVo;
	/**
	 * Intent extras. When ProductId, Count and StockID are all non-null, the single-product path
	 * is used for both preview and order; otherwise shoppingCarItemIds is sent.
	 */
	private String shoppingCarItemIds = "";
	private String Count = ""; // 商品数量
	private String StockID = ""; // 商品的规格StockID
	private String ProductId = "";  // 商品的id
	/**
	 * Index of the group whose order is being sent on the cart path. setCharge resets it to 0 and
	 * each successful REQUEST_SET_ORDERS_ADD_LIST response moves it forward by one.
	 */
	private int position = 0 ; //当前提交结算的组位置
	/**
	 * Set by getAddress and getInvoice before a child screen opens; onActivityResult uses
	 * groupPosition to pick the group it updates.
	 */
	private int groupPosition = 0;//list子控件位置
	private int childPosition = 0;//list子控件位置
	/**
	 * Set only when the user agrees to add an address after error 3210. On return, onResume
	 * reloads the preview once and clears the flag.
	 */
	private boolean isAddAddress = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_charge);
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isAddAddress){
			tv_shopping_charge_bottom.setText("");
			// group is cleared before reloading because the preview response is added to it with
			// addAll; stale groups would otherwise remain alongside the new ones.
			group.clear();
			getOrdersData();
			isAddAddress=false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		case R.id.tv_shoppingcharge_charge: // 结算
			// Sums the points of groups with points enabled, using BigDecimal through doubleSum.
			// For example, enabled groups holding "100" and "50" give 150.0, which is shown in the
			// confirmation message.
			double PointsCount = 0.0;
			for(int i=0;i<group.size();i++){
				if(group.get(i).isUsePoints()){
					PointsCount = doubleSum(PointsCount, Double.parseDouble(group.get(i).getPointsCount()));
				}
			}
			// The dialog appears only when some points are to be spent. Pressing cancel has no
			// listener, so nothing is submitted.
			if(PointsCount>0){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("您已启用积分抵现，系统将会扣除您"+PointsCount+"积分，请确认是否执行此操作");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setCharge();	
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();	
			}else{
				setCharge();	
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initViews() {
		el_shopping_charge = (ExpandableListView) findViewById(R.id.el_shopping_charge); 
		tv_shopping_charge_bottom = (TextView) findViewById(R.id.tv_shopping_charge_bottom); 
		center_view = (TextView) findViewById(R.id.center_view);
		shopping_charge_bottom=(LinearLayout)findViewById(R.id.shopping_charge_bottom);
		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setVisibility(View.INVISIBLE);
		// The activity is the click listener for both views; onClick tells them apart by id.
		findViewById(R.id.left_view).setOnClickListener(ShoppingChargeActivity.this);
		findViewById(R.id.tv_shoppingcharge_charge).setOnClickListener(ShoppingChargeActivity.this);
	}

	@Override
	protected void initData() {
		center_view.setText("结算");
		// The listener is registered before getOrdersData runs, so the first response already has
		// somewhere to go.
		netTools = new NetTools();
		iniNetRequestEvent();
		group=new ArrayList<ShoppingChargeGroupVo>();// 购物车实体引用
		shoppingCarItemIds = getIntent().getStringExtra("shoppingCarItemIds");	
		ProductId = getIntent().getStringExtra("ProductId");
		StockID = getIntent().getStringExtra("StockID");
		Count = getIntent().getStringExtra("Count");
		tv_shopping_charge_bottom.setText("");
		group.clear();
		getOrdersData();	
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onTimeOut(int requestcode) {
				// A timeout on any request, a store group's order included, stops the submission and
				// is reported.
				if(progressDialog.isShowing()){
					progressDialog.cancel();
				}
				showToast("请求超时");
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser hwdSAXParser = new HWDSAXParser();
				Intent intent;
				switch (requestcode) {
				case REQUEST_GET_ORDERS_LIST: // 获取结算列表
					if(progressDialog.isShowing()){
						progressDialog.cancel();
					}
					// If parsing returns null, nothing is added and the bottom bar keeps whatever
					// visibility it had.
					returnArrayVo = hwdSAXParser.parseShoppingChargeList(respondStr);
					if (returnArrayVo != null) {
						shopping_charge_bottom.setVisibility(View.VISIBLE);// 如果有结算的商品列就显示出“结算”框
						group.addAll(returnArrayVo.getData());
						tv_shopping_charge_bottom.setText("共计："+returnArrayVo.getTotalCount()+"件商品，"+returnArrayVo.getTotalCost()+"元，优惠了"+
								returnArrayVo.getSave()+"元"); //设置总共结算的价格
						tv_shopping_charge_bottom.getPaint().setFakeBoldText(true);
						// Each real child is marked as not the footer, and one empty footer child
						// is appended per group. A group with 2 items therefore holds 3 children,
						// and the submit loop reads only indexes 0 and 1. Points are switched off
						// again on every load.
						for (int i = 0; i < group.size(); i++) {
							List<ShoppingChargeChildVo> shoppingChargeList = group.get(i).getChildList(); // 获得结算子列表
							for(int j=0;j<shoppingChargeList.size();j++){
								shoppingChargeList.get(j).setBottom(false);
							}
							ShoppingChargeChildVo child = new ShoppingChargeChildVo();
							child.setBottom(true);
							shoppingChargeList.add(child);//给子列表添加一个无数据并显示【添加到数据列表最后】
							group.get(i).setUsePoints(false);
						}
						// A new adapter is created on each load; it receives the whole response as
						// well as the group list.
						shoppingChargeAdapter = new ShoppingChargeAdapter(ShoppingChargeActivity.this, group, returnArrayVo);
						el_shopping_charge.setAdapter(shoppingChargeAdapter);
						for(int i=0;i<group.size();i++){
							el_shopping_charge.expandGroup(i);//设置expandablelistview默认全部展开
						}
						el_shopping_charge.setCacheColorHint(0); //加上这句滚动的时候就不会有黑颜色
					}
					break;
				// Single-product order: one success goes straight to the order list and closes
				// this screen.
				case REQUEST_SET_ORDERS_ADD:
					if(progressDialog.isShowing()){
						progressDialog.cancel();
					}
					intent = new Intent(ShoppingChargeActivity.this,MyOrdersActivity.class);		
					startActivity(intent);
					finish();
					break;
				case REQUEST_SET_ORDERS_ADD_LIST:
					// Cart path: the last index is group.size()-1. With 3 groups, orders are sent
					// for positions 0, 1 and 2, and the third success opens MyOrdersActivity.
					if(position == group.size()-1){
						if(progressDialog.isShowing()){
							progressDialog.cancel();
						}
						intent = new Intent(ShoppingChargeActivity.this,MyOrdersActivity.class);		
						startActivity(intent);
						finish();
					}else{
						// Advance only on success. On timeout or error the submission stops and
						// is reported; the loop only continues on success.
						position++;
						handler.sendEmptyMessage(REQUEST_SET_ORDERS_ADD_LIST);
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				// Same rule as the timeout path: an error on any group stops the submission
				// and shows the error text.
				if(requestcode == REQUEST_SET_ORDERS_ADD_LIST){
					if(progressDialog.isShowing()){
						progressDialog.cancel();
					}
					showToast(errStr);
				}else{
					// The dialog text treats code 3210 as a missing default delivery address. The
					// list is emptied and the bottom bar hidden. Confirm opens the address editor
					// in "add" mode and sets isAddAddress so onResume reloads; cancel closes this
					// screen.
					if(code == 3210){
						if(progressDialog.isShowing()){
							progressDialog.cancel();
						}
						shopping_charge_bottom.setVisibility(View.GONE);
						group.clear();
						if(shoppingChargeAdapter !=null){
							shoppingChargeAdapter.notifyDataSetChanged();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(ShoppingChargeActivity.this);
						builder.setMessage("您还没有设置默认收货地址，请先设置");
						builder.setTitle("提示");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {	
								isAddAddress=true;
								Intent intent =new Intent(ShoppingChargeActivity.this,EditAddressActivity.class);							
								intent.putExtra("type","add");
								startActivity(intent);
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.create().show();
					}else{
						if(progressDialog.isShowing()){
							progressDialog.cancel();
						}
						showToast(errStr);
					}				
				}
							
			}
		};
		netTools.setOnRequestResult(onRequestResult);
	}
	
	/**
	 * 获取结算数据
	 */
	private void getOrdersData() {
		// Without a user, no request is sent and no progress dialog is shown.
		if (app.getUser_2() == null) {
			return;
		}
		// The progress dialog is created once, then reused for every later request.
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(this,"Loading...","正在处理...",true,true);
		}else{
			progressDialog.show();
		}
		String url = app.getAppConfig().getInterFaceAddress()// 
				+ "&format=xml"// 
				+ "&method=EC.Customer.Orders.PreView.Get"// 
				+ "&vid=" + app.getVID()//
				+ "&AccessToken=" + app.getUser_2().getAccessToken()//
				+ "&UserName=" + app.getUser_2().getUserName();//
		// Picks the same product-or-cart source that setCharge later uses when it places the
		// order.
		if (ProductId != null && Count !=null && StockID!=null) {
			url+="&ProductId="+ProductId//
				+"&Count="+Count//
				+"&StockID="+StockID;
		}else{
			url+="&ShoppingCarItemIds=" + shoppingCarItemIds;
		}
		netTools.getFromUrl(REQUEST_GET_ORDERS_LIST, url, 1,getApplicationContext());	
	}
	
	/**
	 * 设置结算
	 */
	private void setCharge() {
		if (app.getUser_2() == null) {
			return;
		}
		if(progressDialog == null){
			progressDialog = ProgressDialog.show(this,"Loading...","正在处理...",true,true);
		}else{
			progressDialog.show();
		}
		// All order values go in the query string; the POST parameter list is empty.
		if (ProductId != null && Count !=null && StockID!=null) {
			String url = app.getAppConfig().getInterFaceAddress()// 
					+ "&format=xml"// 
					+ "&method=EC.Customer.Orders.Add"// 
					+ "&vid=" + app.getVID()//
					+ "&AccessToken=" + app.getUser_2().getAccessToken()//
					+ "&UserName=" + app.getUser_2().getUserName()//
					+ "&ProductId="+ProductId//
					+"&Count="+Count//
					+"&StockID="+StockID//
					+ "&IsNeedInvoice=" +group.get(0).getIsNeedInvoice()//
					+ "&AddressID=" +group.get(0).getAddressVos().getID()//
					+ "&InvoiceType=" +group.get(position).getInvoiceType()//
					+ "&InvoiceTitle=" +group.get(position).getInvoiceTitle()//
					+ "&InvoiceContent=" +group.get(position).getInvoiceContent();
			// UsePointsCount is added only when points are enabled; otherwise UsePoints=N is sent
			// alone.
			if(group.get(position).isUsePoints()){
				 url+="&UsePoints=Y"
			       +"&UsePointsCount=" +group.get(0).getPointsCount();
			}else{
				 url+="&UsePoints=N";
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTools.postToUrl(REQUEST_SET_ORDERS_ADD, url,params);
		} else {
			// Cart path: start from the first group. Each handler message sends exactly one
			// group's order.
			position = 0;
			handler.sendEmptyMessage(REQUEST_SET_ORDERS_ADD_LIST);
		}	
	}
	
	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the activity.
	 * Messages sent to it run handleMessage there, one at a time.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_SET_ORDERS_ADD_LIST:
					if(app.getUser_2() == null){
						break;
					}else{
					// Groups are submitted one at a time: each success for
					// REQUEST_SET_ORDERS_ADD_LIST posts this message again until position reaches
					// the last group. With an empty group list, size()-1 is -1, so nothing is sent
					// and the progress dialog stays open.
					if(position <= group.size()-1){
						// This local hides the field of the same name, so the field is left
						// unchanged. Item ids are joined with commas; for example, items 11 and 12
						// plus the footer give "11,12".
						String shoppingCarItemIds = "";
						// 最后一项为底部占位项，不参与提交
						for (int i = 0; i < group.get(position).getChildList().size() - 1; i++) {
							if(i==0){
								shoppingCarItemIds = group.get(position).getChildList().get(i).getItemID();
							}else{
								shoppingCarItemIds = shoppingCarItemIds + ","	+ group.get(position).getChildList().get(i).getItemID();
							}
						}
						// Every value here, including the address, invoice and points, comes from
						// the group at position.
						String url = app.getAppConfig().getInterFaceAddress()// 
								+ "&format=xml"// 
								+ "&method=EC.Customer.Orders.Add"// 
								+ "&vid=" + app.getVID()//
								+ "&AccessToken=" + app.getUser_2().getAccessToken()//
								+ "&UserName=" + app.getUser_2().getUserName()//
								+ "&ShoppingCarItemIds=" + shoppingCarItemIds//
								+ "&IsNeedInvoice=" +group.get(position).getIsNeedInvoice()//
								+ "&AddressID=" +group.get(position).getAddressVos().getID()//
								+ "&InvoiceType=" +group.get(position).getInvoiceType()//
								+ "&InvoiceTitle=" +group.get(position).getInvoiceTitle()//
								+ "&InvoiceContent=" +group.get(position).getInvoiceContent();
						if(group.get(position).isUsePoints()){
							url+="&UsePoints=Y"
				                +"&UsePointsCount=" +group.get(position).getPointsCount();
						}else{
							url+="&UsePoints=N";
						}
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						netTools.postToUrl(REQUEST_SET_ORDERS_ADD_LIST, url,params);	
					}		
					}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Opens address selection with request code 100. onActivityResult does not check that code: it
	 * relies on the "isAddress" extra being "Y".
	 */
	public void getAddress(int groupPosition,int childPosition){		
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		Intent intent =new Intent(ShoppingChargeActivity.this,AddressSelectActivity.class);	
		startActivityForResult(intent, 100);
	}
	
	/**
	 * Request code 1000 is the one onActivityResult treats as an invoice result.
	 */
	public void getInvoice(int groupPosition, int childPosition){
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		Intent intent =new Intent(ShoppingChargeActivity.this,InvoiceNeedActivity.class);
		startActivityForResult(intent, 1000);
		
	}
	public void setIsNeedInvoice(int groupPosition){
		// Flips "Y" and "N". Any other value, null included, is left as it is, but the list is
		// still redrawn.
		if("Y".equals(group.get(groupPosition).getIsNeedInvoice())){
			group.get(groupPosition).setIsNeedInvoice("N");
		}else if("N".equals(group.get(groupPosition).getIsNeedInvoice())){
			group.get(groupPosition).setIsNeedInvoice("Y");
		}
		shoppingChargeAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Turning points on sets the count to PointsPayMin from the last preview. Turning them off
	 * keeps the old count, which onClick ignores because it only sums groups with points enabled.
	 */
	public void setisUsePoints(int groupPosition){
		if(group.get(groupPosition).isUsePoints()){
			group.get(groupPosition).setUsePoints(false);
		}else{
			group.get(groupPosition).setUsePoints(true);
			group.get(groupPosition).setPointsCount(returnArrayVo.getPointsPayMin());
		}
		shoppingChargeAdapter.notifyDataSetChanged();
	}
	public void setPointsCount(int groupPosition,double PointsCount){
		// The cast drops the fraction toward zero: 99.7 is stored as "99".
		int pointsCount = (int)PointsCount;
		group.get(groupPosition).setPointsCount(String.valueOf(pointsCount));
		shoppingChargeAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data changes nothing. If the "isNeedVoice" extra is false or absent, all invoice
		// fields are cleared and the flag is set to "N".
		if(data != null && requestCode ==1000){ //设置发票
			String companyName = data.getStringExtra("companyName");
			boolean isNeedInvoice = data.getBooleanExtra("isNeedVoice", false);
			if(isNeedInvoice){	
				String invoiceType = data.getStringExtra("invoiceType");
				String invoiceContent= data.getStringExtra("invoiceContent");
				// Only the type "单位" becomes Company, with the returned companyName as the title.
				// Any other type, null included, becomes Person and the title is replaced by "个人".
				if(invoiceType != null && "单位".equals(invoiceType)){
					group.get(groupPosition).setInvoiceType("Company");
				}else{
					companyName = "个人";
					group.get(groupPosition).setInvoiceType("Person");
				}			
				group.get(groupPosition).setIsNeedInvoice("Y");
				group.get(groupPosition).setInvoiceContent(invoiceContent);
				group.get(groupPosition).setInvoiceTitle(companyName);
				shoppingChargeAdapter.notifyDataSetChanged();	
			}else{
				group.get(groupPosition).setIsNeedInvoice("N");
				group.get(groupPosition).setInvoiceContent(null);
				group.get(groupPosition).setInvoiceType(null);
				group.get(groupPosition).setInvoiceTitle(null);
				shoppingChargeAdapter.notifyDataSetChanged();	
			}		
		}else if(data != null){
			// Any other result with data either replaces the selected group's address with a new
			// AddressVo built from the extras, or, when isAddress is not "Y", reloads the whole
			// preview.
			if("Y".equals(data.getStringExtra("isAddress"))){ //设置地址
				String AddressID = data.getStringExtra("AddressID");
				String name = data.getStringExtra("name");
				String Contact = data.getStringExtra("Contact");
				String Zone = data.getStringExtra("Zone");
				String Street = data.getStringExtra("Street");
				AddressVo addressVos = new AddressVo();
				addressVos.setID(AddressID);
				addressVos.setName(name);
				addressVos.setContact(Contact);
				addressVos.setZone(Zone);
				addressVos.setStreet(Street);
				group.get(groupPosition).setAddressVos(addressVos);
				shoppingChargeAdapter.notifyDataSetChanged();
			}else{
				tv_shopping_charge_bottom.setText("");
			
				group.clear();
				getOrdersData();
			}
		}
	}
	
	 /** 
	  * 提供精确的加法运算。 
	  * @param value1 被加数 
	  * @param value2 加数 
	  * @return 两个参数的和 
	  */  
	 public double doubleSum(double value1,double value2){  
	  // Double.toString gives the shortest decimal that round-trips, so 0.1 + 0.2 returns 0.3
	  // instead of 0.30000000000000004.
	  BigDecimal b1 = new BigDecimal(Double.toString(value1));  
	  BigDecimal b2 = new BigDecimal(Double.toString(value2));  
	  return b1.add(b2).doubleValue();  
	 }
	 
	 /** 
	  * 提供精确的减法运算。 
	  *  
	  * @param value1 被减数 
	  * @param value2 减数 
	  * @return 两个参数的差 
	  */  
	 public double sub(double value1, double value2) {  
	  // Uses the same string conversion as doubleSum; for example, 1.0 minus 0.9 gives 0.1.
	  BigDecimal b1 = new BigDecimal(Double.toString(value1));  
	  BigDecimal b2 = new BigDecimal(Double.toString(value2));  
	  return b1.subtract(b2).doubleValue();  
	  }
	 
	 /** 
	  * 提供精确的乘法运算。 
	  *  
	  * @param value1 被乘数 
	  * @param value2 乘数 
	  * @return 两个参数的积 
	  */  
	 public double mul(double value1,double value2){  
	  // Uses the same string conversion as doubleSum; for example, 0.1 times 3.0 gives 0.3.
	  BigDecimal b1 = new BigDecimal(Double.toString(value1));  
	  BigDecimal b2 = new BigDecimal(Double.toString(value2));  
	  return b1.multiply(b2).doubleValue();  
	 }
}
