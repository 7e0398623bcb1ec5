/*
 * Shows one store product's detail page: onCreate reads the product id from the launching intent
 * and requests the product from the server. The reply fills the header, builds two inner fragments
 * for the description and service text, and maps attributes and stocks into the data for the
 * option popup. The add-to-cart, buy-now and option controls open that popup only for a logged-in
 * user. The popup answers through OnConfirmPop, and the activity then either posts the chosen
 * stock to the cart or starts checkout. One NetTools listener handles both requests by request
 * code and shares progressDialog, ecProductVo and operationType with the click handlers.
 */
package com.zs.bbg.activitys.brand;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.brand.InnerFragment.OnScrollUpListener;
import com.zs.bbg.activitys.brand.popwindow.ECPopData;
import com.zs.bbg.activitys.brand.popwindow.ECPopData.ECAttribute;
import com.zs.bbg.activitys.brand.popwindow.ECPopData.ECAttributeOp;
import com.zs.bbg.activitys.brand.popwindow.ECPopData.ECStock;
import com.zs.bbg.activitys.brand.popwindow.ECPopWindow;
import com.zs.bbg.activitys.brand.popwindow.ECPopWindow.OnConfirmPop;
import com.zs.bbg.activitys.photo.PhotoViewPagerActivity;
import com.zs.bbg.activitys.shoppingcart.ShoppingChargeActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.common.NetTools.OnRequestResult;
import com.zs.bbg.common.UserTrace;
import com.zs.bbg.common.UserTrace.EventType;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.ECProductAttributeVo;
import com.zs.bbg.vo.ECProductOption;
import com.zs.bbg.vo.ECProductPicVo;
import com.zs.bbg.vo.ECProductStockVo;
import com.zs.bbg.vo.ECProductVo;
import com.zs.bbg.widgets.DoubleListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EBBrandListDetailActivity extends BaseActivity implements  OnScrollUpListener, OnConfirmPop {
	/**
	 * Request codes handed to NetTools and matched in onSuccess, so one listener can tell the
	 * product fetch from the cart post.
	 */
	private static final int GET_EC_PRODUCT_DETAIL = 0;
	private static final int POST_EC_PRODUCT_TO_SHOP_CAR = 1;
	private RelativeLayout titleLayout;
	private int titleHeight;
	private ArrayList<Fragment> mFragments;
	private DoubleListView doubleListView;
	private InnerFragment productDescFragment;
	private InnerFragment serviceDescFragment;
	private View topView;
	private TextView backView;
	private ImageView tv_eblistdetail_addtoshoppingcart;
	private ImageView tv_eblistdetail_buynow;

	private PopupWindow popupWindow;
	private EditText et_eblistdetail_size;
	private TextView bt_eblistdetail_select;

	private String productId;
	private NetTools netTools;
	private String stockID;
	private String stockCount;
	private String productName;
	private HWDSAXParser hwdSaxParser;
	private ECProductVo ecProductVo;
	private ImageView mainPicView;
	private AsyncImageLoader asyncImageLoader;
	private TextView productNameView;
	private TextView productPriceView;
	private TextView productOldPriceView;
	private TextView productShipCostView;
	private TextView titleRightView;
	private TextView titleLabelView;
	private ECPopWindow popWindow;
	private ImageView iv_eblistdetail_bg;
	private ECPopData ecPopData;
	/**
	 * Set to 0 by the add-to-cart click and to 1 by the buy-now click; confirmOrder reads it to
	 * choose what to do with the popup's result. It starts at 0, so a confirm with no prior click
	 * takes the cart path.
	 */
	private int operationType;
	private TextView productStatusView;
	private ProgressDialog progressDialog;
	private int size = 1;
	private TextView productDiscountView;
	private RelativeLayout eblistdetailSelectLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eb_brand_list_detail);
		initViews();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-load event keyed by product id; productId was already read in initViews
		// during onCreate, so it is set by the time this runs.
		UserTrace.Record(this, EventType.PageLoad, "App:ECStore:Product:"+productId,app.getVID());
	}
	
	/**
	 * Relays an inner fragment's scroll status to DoubleListView: status 0 passes true to
	 * startScrollView, and any other value passes false.
	 */
	public void onScrollUp(int status) {
		if (status == 0) {
			doubleListView.startScrollView(true);
		} else {
			doubleListView.startScrollView(false);
		}
	}

	protected void initViews() {
		popWindow = new ECPopWindow(this);
		popWindow.setOnConfirmPop(this);
		// productId goes into every request URL and into the checkout intent; if the extra is
		// absent it is null, and StringBuilder appends it as the text null.
		productId = getIntent().getStringExtra("productId");
		productName = getIntent().getStringExtra("productName");

		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleLabelView.setText("商品详情");
		titleRightView.setText("咨询");
		titleRightView.setOnClickListener(this);
		// The consult button stays hidden until setUIData finds a non-empty phone number on the
		// product.
		titleRightView.setVisibility(View.INVISIBLE);
		titleLayout = (RelativeLayout) findViewById(R.id.title);

		mFragments = new ArrayList<Fragment>();
		topView = getLayoutInflater().inflate(R.layout.head_layout, null,false);
		
		eblistdetailSelectLayout = (RelativeLayout) topView.findViewById(R.id.bt_eblistdetail_select_layout);
		
		productDiscountView = (TextView) topView.findViewById(R.id.product_discount);
		productStatusView = (TextView) topView.findViewById(R.id.product_status);
		productNameView = (TextView) topView.findViewById(R.id.product_name);
		productPriceView = (TextView) topView.findViewById(R.id.product_price);
		productOldPriceView = (TextView) topView.findViewById(R.id.product_old_price);
		productShipCostView = (TextView) topView.findViewById(R.id.ship_cost);

		mainPicView = (ImageView) topView.findViewById(R.id.main_pic);
		mainPicView.setOnClickListener(this);
		doubleListView = (DoubleListView) findViewById(R.id.double_list);

		// Measuring with UNSPECIFIED specs before layout yields the title bar's natural height,
		// which DoubleListView receives along with the header view.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		
		titleLayout.measure(measuredWidth, measuredHeight);
		titleHeight = titleLayout.getMeasuredHeight();
		
		// mFragments is still empty here; DoubleListView is given the same list, and setUIData
		// later adds the fragments and calls refreshData.
		doubleListView.addTopLayout(topView, this, mFragments, titleHeight);

		tv_eblistdetail_addtoshoppingcart = (ImageView) topView.findViewById(R.id.tv_eblistdetail_addtoshoppingcart);
		tv_eblistdetail_addtoshoppingcart.setOnClickListener(this);

		tv_eblistdetail_buynow = (ImageView) topView.findViewById(R.id.tv_eblistdetail_buynow);
		tv_eblistdetail_buynow.setOnClickListener(this);

		iv_eblistdetail_bg = (ImageView) findViewById(R.id.iv_eblistdetail_bg);
		iv_eblistdetail_bg.setOnClickListener(this);
		et_eblistdetail_size = (EditText) topView.findViewById(R.id.et_eblistdetail_size);

		bt_eblistdetail_select = (TextView) topView.findViewById(R.id.bt_eblistdetail_select);
		bt_eblistdetail_select.setOnClickListener(this);

		backView = (TextView) findViewById(R.id.left_view);
		backView.setOnClickListener(this);

	}

	/**
	 * The listener must be registered before getEBBrandListDetail runs, or the detail reply would
	 * have no handler; it writes into views created in initViews, so onCreate calls initViews
	 * first.
	 */
	protected void initData() {
		asyncImageLoader = new AsyncImageLoader(this);
		hwdSaxParser = new HWDSAXParser();
		netTools = new NetTools();
		netTools.setOnRequestResult(new OnRequestResult() {
			
			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				showToast("请求超时");
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// Each callback checks progressDialog for null before calling isShowing on it.
				if (progressDialog != null && progressDialog.isShowing()) 
					progressDialog.cancel();
				// onDestroy sets hwdSaxParser to null, so a success reply that arrives after
				// destruction is dropped here instead of touching released views.
				if (hwdSaxParser == null)
					return;
				switch (requestcode) {
				case GET_EC_PRODUCT_DETAIL:
					ecProductVo = hwdSaxParser.parseECProductVo(respondStr);
					setUIData();
					break;
				case POST_EC_PRODUCT_TO_SHOP_CAR:
					String temp = hwdSaxParser.parseResultValue(respondStr);
					// The parsed result is compared case-insensitively with ok; any other text,
					// including OK in another case mix such as Ok, shows the matching toast only
					// when it equals ok ignoring case, else the failure toast.
					if(temp.equalsIgnoreCase("ok"))
						showToast("添加购物车成功");
					else
						showToast("添加购物车失败");
					break;
				}
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
				showToast(errStr);
			}
		});
		getEBBrandListDetail();
	}
	
	/**
	 * Disables the three purchase controls and swaps in the greyed images; canSelectProduct below
	 * reverses both together.
	 */
	private void cannotSelectProduct(){
		tv_eblistdetail_addtoshoppingcart.setImageResource(R.drawable.eb_product_cant_add_to_car);
		tv_eblistdetail_buynow.setImageResource(R.drawable.eb_product_cant_buy_now);
		tv_eblistdetail_addtoshoppingcart.setClickable(false);
		tv_eblistdetail_buynow.setClickable(false);
		bt_eblistdetail_select.setClickable(false);
	}
	private void canSelectProduct(){
		tv_eblistdetail_addtoshoppingcart.setImageResource(R.drawable.eb_product_can_add_to_car);
		tv_eblistdetail_buynow.setImageResource(R.drawable.eb_product_can_buy_now);
		tv_eblistdetail_addtoshoppingcart.setClickable(true);
		tv_eblistdetail_buynow.setClickable(true);
		bt_eblistdetail_select.setClickable(true);
	}

	/**
	 * The first matching case sets the status: sale disabled, then product not enabled, then no
	 * stock records, then a stock total of zero. Only when all four pass are the purchase controls
	 * enabled. For example, two stock records with counts 0 and 3 sum to 3, so the status line is
	 * hidden.
	 */
	private void setUIData() {
		if("N".equalsIgnoreCase(ecProductVo.getIsSaleEnabled())){
			productStatusView.setVisibility(View.VISIBLE);
			productStatusView.setText("敬请电话咨询与购买");
			cannotSelectProduct();
		}else if("N".equalsIgnoreCase(ecProductVo.getIsEnable())){
			productStatusView.setVisibility(View.VISIBLE);
			productStatusView.setText("此商品已下架");
			cannotSelectProduct();
		}else if(ecProductVo.getEcProductStocks().size()==0){
			productStatusView.setVisibility(View.VISIBLE);
			productStatusView.setText("此商品缺货");
			cannotSelectProduct();
		}else{
			List<ECProductStockVo> tempECProductStockVos = ecProductVo.getEcProductStocks();
			int count = 0;
			for (ECProductStockVo ecProductStockVo : tempECProductStockVos) {
				// Each count is parsed with Integer.valueOf, so a count that is not a whole number
				// throws NumberFormatException.
				count += Integer.valueOf(ecProductStockVo.getStockCount()).intValue();
			}
			if(count==0){
				productStatusView.setVisibility(View.VISIBLE);
				productStatusView.setText("此商品缺货");
				cannotSelectProduct();
			}else{
				productStatusView.setVisibility(View.GONE);
				canSelectProduct();
			}
		}
		
		if(ecProductVo.getTel()!=null&&!"".equals(ecProductVo.getTel())){
			titleRightView.setVisibility(View.VISIBLE);
		}else{
			titleRightView.setVisibility(View.INVISIBLE);
		}
		
		asynLoadBigImageRelativeLayout(asyncImageLoader, mainPicView, mainPicView,ecProductVo.getMainPic(), R.drawable.default_picture);
		productNameView.setText(ecProductVo.getProductName());
		productPriceView.setText("￥"+ecProductVo.getPrice());
		// Prices are compared as strings: for price 99.00 and old price 99.00, both the old-price
		// and discount fields are blanked. Otherwise the old price is shown struck through beside
		// the discount text.
		if(ecProductVo!=null&&ecProductVo.getPrice()!=null&&ecProductVo.getPrice().equals(ecProductVo.getOldPrice())){
			productOldPriceView.setText("");
			productDiscountView.setText("");
		}else{
			productOldPriceView.setText("￥" + ecProductVo.getOldPrice());
			productOldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间线
			productDiscountView.setText(ecProductVo.getCutDown()); // 打折文字
		}
		// Exact string match, so only 0.00 reads as free shipping; a cost of 0 or 0.0 would be
		// shown as that amount followed by 元.
		if ("0.00".equals(ecProductVo.getShipCosts())) {
			productShipCostView.setText("快递：包邮");
		} else {
			productShipCostView.setText("快递：" + ecProductVo.getShipCosts()+ "元");
		}
		
		// Index 0 adds the product-description fragment with the product pictures, and index 1
		// adds the service-description fragment with none; each call of setUIData appends both to
		// mFragments.
		for (int i = 0; i < 2; i++) {

			if (i == 0) {
				productDescFragment = new InnerFragment(ecProductVo.getProductDesc(),ecProductVo.getEcProductPicVos());
				productDescFragment.setOnScrollUpListener(this);
				mFragments.add(productDescFragment);
			} else if (i == 1) {
				serviceDescFragment = new InnerFragment(ecProductVo.getServiceDesc(),null);
				serviceDescFragment.setOnScrollUpListener(this);
				mFragments.add(serviceDescFragment);
			}
		}
		doubleListView.refreshData();
		ecProductVoToECPopData();
		// The option selector row is hidden when the product has no attributes, since the popup
		// would have nothing to choose.
		if(ecPopData!=null&&ecPopData.getProduct_attributeList().size()==0){
			eblistdetailSelectLayout.setVisibility(View.GONE);
		}else{
			eblistdetailSelectLayout.setVisibility(View.VISIBLE);
		}
		popWindow.setPopData(ecPopData);
	}
	/**
	 * Copies the product's fields into ECPopData. Each attribute becomes an ECAttribute whose
	 * options take the option value as op_id and the text as op_txt. Stocks with count 0 are left
	 * out, so for stock counts 0 and 5 the popup gets a single ECStock.
	 */
	private void ecProductVoToECPopData() {
		ecPopData = new ECPopData();
		ecPopData.setProduct_id(ecProductVo.getProductId());
		ecPopData.setProduct_name(ecProductVo.getProductName());
		ecPopData.setProduct_old_price(ecProductVo.getOldPrice());
		ecPopData.setProduct_pic(ecProductVo.getMainPic());
		ecPopData.setProduct_price(ecProductVo.getPrice());

		ArrayList<ECAttribute> ecAttributes = new ArrayList<ECAttribute>();
		List<ECProductAttributeVo> ecProductAttributeVos = ecProductVo.getEcProductAttributeVos();
		for (ECProductAttributeVo ecProductAttributeVo : ecProductAttributeVos) {
			// ECAttribute, ECAttributeOp and ECStock are inner classes, so each is created through
			// the ECPopData instance that will hold it.
			ECAttribute ecAttribute = ecPopData.new ECAttribute();
			ecAttribute.setAttribute_id(ecProductAttributeVo.getAttributeId());
			ecAttribute.setAttribute_name(ecProductAttributeVo.getAttributeName());
			ArrayList<ECAttributeOp> ecAttributesOps = new ArrayList<ECAttributeOp>();
			List<ECProductOption> ecProductOptions = ecProductAttributeVo.getEcProductOption();
			for (ECProductOption ecProductOption : ecProductOptions) {
				ECAttributeOp ecAttributesOp = ecPopData.new ECAttributeOp();
				ecAttributesOp.setOp_id(ecProductOption.getOptionVaule());
				ecAttributesOp.setOp_txt(ecProductOption.getOptionText());
				ecAttributesOps.add(ecAttributesOp);
			}
			ecAttribute.setOpList(ecAttributesOps);
			ecAttributes.add(ecAttribute);
		}

		ArrayList<ECStock> ecStocks = new ArrayList<ECStock>();
		List<ECProductStockVo> ecProductStockVos = ecProductVo.getEcProductStocks();
		for (ECProductStockVo ecProductStockVo : ecProductStockVos) {
			ECStock ecStock = ecPopData.new ECStock();
			ecStock.setStock_attributes(ecProductStockVo.getStockAttributes());
			ecStock.setStock_count(Integer.valueOf(ecProductStockVo.getStockCount()));
			ecStock.setStock_id(ecProductStockVo.getStockId());
			if(ecStock.getStock_count()!=0){
				ecStocks.add(ecStock);
			}
		}
		ecPopData.setProduct_stockList(ecStocks);
		ecPopData.setProduct_attributeList(ecAttributes);
	}

	private void getEBBrandListDetail() {
		// The progress dialog is created on the first call, indeterminate and cancelable, and
		// shown again on later calls; every listener callback cancels it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",true, true);
		} else {
			progressDialog.show();
		}
		String url = "";
		// A logged-in user's token and name are appended; otherwise the same parameters are sent
		// with empty values, so product details load without login.
		if (app.getUser_2() != null) {
			url = new StringBuilder(String.valueOf(app.getAppConfig()
					.getInterFaceAddress()))
					.append("&method=EC.Store.Product.Get").append("&format=xml")
					.append("&vid=").append(app.getVID())
					.append("&Access_Token=")
					.append(app.getUser_2().getAccessToken()).append("&UserName=")
					.append(app.getUser_2().getUserName()).append("&ProductId=")
					.append(productId).toString();
		} else {
			url = new StringBuilder(String.valueOf(app.getAppConfig()
					.getInterFaceAddress()))
					.append("&method=EC.Store.Product.Get").append("&format=xml")
					.append("&vid=").append(app.getVID())
					.append("&Access_Token=").append("&UserName=")
					.append("&ProductId=").append(productId).toString();
		}
		netTools.getFromUrl(GET_EC_PRODUCT_DETAIL, url, 1,
				getApplicationContext());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_eblistdetail_bg:
			// The dim overlay is shown while the popup is open; tapping it hides only the overlay.
			iv_eblistdetail_bg.setVisibility(View.GONE);
			break;
		case R.id.left_view:
			finish();
			break;
		case R.id.right_view:
			Dialog alertDialog = new AlertDialog.Builder(this).
			setTitle(R.string.app_name).
			setMessage("您确定要拨打电话咨询吗?").
			setPositiveButton("确定", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials the product's number directly rather than opening the
						// dialer, which needs the CALL_PHONE permission.
						Intent phoneIntent = new Intent("android.intent.action.CALL",  Uri.parse("tel:"+ecProductVo.getTel()));
						startActivity(phoneIntent);
					}
			}).setNegativeButton("取消",null).
			create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			break;
		case R.id.tv_eblistdetail_addtoshoppingcart:
			if(app.getUser_2()==null){
				showLoginDialog();
			}else{
				// operationType must be set before the popup opens, since confirmOrder reads it
				// when the user confirms.
				operationType = 0;
				popWindow.setDisplayButton(0);
				popWindow.show(v);
				iv_eblistdetail_bg.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.tv_eblistdetail_buynow:
			if(app.getUser_2()==null){
				showLoginDialog();
			}else{
				operationType = 1;
				popWindow.setDisplayButton(0);
				popWindow.show(v);
				iv_eblistdetail_bg.setVisibility(View.VISIBLE);
			}
			break;

		// The option button opens the same popup with display mode 1 and leaves operationType as
		// it was.
		case R.id.bt_eblistdetail_select:
			if(app.getUser_2()==null){
				showLoginDialog();
			}else{
				popWindow.setDisplayButton(1);
				popWindow.show(v);
				iv_eblistdetail_bg.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.main_pic:
			Intent intent = new Intent(EBBrandListDetailActivity.this,PhotoViewPagerActivity.class);
			List<ECProductPicVo> pics = ecProductVo.getEcProductPicVos();
			// The viewer gets the main picture first, then each product picture's big URL in
			// order; with two product pictures the array holds three URLs.
			String [] picUrls = new String[pics.size()+1];
			for (int i = 0; i < picUrls.length; i++) {
				if(i==0){
					picUrls[0] = ecProductVo.getMainPic();
				}else{
					picUrls[i] = pics.get(i-1).getBigUrl();
				}
			}
			intent.putExtra("imagePath", picUrls);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void showLoginDialog(){
		Dialog alertDialog = new AlertDialog.Builder(this).
		setTitle("提示").
		setMessage("您还未登录，确定登录吗?").
		setPositiveButton("确定", 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(EBBrandListDetailActivity.this.mContext,LoginActivity.class);
					// Tells LoginActivity that the login was started from this brand page.
					intent.putExtra("from", "brand");
					startActivity(intent);
				}
		}).setNegativeButton("取消",null).
		create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	// 当确定了购买所有物品
	public void confirmOrder(String confirmStr) {
		// The string is split on colons: the first part is stored in stockCount and the second in
		// stockID. Fewer than two parts throws ArrayIndexOutOfBoundsException.
		String [] strs = confirmStr.split(":");
		stockID = strs[1];
		stockCount = strs[0];
		// operationType 0 posts to the cart, passing the second part as addShopCartToServer's
		// count argument and the first as its StockID; 1 hides the overlay and opens checkout;
		// other values do nothing.
		if(operationType==0){
			//添加入购物车
			addShopCartToServer(strs[1], strs[0]);
		}else if(operationType==1){
			//立刻购买
			iv_eblistdetail_bg.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(mContext, ShoppingChargeActivity.class);
			intent.putExtra("ProductId", productId);	//商品的Id
			intent.putExtra("Count", strs[1]);			//该商品同一属性的数量
			intent.putExtra("StockID", strs[0]);		//该商品的属性Id
			startActivity(intent);
		}
	}

	@Override
	public void addShopingCart(String orderStr) {
		String [] strs = orderStr.split(":");
		stockID = strs[1];
		stockCount = strs[0];
		addShopCartToServer(strs[1], strs[0]);
		iv_eblistdetail_bg.setVisibility(View.GONE);
	}
	@Override
	public void immediatelyBuy(String orderStr) {
		String [] strs = orderStr.split(":");
		stockID = strs[1];
		stockCount = strs[0];
		Intent intent = new Intent();
		intent.setClass(mContext, ShoppingChargeActivity.class);
		intent.putExtra("ProductId", productId);
		intent.putExtra("Count", strs[1]);
		intent.putExtra("StockID", strs[0]);
		startActivity(intent);
		iv_eblistdetail_bg.setVisibility(View.GONE);
	}
	@Override
	public void autoClose(String text) {
		iv_eblistdetail_bg.setVisibility(View.GONE);
	}
	/**
	 * All values travel in the query string, so the posted parameter list is empty; the reply
	 * reaches onSuccess under POST_EC_PRODUCT_TO_SHOP_CAR, which shows the success or failure
	 * toast.
	 */
	private void addShopCartToServer(String count ,String StockID) {
		String url = "";
		if (app.getUser_2() != null) {
			url = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()))
			.append("&method=EC.Customer.ShoppingCar.Item.Add")
			.append("&format=xml")
			.append("&vid=").append(app.getVID())
			.append("&Access_Token=").append(app.getUser_2().getAccessToken())
			.append("&UserName=").append(app.getUser_2().getUserName())
			.append("&ProductId=").append(productId)
			.append("&Count=").append(count)
			.append("&StockID=").append(StockID).toString();
		} else {
			url = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()))
			.append("&method=EC.Customer.ShoppingCar.Item.Add")
			.append("&format=xml")
			.append("&vid=").append(app.getVID())
			.append("&Access_Token=")
			.append("&UserName=")
			.append("&ProductId=").append(productId)
			.append("&Count=").append(count)
			.append("&StockID=").append(StockID).toString();
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTools.postToUrl(POST_EC_PRODUCT_TO_SHOP_CAR, url, params);
		iv_eblistdetail_bg.setVisibility(View.GONE);
	}

	/**
	 * Drops references to views, helpers and data once the activity is gone. Because hwdSaxParser
	 * becomes null, a detail or cart reply that arrives later returns early in onSuccess.
	 */
	protected void onDestroy() {
		super.onDestroy();

		topView = null;

		doubleListView.removeAllViews();
		doubleListView = null;

		// The first two fragments are removed one at a time, each guarded by a size check, before
		// the list is cleared and released.
		if (mFragments != null && mFragments.size() > 0) {
			mFragments.remove(0);
		}

		if (mFragments != null && mFragments.size() > 0) {
			mFragments.remove(0);
		}

		mFragments.clear();
		mFragments = null;
		serviceDescFragment = null;
		productDescFragment = null;
		backView = null;
		tv_eblistdetail_addtoshoppingcart = null;
		tv_eblistdetail_buynow = null;
		iv_eblistdetail_bg = null;
		popupWindow = null;
		et_eblistdetail_size = null;
		bt_eblistdetail_select = null;
		titleLayout = null;
		netTools = null;
		hwdSaxParser = null;
		ecProductVo = null;
		mainPicView = null;
		asyncImageLoader = null;
		productNameView = null;
		productPriceView = null;
		productOldPriceView = null;
		productShipCostView = null;
		titleRightView = null;
		titleLabelView = null;
		popWindow = null;
		ecPopData = null;
		productStatusView = null;
		productDiscountView = null;
		progressDialog = null;
		eblistdetailSelectLayout = null;
		// Replaces the content with an empty layout so the old view tree is detached before the
		// collection request.
		setContentView(R.layout.view_null);
		System.gc();
	}

}
