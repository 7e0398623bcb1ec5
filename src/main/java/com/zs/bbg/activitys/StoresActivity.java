/*
 * Lets the user pick stores, grouped by province and city, and saves the picks as one
 * comma-separated ID string. onCreate uses the launch extras and the saved store IDs to decide
 * whether to show the picker or go straight to MainActivity. When the picker is shown, initData
 * registers network callbacks and requests the store list, and the success callback fills the
 * expandable list through setData. The groups list is shared with the adapter, and storesIdList
 * tracks the checked children as they are toggled one by one or through the header's select-all
 * toggle. Saving writes the same string to four preference keys and, depending on the source,
 * flags a main refresh, sets a result or opens MainActivity.
 */
package com.zs.bbg.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.ExpandBaseAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.utils.ToolsUtility;
import com.zs.bbg.vo.ChildData;
import com.zs.bbg.vo.GroupData;
import com.zs.bbg.vo.StoreVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 门店筛选Activity
 */
public class StoresActivity extends BaseActivity {
	
	private TextView titleLabelView;
	private TextView left_view;
	private TextView tipsView;
	
	private ExpandableListView exList;
	private View exListHeader;
	private ImageView nullData_imgView;
	
	/**
	 * True means every listed store is checked, so a header click clears all with setAll(0); false
	 * makes the next click check all with setAll(1).
	 */
	private boolean isAll = true;
	
	/**
	 * 此ArrayList必须声明为全局！在孩子项listview中取得的总数是由这个ArrayList的大小决定的 
	 */
	private ArrayList<GroupData> groups;
	private ExpandBaseAdapter adapter;
	/**
	 * Parsed stores, replaced on each successful response and reread by setData and setAll to
	 * rebuild the groups.
	 */
	private List<StoreVo> stores;
	
	
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private List<String> Province = new ArrayList<String>();
	/**
	 * Kept in step with each child's check flag by the child click handler, setData and setAll;
	 * saving is refused while it is empty.
	 */
	private List<String> storesIdList = new ArrayList<String>();// 选中的门店id
	
	private NetTools.OnRequestResult onRequestResult;
	private NetTools netTool;
	private ProgressDialog progressDialog;
	private Handler handler;
	/**
	 * Passed to getFromUrl and matched in onSuccess, so only the store-list response reaches
	 * setData.
	 */
	private static final int REQUEST_FOR_CMD_GET_STORE_LIST			=113;
	
	/**
	 * The seed "1" always comes first in the saved string; with picks "5" and "9" it becomes
	 * "1,5,9". setData never lists the store whose id is "1", yet that id is always saved.
	 */
	private String storesId = "1";
	private boolean isFromSubject = false; // 标识是不是由 subjectActivity界面跳过来的
	private String   isFrom = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_main);
		// The picker is built for the subject, fund, group and gift sources, or when the saved
		// store IDs equal the empty string. A splash launch, or any other launch with saved IDs,
		// opens MainActivity and finishes without building views. Calling equals on the constant
		// strings tolerates a null isFrom.
		isFromSubject =   getIntent().getBooleanExtra("isFromSubject", false);
		isFrom 		  =   getIntent().getStringExtra("isFrom");
		if(isFromSubject){
			initViews();
			initData();
		}else if("fromFund".equals(isFrom)){// 基金详情进来的  
			initViews();
			initData();
		}else if("fromGroup".equals(isFrom)){//  团购Activity过来的
			initViews();
			initData();
		}else if("fromGift".equals(isFrom)){// 礼品详情进来的  
			initViews();
			initData();
		}else if("fromSplash".equals(isFrom)){// 闪屏界面进来的
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else if("".equalsIgnoreCase(Preferences.getStoreIds())){// 说明门店筛选没有值
			initViews();
			initData();
		}else{// 门店筛选有值
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			// This static flag on SubjectActivity is reset whenever the picker is left through
			// this button or the back key.
			SubjectActivity.isFromSubject = false;// 重置为初始状态 
			finish();
			break;
		case R.id.right_view:
			if(storesIdList.size() == 0){
				showToast("请选择至少一个门店");
			}else{
				for(int i = 0; i < storesIdList.size(); i ++){
					storesId = storesId+","+storesIdList.get(i).toString();
				}
			
			// A null isFrom (first-run picker) and the subject source only save. The group, gift
			// and fund sources also set IS_REFRESH_MAIN_CHILD, and gift also returns RESULT_OK to
			// its caller. Any other non-null isFrom saves nothing; every branch that saves writes
			// the same string to all four keys.
			if(isFromSubject || isFrom == null){
				Preferences.setSubjectStoreIds(storesId);
				Preferences.setGroupStoreIds(storesId);
				Preferences.setGiftStoreIds(storesId);
				Preferences.setFundStoreIds(storesId);
			}else if("fromGroup".equals(isFrom)){
				Constants.IS_REFRESH_MAIN_CHILD = true;
				Preferences.setSubjectStoreIds(storesId);
				Preferences.setGroupStoreIds(storesId);
				Preferences.setGiftStoreIds(storesId);
				Preferences.setFundStoreIds(storesId);
			}else if("fromGift".equals(isFrom)){
				Constants.IS_REFRESH_MAIN_CHILD = true;
				setResult(Activity.RESULT_OK);
				Preferences.setSubjectStoreIds(storesId);
				Preferences.setGroupStoreIds(storesId);
				Preferences.setGiftStoreIds(storesId);
				Preferences.setFundStoreIds(storesId);
			}else if("fromFund".equals(isFrom)){
				Constants.IS_REFRESH_MAIN_CHILD = true;
				Preferences.setSubjectStoreIds(storesId);
				Preferences.setGroupStoreIds(storesId);
				Preferences.setGiftStoreIds(storesId);
				Preferences.setFundStoreIds(storesId);
			}
			// MainActivity is opened only for the first-run case (null isFrom) and the group
			// source; the subject, gift and fund sources just finish back to their caller.
			if(!isFromSubject && !("fromGift").equals(isFrom) && !"fromFund".equals(isFrom)){
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
			}
			break;

		case R.id.img_stores_null_data:
			// The timeout and error callbacks show this image; tapping it hides it and repeats the
			// request.
			nullData_imgView.setVisibility(View.INVISIBLE);
			getStores();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initViews() {
		left_view = (TextView) findViewById(R.id.left_view);
		left_view.setOnClickListener(this);
		
		// With no locally saved store ID, the back button is hidden, so a first-time user has to
		// save a selection; dispatchKeyEvent applies the same rule to the hardware back key.
		if(ToolsUtility.getStoreIDFromLocal() == null){
			left_view.setVisibility(View.INVISIBLE);
		}
		
		titleLabelView = (TextView) findViewById(R.id.center_view);
		titleLabelView.setVisibility(View.VISIBLE);
		titleLabelView.setText("筛选门店");
		
		nullData_imgView = (ImageView) findViewById(R.id.img_stores_null_data);
		nullData_imgView.setOnClickListener(this);
		
		TextView btn_stores = (TextView)findViewById(R.id.right_view);
		btn_stores.setOnClickListener(this);
		btn_stores.setText("保存");

		// The adapter keeps this list instance, and setData and setAll change it in place, so it
		// must not be reassigned later.
		groups = new ArrayList<GroupData>();
		adapter = new ExpandBaseAdapter(this, groups);

		exList = (ExpandableListView) findViewById(R.id.layoutExListView);
		
		exListHeader = LayoutInflater.from(this).inflate(R.layout.stores_header_all, null);
		tipsView = (TextView) exListHeader.findViewById(R.id.ly_stores_tips_label);
		tipsView.setText("您可以选择更多的门店，获取它们的信息");
		// The header stays hidden until a response with at least one store arrives.
		exListHeader.setVisibility(View.GONE);
		exListHeader.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isAll){
					setAll(0);
					isAll = false;
				}else{
					setAll(1);
					isAll = true;
				}
			}
		});
		exList.addHeaderView(exListHeader);

		exList.setAdapter(adapter);
		exList.setGroupIndicator(null);// 去掉组指示图表
		exList.setDivider(null);

		// 设置子项点击事件
		exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Toggles the tapped child. Unchecking removes its ID from storesIdList by a
				// case-insensitive match, and checking appends it; returning false leaves the
				// list's default click handling in place.
				if (groups.get(groupPosition).getChild(childPosition).isCheck()) {
					groups.get(groupPosition).getChild(childPosition).setCheck(
							false);
					int index = getStoresListIndex(groups.get(groupPosition).getChild(childPosition).getStrore_id(), storesIdList);
					storesIdList.remove(index);
					Log.e("is", "选择取消");
				} else {
					groups.get(groupPosition).getChild(childPosition).setCheck(
							true);
					storesIdList.add(groups.get(groupPosition).getChild(
							childPosition).getStrore_id());
					Log.e("is", "选择");
				}
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	@Override
	protected void initData() {
		stores = new ArrayList<StoreVo>();
		netTool = new NetTools(this);
		// Callbacks must be registered before getStores sends the request, because results only
		// arrive through onRequestResult.
		iniNetRequestEvent();
		getStores();
	}

	
	/*******************************************************************************************************
	*									网络请求
	*******************************************************************************************************/
	// 初始化网络请求服务
	private void iniNetRequestEvent()
	{
		onRequestResult = new NetTools.OnRequestResult()
		{

			@Override
			public void onTimeOut(int requestcode)
			{
				// A timeout only dismisses the dialog and shows the retry image; unlike onError,
				// it shows no toast.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				nullData_imgView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int requestcode, String respondStr)
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode)
				{
				case REQUEST_FOR_CMD_GET_STORE_LIST:
					System.out.println(respondStr);
					// Clearing first replaces the stores instead of adding to them, but setData
					// adds to groups without clearing it.
					stores.clear();
					stores.addAll(parser.parseStoreList(respondStr));
					if(stores.size() > 0){
						exListHeader.setVisibility(View.VISIBLE);
					}
					setData();
					break;
				default:
					break;
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr)
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				nullData_imgView.setVisibility(View.VISIBLE);
				showToast(errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	// 获取门店信息
	private void getStores(){
		// Requests up to 100 stores from page 0, passing the saved province and city; the XML
		// response is parsed in onSuccess.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=Stores.get"
				+ "&OS=android"
				+ "&vid=" + app.getVID()
				+ "&IsFull=1"
				+ "&PageIndex=0"
				+ "&PageSize=100"
				+ "&MyProvince=" +  Preferences.getLocationProvince()
				+ "&MyCity=" +  Preferences.getLocationCity();
		Log.e("url-----", url);
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_STORE_LIST, url, 86400000, this);
		// The dialog is shown after the request is issued and is cancelable; each callback
		// dismisses it if it is still showing.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, true);
	}
	
	/*******************************************************************************************************
	*									树形列表数据处理
	*******************************************************************************************************/
	/**
	 * 根据组名判断视图中是否存在这个模型
	 * 
	 * @return true：存在 ，false：不存在
	 */
	private boolean isContainGroupName(String key, ArrayList<GroupData> groupList) {
		// A null list counts as not found, and names match ignoring case, so "Guangdong Shenzhen"
		// matches "guangdong shenzhen".
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).getName().equalsIgnoreCase(key)) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 *  通过区域名称获得区域model的index
	 */
	private int getGroupIndex(String key, ArrayList<GroupData> groupList) {
		// Uses the same case-insensitive matching as isContainGroupName and returns the first
		// matching position, or -1.
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).getName().equalsIgnoreCase(key)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	/**
	 *  通过门店的id查找该门店在已选列表中的位置
	 *  @return 在列表中的位置，未找到返回-1
	 */
	private int getStoresListIndex(String StoresId, List<String> storesList) {
		// A null list or no case-insensitive match gives -1; each comparison is logged.
		if (storesList != null) {
			for (int i = 0; i < storesList.size(); i++) {
				Log.e("duibi---",StoresId+"===="+storesList.get(i).toString());
				if (storesList.get(i).equalsIgnoreCase(StoresId)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	private void setData(){
		/**
		 * 设置数据
		 */
		for (int i = 0; i <stores.size(); i++) {
			if(!"1".equals(stores.get(i).getId())){
			String Group_name = stores.get(i).getProvince()+" "+ stores.get(i).getCity();
			if (!isContainGroupName(Group_name, groups)) {
				GroupData group = new GroupData();
				group.setName(Group_name);
				groups.add(group);
			}
			}
		}
		// Each source restores its own previously saved selection; a null result leaves every
		// store unchecked.
		ArrayList<String> selectedStoreIds = null;
		if(isFromSubject){
			selectedStoreIds  = ToolsUtility.getSubjectStoreIDFromLocal();
		}else if("fromGroup".equals(isFrom)){
			selectedStoreIds  = ToolsUtility.getGroupStoreIDFromLocal();
		}else if("fromGift".equals(isFrom)){
			selectedStoreIds  = ToolsUtility.getGiftStoreIDFromLocal();
		}else if("fromFund".equals(isFrom)){
			selectedStoreIds  = ToolsUtility.getFundStoreIDFromLocal();
		}else{
			selectedStoreIds  = ToolsUtility.getStoreIDFromLocal();
		}
		
		for (int i = 0; i <stores.size(); i++) {
			if(!"1".equals(stores.get(i).getId())){
				
			String Group_name = stores.get(i).getProvince()+" "+ stores.get(i).getCity();
			int index = getGroupIndex(Group_name, groups);
			if (index >= 0) {
				GroupData group = groups.get(index);
				if (group != null) {
					ChildData child = new ChildData();
					child.setStrore_id(stores.get(i).getId());
					child.setStrore_name(stores.get(i).getName());
					//判断是否已经筛选过了的数据
					if(selectedStoreIds != null){
						if (selectedStoreIds.contains(stores.get(i).getId())) {
							child.setCheck(true);
							storesIdList.add(stores.get(i).getId());
						}else{
							child.setCheck(false);
							if(isAll){
								isAll = false;
							}
						}
					}else{
						child.setCheck(false);
						if(isAll){
							isAll = false;
						}
					}
					group.addChild(child);
					}
				}
			}
		}
		
		// Every group is expanded once it has been filled.
		int groupCount = adapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			exList.expandGroup(i);
		}
		adapter.notifyDataSetChanged();
	}
	
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key-down is always consumed. The activity finishes unless no store ID is
			// saved and stores have loaded, in which case a toast asks for a selection; with an
			// empty list, for example after a failed load, the user can still leave.
			if(ToolsUtility.getStoreIDFromLocal() == null){
				if(stores.size() == 0){
					SubjectActivity.isFromSubject = false;// 重置为初始状态 
					finish();
				}else{
					showToast("请选择至少一个门店");
				}
			}else{
				SubjectActivity.isFromSubject = false;// 重置为初始状态 
				finish();
			}
			flag = true;
		} else {
			// Other keys, and the back key-up, go to the default dispatch.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	
	private void setAll(int type){
		// Rebuilds groups and children from stores, clearing both lists in place so the adapter
		// keeps the same instances. Type 0 unchecks every store and leaves storesIdList empty; any
		// other value checks every store and records every ID.
		groups.clear();
		storesIdList.clear();
		for (int i = 0; i <stores.size(); i++) {
			if(!"1".equals(stores.get(i).getId())){
			String Group_name = stores.get(i).getProvince()+" "+ stores.get(i).getCity();
			if (!isContainGroupName(Group_name, groups)) {
				GroupData group = new GroupData();
				group.setName(Group_name);
				groups.add(group);
			}
			}
		}
		
		for (int i = 0; i <stores.size(); i++) {
			if(!"1".equals(stores.get(i).getId())){
			String Group_name = stores.get(i).getProvince()+" "+ stores.get(i).getCity();
			int index = getGroupIndex(Group_name, groups);
			if (index >= 0) {
				GroupData group = groups.get(index);
				if (group != null) {
					ChildData child = new ChildData();
					child.setStrore_id(stores.get(i).getId());
					child.setStrore_name(stores.get(i).getName());
					if(type == 0){
						storesIdList.clear();
						child.setCheck(false);
					}else{
						storesIdList.add(stores.get(i).getId());
						child.setCheck(true);
					}
					group.addChild(child);
				 }
				}
			}
		  }
		
		// The adapter redraws from the rebuilt groups.
		adapter.notifyDataSetChanged();
	}
	
}
