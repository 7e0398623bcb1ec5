/*
 * Lets the user pick a store from a list fetched from the server and grouped by province and city,
 * then saves that choice. On creation it sets up the views, registers one shared network callback
 * and requests the store list. The parsed list is reordered so stores in the located city come
 * first, then built into expandable groups, with stores already saved locally shown as checked.
 * Tapping a store makes it the only checked one and tapping it again clears it, with storesIdList
 * tracking the result. The done button writes the choice to preferences, may report it to the
 * server and open the login screen, then closes; timeouts and errors show a tap-to-retry image.
 */
package com.zs.bbg.activitys;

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
import com.zs.bbg.activitys.user.LoginActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SingleStoresActivity extends BaseActivity {
    private ArrayList<GroupData> groups;
    private ExpandBaseAdapter adapter;           //可展开的ListView的适配器
    private ExpandableListView exList;    //可展开的ListView
    private boolean isAll = true;
    private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    private List<String> Province = new ArrayList<String>();
    
    private TextView back;
    private TextView right_view;
    
    /**
     * Ids of the currently checked stores; seeded by setData from the saved selection and changed
     * by child taps.
     */
    private List<String> storesIdList = new ArrayList<String>();
    /**
     * Id written to preferences and sent in the update request; assigned in onClick just before
     * saving.
     */
    private String storesId = "";
    private boolean isFromSubject = false;
    
	private NetTools netTool;
	private List<StoreVo> stores;
	private Handler handler;
	private ProgressDialog progressDialog;
	private View exListHeader;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Request codes let the single shared callback tell the store-list response from the
	 * user-update response.
	 */
	private final static int REQUEST_FOR_CMD_GET_STORE_LIST = 1;
	private ImageView nullData_imgView;
	private final static int REQUEST_FOR_CMD_UPDATE_USER_INFO = 2;
	private TextView tipsView;
	/**
	 * Value of the "isFrom" extra; "fromSplash" hides the back button and skips the server update.
	 */
	private String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stores_main);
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
			// At least one store must be checked, otherwise the screen stays open with a prompt.
			if(storesIdList.size()==0){
				showToast("请选择至少一个门店");
				return;
			}else{
				// Each pass overwrites storesId, so it ends up holding the last entry of
				// storesIdList; after a tap that is the single chosen store.
				for(int i=0;i<storesIdList.size();i++){
					storesId = storesIdList.get(i).toString();
				}
				Preferences.setStoreIds(storesId);
				saveFourStoreId(storesId);
			}
			if(!"fromSplash".equals(from)){
				updateUserInfo();
			}
			// When the main screen is not open, the login screen is started before this activity
			// finishes.
			if(!app.mainOpened){
				Intent newIntent = new Intent (this,LoginActivity.class);
				startActivity(newIntent);
				
				
			}
			Constants.isRefreshSubject=true;
			finish();
			break;
		case R.id.img_stores_null_data:
			// The empty-data image doubles as a retry button: it hides itself and re-requests the
			// list.
			nullData_imgView.setVisibility(View.INVISIBLE);
			getStores();
			break;
		}
    }

    /**
     * The same id string is stored under four separate preference keys.
     */
    private void saveFourStoreId(String storesId){
    	Preferences.setSubjectStoreIds(storesId);
    	Preferences.setGroupStoreIds(storesId);
    	Preferences.setGiftStoreIds(storesId);
		Preferences.setFundStoreIds(storesId);
    }
    private void updateUserInfo(){
    	// Only sent when a user object exists; the files map is empty, so the post carries just
    	// the params, and the reply arrives in onSuccess under REQUEST_FOR_CMD_UPDATE_USER_INFO.
    	if(app.getUser_2()!=null){
    		Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, File> files = new LinkedHashMap<String, File>();
            params.put("format", "xml");
            params.put("method", "User.info.update");
            params.put("AppKey", app.getAppConfig().getRestfuAppKey()); 
            params.put("vid", app.getVID());
            params.put("Access_Token", app.getUser_2().getAccessToken());
            params.put("UserName", app.getUser_2().getUserName());
            params.put("StoreIds", storesId);			
        	netTool.postFile(REQUEST_FOR_CMD_UPDATE_USER_INFO, app.getAppConfig().getPostServer(), params,files);
    	}

    }
    @Override
    protected void initViews() {
    	from = getIntent().getStringExtra("isFrom");
    	back = (TextView)findViewById(R.id.left_view);
    	back.setOnClickListener(this);
    	if("fromSplash".equals(from)){
    		back.setVisibility(View.INVISIBLE);
    	}else{
    		back.setVisibility(View.VISIBLE);
    	}
    	// Back is also hidden when no store ids are saved locally, so a first-time user cannot
    	// leave through that button without choosing.
    	if(ToolsUtility.getStoreIDFromLocal()==null){
    		back.setVisibility(View.INVISIBLE);
    	}
    	
		TextView title = (TextView)findViewById(R.id.center_view);
		title.setVisibility(View.VISIBLE);
		title.setText("我的门店");
		
		nullData_imgView =(ImageView)findViewById(R.id.img_stores_null_data);
		nullData_imgView.setOnClickListener(this);
		
    	right_view = (TextView)findViewById(R.id.right_view);
    	right_view.setText("完成");
    	right_view.setOnClickListener(this);
        //添加数据
        groups = new ArrayList<GroupData>();
        //创建自定义适配器
        adapter = new ExpandBaseAdapter(this, groups);
        exList = (ExpandableListView) findViewById(R.id.layoutExListView);
        exListHeader = LayoutInflater.from(this).inflate(R.layout.stores_header_all, null);
        tipsView = (TextView)exListHeader.findViewById(R.id.ly_stores_tips_label);
        tipsView.setText("您可以选择更多的门店，获取它们的信息");
        // Kept hidden until onSuccess receives a non-empty store list.
        exListHeader.setVisibility(View.GONE);
        exListHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
       // The header is added before setAdapter, which older ListView implementations require.
       exList.addHeaderView(exListHeader);
       exList.setAdapter(adapter);
       exList.setGroupIndicator(null);
       exList.setDivider(null);
        //点击子事件
        exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Checking an unchecked store first unchecks every child in every group, so at
                // most one store is checked and storesIdList is reset to that single id.
                if(!groups.get(groupPosition).getChild(childPosition).isCheck()){
                    	for(int j=0;j<groups.size();j++){
                    		for(int i=0;i<groups.get(j).getChildCount();i++){
                    			groups.get(j).getChild(i).setCheck(false);
                    		}
                    	}
                    groups.get(groupPosition).getChild(childPosition).setCheck(true);
                    storesIdList.clear();
                    storesIdList.add(groups.get(groupPosition).getChild(childPosition).getStrore_id());
                    Log.e("is","选择");
                }else{
                    // Tapping a checked store unchecks it and removes its id at the position found
                    // by getStoresListIndex.
                    groups.get(groupPosition).getChild(childPosition).setCheck(false);
                    int index = getStoresListIndex(groups.get(groupPosition).getChild(childPosition).getStrore_id(), storesIdList);
                    storesIdList.remove(index);
                    Log.e("is","选择取消");
                }
                adapter.notifyDataSetChanged();
                // Returning false reports the click as not handled by this listener.
                return false;
            }
        });

    }

    @Override
    protected void initData() {
    	stores =new ArrayList<StoreVo>();
    	netTool =new NetTools(this);
    	// The callback is registered before getStores runs, so the first response has a receiver.
    	iniNetRequestEvent();
    	getStores();
    	
    }

    private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			// 链接服务器超时
			@Override
			public void onTimeOut(int requestcode) {
				if ((progressDialog != null) && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Showing the image offers the user a retry through onClick.
				nullData_imgView.setVisibility(View.VISIBLE);
			}

			// 链接服务器成功
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_STORE_LIST:
					stores.clear();
					stores.addAll(parser.parseStoreList(respondStr));
					// The reordered list replaces the field, so setData sees local-city stores
					// first.
					stores =putUsualStoreToFirst(stores);
					// The header appears only when at least one store was parsed; setData runs
					// either way.
					if(stores.size()>0){
						exListHeader.setVisibility(View.VISIBLE);
					}
					setData();
					
					break;
				case REQUEST_FOR_CMD_UPDATE_USER_INFO:
					// A toast appears only for a case-insensitive "ok" result; any other result is
					// silent.
					if ("ok".equalsIgnoreCase(parser.parseUserUpdateResult(respondStr).getResult())) {
						showToast("更新信息成功");
					}

					break;
				default:
					break;
				}
			}

			// 链接服务器失败
			@Override
			public void onError(int requestcode, int errCode, String errStr) {
				if(progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				nullData_imgView.setVisibility(View.VISIBLE);
				showToast( errStr);
			}

		};
		netTool.setOnRequestResult(onRequestResult);
	}
    //请求门店列表，结果缓存一天
    private void getStores(){
    	String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method="
				+ "Stores.get" + 
				"&OS=" + "android" + 
				"&vid=" + app.getVID() +
				"&IsFull=" + "1" +
				"&PageIndex=0&PageSize=100" +
				"&MyProvince=" + Preferences.getLocationProvince() + 
				"&MyCity=" + Preferences.getLocationCity();
		Log.e("url-----",url);
		// Requests page 0 with a page size of 100; the cache time is 24*60*60*1000 = 86,400,000
		// ms.
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_STORE_LIST, url, 24 * 60 *60 * 1000,this);
		// The dialog is indeterminate and cancelable, and each callback dismisses it if still
		// showing.
		progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
				true, true);
    }
    
    /**
     * Stable partition: with located city "X" and stores [A(Y), B(X), C(X)], the result is [B, C,
     * A]; matching uses contains, so a city name that only contains "X" also counts.
     */
    private List<StoreVo> putUsualStoreToFirst(List<StoreVo> stores){
    	List<StoreVo> tempStoreVo = new ArrayList<StoreVo>();
    	if(Preferences.getLocationCity()!=null && !"".equals(Preferences.getLocationCity())){
        	String city = Preferences.getLocationCity();
        	
        	//获取城市门店
        	for(StoreVo storeVo : stores){
        		if(storeVo.getCity().contains(city)){
        			tempStoreVo.add(storeVo);
        		}
        	}
        	
    		//清除城市门店
        	for(StoreVo storeVo : tempStoreVo){
        		if(storeVo.getCity().contains(city)){
        			// Removes from the list that was passed in, so the caller's list is changed as
        			// well.
        			stores.remove(storeVo);
        		}
        	}
        	
        	//将城市门店添加到开头
        	tempStoreVo.addAll(stores);
    	} else {
    		// With no located city, the same list is returned unchanged.
    		tempStoreVo = stores;
    	}
    	
    	return tempStoreVo;
    }
    //方法：判断groups中是否包含group.getName()
    private boolean isContainGroupName(String key, ArrayList<GroupData> groupList) {
        if (groupList != null) {

            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getName().equalsIgnoreCase(key)) {

                    return true;
                }
            }

        }
        return false;
    }

    //方法：获取组名在groups中的下标
    private int getGroupIndex(String key, ArrayList<GroupData> groupList) {
        if (groupList != null) {

            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getName().equalsIgnoreCase(key)) {

                    return i;
                }
            }

        }
        return -1;
    }
    //方法：获取List中是否含有当前选择门店
    private int getStoresListIndex(String StoresId, List<String> storesList) {
        if (storesList != null) {

            for (int i = 0; i < storesList.size(); i++) {
            	Log.e("duibi---",StoresId+"===="+storesList.get(i).toString());
                if (storesList.get(i).equalsIgnoreCase(StoresId)) {

                    return i;
                }
            }

        }
        return -1;
    }
    
    //添加数据
    private void setData() {
    	// First pass creates one group per distinct "province city" name, in order of first
    	// appearance, skipping the store with id "1".
    	for(int i=0;i<stores.size();i++){
    		if(!"1".equals(stores.get(i).getId())){
    			String Group_name = stores.get(i).getProvince() + " " +stores.get(i).getCity();
                    if (isContainGroupName(Group_name, groups) == false) {
                    	GroupData group = new GroupData();
                        group.setName(Group_name);
                        groups.add(group);
                    }
    		}
    	}
    	
    	// Second pass appends each store as a child of its group; stores in the saved selection
    	// are checked and added to storesIdList, and any unchecked store clears isAll.
    	ArrayList<String> selectedStoreIds = ToolsUtility.getStoreIDFromLocal();
    	for(int i=0;i<stores.size();i++){
    		if(!"1".equals(stores.get(i).getId())){
	    		String Group_name = stores.get(i).getProvince() + " " +stores.get(i).getCity();
	    		int index = getGroupIndex(Group_name, groups);
	    		if (index >= 0) {
	                GroupData group = groups.get(index);
	                if (group != null) {
	                	ChildData child = new ChildData();
	                	child.setStrore_id(stores.get(i).getId());
	                	child.setStrore_name(stores.get(i).getName());
	                	if(selectedStoreIds!=null){
	                		if(selectedStoreIds.contains(stores.get(i).getId())){
	                			 child.setCheck(true);
	                			 storesIdList.add(stores.get(i).getId());
	                		}else{
	                			child.setCheck(false);
	                			if(isAll)isAll=false;
	                		}
	                	}else{
	                		child.setCheck(false);
	                		if(isAll)isAll=false;
	                	}
	                	group.addChild(child);
	                }
	    			
	    		}
    		}
    	}
        // Every group is expanded so all stores show without tapping the headers.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i<groupCount; i++){
            exList.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }
    
	//重写返回按钮事件
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only back-key ACTION_DOWN is handled here: with no saved ids it closes only when no
		// stores were loaded, otherwise it prompts; all other events go to the default handling.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (ToolsUtility.getStoreIDFromLocal() == null || "".equals(ToolsUtility.getStoreIDFromLocal())) {
				if(stores.size() ==0){
					finish();
				}else{
					showToast("请选择至少一个门店");
				}
			}else{
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
    /**
     * Rebuilds the groups from scratch: type 0 leaves every store unchecked with an empty
     * storesIdList, and any other value checks every store and lists every id except "1".
     */
    private void setAll(int type){
    	groups.clear();
    	storesIdList.clear();
    	
    	for(int i=0;i<stores.size();i++){
    		if(!"1".equals(stores.get(i).getId())){
    			String Group_name = stores.get(i).getProvince() + " " +stores.get(i).getCity();
                    if (isContainGroupName(Group_name, groups) == false) {
                    	GroupData group = new GroupData();
                        group.setName(Group_name);
                        groups.add(group);
                    }
    		}
    	}
    	
    	for(int i=0;i<stores.size();i++){
    		if(!"1".equals(stores.get(i).getId())){
	    		String Group_name = stores.get(i).getProvince() + " " +stores.get(i).getCity();
	    		int index = getGroupIndex(Group_name, groups);
	    		if (index >= 0) {
	                GroupData group = groups.get(index);
	                if (group != null) {
	                	ChildData child = new ChildData();
	                	child.setStrore_id(stores.get(i).getId());
	                	child.setStrore_name(stores.get(i).getName());
	                	if(type==0){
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
    	
    	adapter.notifyDataSetChanged();
    }

}
