/*
 * Shows a paged list of gifts that can be exchanged for points, loaded as XML through NetTools.
 * onCreate builds the views and then calls initData, which requests the categories; the category
 * reply picks a category, reads the store ids and requests the first page of gifts. Later pages
 * are requested by pull-to-refresh, scrolling to the end, or picking a category in the popup.
 * onResume checks login and asks for the member card status. Every reply comes back through
 * onSuccess, onTimeOut or onError and is told apart by its request code, so pageIndex,
 * isLoadingMore, totalNum, category and data are shared across these paths.
 */
package com.zs.bbg.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.adapters.GiftListAdapter;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.vo.GiftCategoryVo;
import com.zs.bbg.vo.GiftResponseVo;
import com.zs.bbg.vo.GiftVo;
import com.zs.bbg.vo.MemberCardVo;
import com.zs.bbg.widgets.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：积分兑礼
 */
public class GiftExchangeActivity extends BaseActivity implements NetTools.OnRequestResult{
	private TextView titleLabelView;
	private TextView titleRightView;
	private TextView titleLeftView;
	private TextView loginOrBindView;
	private TextView loginOrBindLabelView;
	private TextView switchCategoryView;//切换分类
	private List<GiftCategoryVo> categories;
	private MygridViewadapter mygridViewadapter;
	private List<Map<String, String>> newCategoryList;
	/**
	 * Sent as PageSize, so each gift-list request asks for 20 gifts.
	 */
	private  int pageCount = 20;
	/**
	 * Zero-based. When it is 0, the next gift-list reply replaces the list instead of appending to
	 * it. A failed request steps it back by one.
	 */
	private int pageIndex;//当前页
	/**
	 * Gift count reported by the server. The scroll listener compares it with the rows already
	 * loaded to decide whether another page exists.
	 */
	private int totalNum;//总条数
	/**
	 * Blocks a second load-more request while one is pending. Any gift-list reply, timeout or
	 * error clears it.
	 */
	private boolean isLoadingMore;//正在加载更多
	private String storeIds;//统一使用商家门店id
	private NetTools netTools;
	private ImageView nullBg;
	private PopupWindow popupWindow;
	private List<GiftVo> data;
	private MyListView giftListView;
	private GiftListAdapter adapter; 
	private TextView footerTextView;//底部提示条
	private View footerView;
	private GiftResponseVo giftResponseVo;
	private MemberCardVo memberCard;
	/**
	 * When empty, getGifts leaves the Category parameter out of the URL.
	 */
	private String category = "" ;
	
	/**
	 * Passed to netTools with each request and switched on in the three callbacks to route the
	 * reply.
	 */
	private final static int  REQUEST_CATEGORY = 0;//分类
	private final static int  REQUEST_GIFT_LIST = 1;//获取礼品列表
	private final static int REQUEST_MEMBER_STATUS = 2 ;//获取会员卡绑定状态
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		initViews();
		initData();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
			case R.id.right_view:
				Intent intent = new Intent(mContext , StoresActivity.class);
				intent.putExtra("isFrom", "fromGift");//标示来自积分兑礼页面
				startActivity(intent);
				break;
		case R.id.gift_type_select:
			showCategoryDialog();
			break;
		default:
			break;
		}
	}
	
    @Override
    protected void onResume() {
    	//判断是否已经登录
    			if(app.getUser_2()==null){
    				loginOrBindLabelView.setText("您还未登录");
    				loginOrBindView.setText("登录");
    			}else{
    				String url = app.getAppConfig().getInterFaceAddress()+"&format=xml&method=User.MemberCard.Get&vid="+app.getVID()+"&AccessToken="+app.getUser_2().getAccessToken()+"&userName="+app.getUser_2().getUserName();
    				netTools.getFromUrl(REQUEST_MEMBER_STATUS,url,1, mContext);
    				//是否已绑定会员卡
    					if(Constants.isBindMemberCard){
    						if(memberCard == null){
    							//尚未获取到会员卡信息
    							loginOrBindLabelView.setText("剩 积分");
    						}else{
    							//已绑定会员卡
    							loginOrBindLabelView.setText("剩"+memberCard.getPoints()+"积分");
    						}
    						loginOrBindView.setText("兑换记录");
    					}else{
    						loginOrBindLabelView.setText("您还未绑定会员卡");
    						loginOrBindView.setText("绑定");
    					}
    			}
    			// A global flag forces a full reload from page 0 with freshly read store ids.
    			// Clearing it afterwards keeps later resumes from reloading again.
    			if(Constants.IS_REFRESH_MAIN_CHILD){
    				showLoading();
    				pageIndex = 0;
    				storeIds = Preferences.getGiftStoreIds();//统一使用商家门店id
    				getGifts();
    				Constants.IS_REFRESH_MAIN_CHILD = false;
    			}
    	super.onResume();
    }
    
   //显示分类dialog
	private void showCategoryDialog() {
		View view =  getLayoutInflater().inflate(R.layout.group_switchshop, null);
		// A new popup, one third of the screen wide, is built on every click. It reuses the same
		// category adapter.
		popupWindow = new PopupWindow(view, screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView ListView =(ListView) view.findViewById(R.id.main_swithshop_list);
		ListView.setAdapter(mygridViewadapter);
		ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				showLoading();
				switchCategoryView.setText(newCategoryList.get(position).get("name"));
				if(popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Resetting pageIndex to 0 makes the reply replace the current list rather than
				// append to it.
				category = newCategoryList.get(position).get("id");
				pageIndex = 0;
				getGifts();
			}
		});
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);// 取得焦点
		// 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.showAsDropDown(switchCategoryView, screenWidth/3, 1);
	}

	@Override
	protected void initViews() {
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setText("积分兑礼");
		titleRightView = (TextView) findViewById(R.id.right_view);
		titleRightView.setOnClickListener(this);
		titleRightView.setText("");
		titleRightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stores_choose_other, 0, 0, 0);
		titleLeftView = (TextView) findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);
		loginOrBindLabelView = (TextView) findViewById(R.id.bind_member_card_hint);//剩下多少积分
		loginOrBindView = (TextView) findViewById(R.id.bind_member_card);//绑定
		loginOrBindView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action depends on the button's current text, which onResume and the member
				// status reply set. These strings must stay identical to the ones set there.
				String tag = loginOrBindView.getText().toString();
				if(tag.equals("登录")){
					Intent i = new Intent(mContext, LoginActivity.class);
					startActivity(i);
				}else if(tag.equals("兑换记录")){
					String url = (app.getAppConfig().getRestfulServerIP())+app.getAppConfig().getGiftHistory();
					Intent intent = new Intent(mContext , CommonWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "兑换记录");
					startActivity(intent);
				}else if(tag.equals("绑定")){
					String url = (app.getAppConfig().getRestfulServerIP())+app.getAppConfig().getBindNewMemberCard();
					Intent intent = new Intent(mContext ,CommonWebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", "绑定");
					startActivity(intent);
				}
			}
		});
		giftListView = (MyListView) findViewById(R.id.gift_list);
		giftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> paret, View arg1, int positon, long id) {
				if(app.getUser_2()==null){
					Intent i = new Intent(mContext, LoginActivity.class);
					startActivity(i);
				}else{
					// List positions are shifted by one against data. With 3 gifts, positions 1 to
					// 3 map to data 0 to 2, while the footer at position 4 fails the check and is
					// ignored.
					if(positon <= data.size()){
						String url = (app.getAppConfig().getRestfulServerIP())+app.getAppConfig().getGiftDetail()+data.get(positon - 1).getGiftId();
						Intent intent = new Intent(mContext ,CommonWebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", "礼品详情");
						startActivity(intent);
					}
				}
			}
		});
		switchCategoryView = (TextView) findViewById(R.id.gift_type_select);//切换分类
		switchCategoryView.setOnClickListener(this);
		//网络请求
		netTools = new NetTools();
		netTools.setOnRequestResult(this);
		//出错提示
		nullBg = (ImageView) findViewById(R.id.null_bg);
		nullBg.setVisibility(View.GONE);
		//底部提示条
		footerView = getLayoutInflater().inflate(R.layout.list_footer, null);
		footerTextView = (TextView) footerView.findViewById(R.id.textview_fotter_text);
		footerTextView.setText("");
		// Added here, before initData sets the adapter, because older Android versions accept
		// footers only before an adapter is attached.
		giftListView.addFooterView(footerView);
	}

	@Override
	protected void initData() {
		// The dialog is closed by the gift-list reply, a timeout or an error.
		showLoading();
		data = new ArrayList<GiftVo>();
		adapter = new GiftListAdapter(this, data , giftListView);
		giftListView.setAdapter(adapter);
		giftListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				getGifts();
			}
		});
		//滑动到底部逻辑
		giftListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//上滑动
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){ 
					//滑动至底部
					if (!isLoadingMore && giftListView.getLastVisiblePosition() == giftListView.getCount() - 1){
						//有内容时
						if((giftListView.getCount() - 2)<totalNum){
							isLoadingMore = true;
							pageIndex++;
							footerTextView.setText("正在加载中...");
							getGifts();
						}else{
							if(totalNum == 0){
								footerTextView.setText("暂无数据");
							}else{
								footerTextView.setText("切换门店，查看更多内容");
							}
						}
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				giftListView.setFirstItemIndex(firstVisibleItem);
			}
		});
		mygridViewadapter = new MygridViewadapter();
		newCategoryList = new ArrayList<Map<String,String>>();
		// The first gift-list request comes only from the category reply, so gifts always load
		// after the categories.
		getCategory();//获取礼品分类
	}
	
	private void getCategory(){
		String url = app.getAppConfig().getInterFaceAddress()+"&format=xml&method=Gift.Category.get&vid="+app.getVID();
		netTools.getFromUrl(REQUEST_CATEGORY, url, 0, mContext);
	}
	
	//获取礼品列表
	private void getGifts(){
		String url;
		if(category != null && !category.equals("")){
			url = app.getAppConfig().getInterFaceAddress()+"&format=xml&method=Gifts.get&vid="+app.getVID()+"&PageIndex="+pageIndex+"&PageSize="+pageCount+"&Category="+category+"&storeIds="+storeIds;
		}else{
			url = app.getAppConfig().getInterFaceAddress()+"&format=xml&method=Gifts.get&vid="+app.getVID()+"&PageIndex="+pageIndex+"&PageSize="+pageCount+"&storeIds="+storeIds;
		}
		netTools.getFromUrl(REQUEST_GIFT_LIST,url,0, mContext);
	}

	@Override
	public void onSuccess(int requestcode, String respondStr) {
			switch (requestcode) {
			case REQUEST_CATEGORY:
				HWDSAXParser hwdsaxParser = new HWDSAXParser();
				categories = hwdsaxParser.parseGiftCategory(respondStr);
				// Categories with code "0" stay out of the popup. The first parsed category is
				// still used as the initial selection, even if it was filtered out.
				for (GiftCategoryVo gift : categories) {
					if(!"0".equals(gift.getCode())){
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", gift.getName());
						map.put("id", gift.getCode());
						newCategoryList.add(map);
					}
				}
				mygridViewadapter.notifyDataSetChanged();
				// The first category becomes the active filter before the first gift page is
				// requested.
				switchCategoryView.setText(categories.get(0).getName());
				category =categories.get(0).getCode();
				storeIds = Preferences.getGiftStoreIds();//统一使用商家门店id
				getGifts();//获取礼品列表
				break;
			case REQUEST_GIFT_LIST:
				closeLoading();
				isLoadingMore = false;
				hwdsaxParser = new HWDSAXParser();
				if(pageIndex == 0){//表示第一页，清空数据；否则为加载更多
					data.clear();
				}
				giftListView.onRefreshComplete();
				// totalNum is overwritten by every page's reply, so it always holds the server's
				// latest count.
				giftResponseVo = hwdsaxParser.parseGiftList(respondStr);
				totalNum = giftResponseVo.getCount();
				data.addAll(giftResponseVo.getData());
				// The footer says everything is shown once the loaded rows equal the total. For
				// example, pages of 20, 20 and 5 reach a total of 45.
				if(totalNum == data.size()){
					footerTextView.setText("切换门店，查看更多内容");
				}
				adapter.notifyDataSetChanged();
				nullBg.setVisibility(View.GONE);//隐藏没网络提示
				break;
			case REQUEST_MEMBER_STATUS:
				hwdsaxParser = new HWDSAXParser();
				memberCard = hwdsaxParser.parseMemberCard(respondStr);
				// Status "-1" means no card is bound. The global flag is updated so that the next
				// onResume shows the right state before its own reply arrives.
				if("-1".equals(memberCard.getStatus())){//错误信息
					loginOrBindLabelView.setText("您还未绑定会员卡");
					loginOrBindView.setText("绑定");
					Constants.isBindMemberCard = false;
				}else{
					if(memberCard == null){
						loginOrBindLabelView.setText("剩 积分");
					}else{
						//已绑定会员卡
						loginOrBindLabelView.setText("剩"+memberCard.getPoints()+"积分");
					}
					loginOrBindView.setText("兑换记录");
					Constants.isBindMemberCard = true;
				}
				break;
			}
	}

	@Override
	public void onTimeOut(int requestcode) {
		closeLoading();
		// Stepping pageIndex back lets the next scroll retry the failed page. For example, if page
		// 2 times out, pageIndex returns to 1 and the next load-more requests 2 again.
		if(requestcode == REQUEST_GIFT_LIST){
			isLoadingMore = false;
			if(pageIndex > 0){
				pageIndex--;
			}
		}
		switch (requestcode) {
		case REQUEST_CATEGORY:
			showToast("请求超时");
			break;
		case REQUEST_GIFT_LIST:
			showToast("请求超时");
			nullBg.setVisibility(View.VISIBLE);//显示没网络
			break;
		case REQUEST_MEMBER_STATUS:
			showToast("请求超时");
			break;
		}
		
	}

	@Override
	public void onError(int requestcode, int code, String errStr) {
		closeLoading();
		// Same rollback as for a timeout, so a failed page is requested again on the next scroll.
		if(requestcode == REQUEST_GIFT_LIST){
			isLoadingMore = false;
			if(pageIndex > 0){
				pageIndex--;
			}
		}
		switch (requestcode) {
		case REQUEST_CATEGORY:
			showToast(errStr);
			break;
		case REQUEST_GIFT_LIST:
			nullBg.setVisibility(View.VISIBLE);//显示没网络
			showToast(errStr);
			break;
		case REQUEST_MEMBER_STATUS:
			showToast(errStr);
			break;
		}
	
	}
	
	//分类列表
		 public class MygridViewadapter extends BaseAdapter{
				@Override
				public int getCount() {
					return newCategoryList.size();
				}
				@Override
				public Object getItem(int position) {
					return newCategoryList.get(position);
				}
				@Override
				public long getItemId(int position) {
					return position;
				}
				@Override
				public View getView(int position, View convertView,ViewGroup parent) {
					// A new row is inflated for every call, and the divider is hidden on the last
					// row only.
					View view = getLayoutInflater().inflate(R.layout.group_switchshoplist_item, null);
					TextView groupname = (TextView) view.findViewById(R.id.group_item_storename);
					groupname.setText(newCategoryList.get(position).get("name"));
					if(newCategoryList.size()-1 == position){
						ImageView dividerLine =(ImageView) view.findViewById(R.id.list_item_line);
						dividerLine.setVisibility(View.GONE);
					}
					return view;
				}
		    }
		 
		 
		    /**加载动画条**/
			private void showLoading() {
				// The dialog can be cancelled and shows no progress value. Each call stores a new
				// dialog in the field, and closeLoading acts on whichever one is stored.
				progressDialog = ProgressDialog.show(mContext, "Loading...", "正在加载", true,true);
			}

			/**关闭动画条**/
			private void closeLoading(){
				// The null check covers a call made before any dialog has been shown.
				if((progressDialog != null)&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
}
