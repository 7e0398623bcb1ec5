/*
 * Fetches one store's details over the network as XML and shows its name, phone number, short
 * description and picture. initViews reads the store id from the launching intent and binds the
 * title and detail views. initData then registers the result callback before getECStore sends the
 * request, so the response is handled when it arrives. On success the response is parsed into
 * ecStoreDetailVo and setUIData copies it onto the views, while timeouts and errors only show a
 * toast.
 */
package com.zs.bbg.activitys.brand;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.ECStoreDetailVo;

/**
 * 品牌介绍
 * **/
public class EBBrandIntroActivity extends BaseActivity{

	/**
	 * Request code passed to getFromUrl; the callbacks receive it but do not branch on it.
	 */
	private static final int GET_EC_STORE = 0;

	private TextView titleLeftView;
	private TextView titleLabelView;
	private TextView titleRightView;
	
	private ImageView descPicView;//商家图片
	private TextView telView;//商家联系电话
	private TextView desView;//商家的简介说明
	
	
	private HWDSAXParser hwdSaxParser;
	private AsyncImageLoader imageLoader;
	private NetTools netTools;
	private ECStoreDetailVo ecStoreDetailVo;
	
	private String storeId;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eb_brand_intro);
		
		initViews();
		initData();
	}

	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.left_view:
			finish();
			break;
		}
	}
	
	@Override
	protected void initViews(){
		imageLoader = new AsyncImageLoader(mContext);
		// If the intent has no storeId extra this is null, and the request URL then ends in
		// StoreId=null.
		storeId = getIntent().getStringExtra("storeId");
		
		titleLeftView = (TextView)findViewById(R.id.left_view);
	    titleLeftView.setOnClickListener(this);
	    titleLabelView = (TextView)findViewById(R.id.center_view);
	    titleRightView = (TextView)findViewById(R.id.right_view);
	    // Made invisible rather than gone, so the right view still takes up its space in the title
	    // layout.
	    titleRightView.setVisibility(View.INVISIBLE);
	    
		descPicView = (ImageView)findViewById(R.id.desc_pic);
		telView = (TextView)findViewById(R.id.tel);
		desView = (TextView)findViewById(R.id.desc);    
	}
	
	@Override
	protected void initData(){
		hwdSaxParser = new HWDSAXParser();
		netTools = new NetTools();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {
			
			@Override
			public void onTimeOut(int requestcode){
				showToast("请求超时");
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// setUIData reads ecStoreDetailVo fields directly, so it has to run after this
				// assignment.
				ecStoreDetailVo = hwdSaxParser.parseECStoreDetail(respondStr);
				setUIData();
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr){
				showToast(errStr);
			}
		});
		getECStore();
	}
	
	protected void setUIData(){
		titleLabelView.setText(ecStoreDetailVo.getName());
		telView.setText("联系电话："+ecStoreDetailVo.getTel());
		desView.setText(ecStoreDetailVo.getShortDesc());
		asynLoadBigImage(imageLoader, descPicView, descPicView, ecStoreDetailVo.getDescPic(), R.drawable.default_picture);
	}
	
	/**
	 * 获取商家的信息
	 * **/
	private void getECStore(){
		StringBuilder sb = new StringBuilder();
		// With a logged-in user the access token and user name are filled in. Otherwise the same
		// parameters are sent with empty values, so the query string has the same keys either way.
		if(app.getUser_2() != null){
			sb.append(app.getAppConfig().getInterFaceAddress())
			.append("&method=EC.Store.Get")
			.append("&format=xml")
			.append("&vid=").append(app.getVID())
			.append("&Access_Token=").append(app.getUser_2().getAccessToken())
			.append("&UserName=").append(app.getUser_2().getUserName())
			.append("&StoreId=").append(storeId);
		}else{
			sb.append(app.getAppConfig().getInterFaceAddress())
			.append("&method=EC.Store.Get")
			.append("&format=xml")
			.append("&vid=").append(app.getVID())
			.append("&Access_Token=")
			.append("&UserName=")
			.append("&StoreId=").append(storeId);
		}
		netTools.getFromUrl(GET_EC_STORE, sb.toString(), 0, mContext);
	}
	
	

}
