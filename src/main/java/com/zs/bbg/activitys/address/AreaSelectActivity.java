/*
 * Runs a three-step province, city and district picker inside one ListView and returns the chosen
 * IDs and names to the caller. One adapter and one list object serve all three levels: each tap
 * stores the tapped item's id and name, shows the name in its header TextView, empties the list
 * and refills it with that item's children from app.areaBase, then sets the adapter again. The
 * level in use follows only from which of the three ID fields are still empty. The back key undoes
 * one level at a time. The third tap puts all six values in the result intent and finishes.
 */
package com.zs.bbg.activitys.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.AreaSelectAdapter;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.AreaVo;

import java.util.List;

public class AreaSelectActivity extends BaseActivity {
	private ListView lv_areaselect;
	private AreaSelectAdapter adapter;
	/**
	 * This is the same list object the adapter was built with, so each level swap clears and
	 * refills it in place rather than replacing it.
	 */
	private List<AreaVo> areaList;

	private TextView tv_areaselect_province_name;
	private TextView tv_areaselect_city_name;
	private TextView tv_areaselect_district_name;
	private TextView right_view;
	private TextView center_view;

	/**
	 * An empty string means that level has not been chosen yet, and every branch in the click and
	 * back handlers tests these IDs in that sense.
	 */
	private String ProvinceID = "";
	private String ProvinceName = "";
	private String CityID = "";
	private String CityName = "";
	private String DistrictID = "";
	private String DistrictName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areaselect);

		initViews();
		initData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;
		}
	}

	@Override
	protected void initViews() {
		lv_areaselect = (ListView) findViewById(R.id.lv_areaselect);
		tv_areaselect_province_name = (TextView) findViewById(R.id.tv_areaselect_province_name);
		tv_areaselect_city_name = (TextView) findViewById(R.id.tv_areaselect_city_name);
		tv_areaselect_district_name = (TextView) findViewById(R.id.tv_areaselect_district_name);

		right_view = (TextView) findViewById(R.id.right_view);
		right_view.setVisibility(View.GONE);
		center_view = (TextView) findViewById(R.id.center_view);
		center_view.setText("收货地址管理");
		findViewById(R.id.left_view).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		areaList = app.areaBase.getProvinceList();
		// If no province list comes back, neither the adapter nor the click listener is set, so
		// the screen stays empty and back simply finishes.
		if (areaList != null) {
			adapter = new AreaSelectAdapter(this, areaList);
			lv_areaselect.setAdapter(adapter);

			lv_areaselect
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							if ("".equals(ProvinceID)) {
								ProvinceID = areaList.get(position).getId();
								ProvinceName = areaList.get(position).getName();
								tv_areaselect_province_name
										.setVisibility(View.VISIBLE);
								tv_areaselect_province_name
										.setText(ProvinceName);

								// Refilling the shared list and setting the adapter again makes
								// the ListView redraw from the top with the province's cities.
								areaList.clear();
								areaList.addAll(app.areaBase
										.getCityList(ProvinceID));
								lv_areaselect.setAdapter(adapter);
								return;
							} else if (!"".equals(ProvinceID)
									&& "".equals(CityID)) {
								CityID = areaList.get(position).getId();
								CityName = areaList.get(position).getName();
								tv_areaselect_city_name.setVisibility(View.VISIBLE);
								tv_areaselect_city_name.setText(CityName);

								areaList.clear();
								areaList.addAll(app.areaBase.getZoneList(CityID));
								lv_areaselect.setAdapter(adapter);
							} else if (!"".equals(ProvinceID)
									&& !"".equals(CityID)
									&& "".equals(DistrictID)) {
								// The district tap ends the selection, and the extra keys here
								// must match the ones EditAddressActivity reads in
								// onActivityResult.
								DistrictID = areaList.get(position).getId();
                                DistrictName = areaList.get(position).getName();
                                tv_areaselect_district_name.setVisibility(View.VISIBLE);
                                tv_areaselect_district_name.setText(DistrictName);
								
								Intent intent=new Intent();
								intent.putExtra("ProvinceName", ProvinceName);
		  		  	  	  	  	intent.putExtra("ProvinceID", ProvinceID);
		  		  	  	  	  	intent.putExtra("CityName", CityName);
		  		  	  	  	  	intent.putExtra("CityID", CityID);
		  		  	  	  	  	intent.putExtra("DistrictName", DistrictName);
		  		  	  	  	  	intent.putExtra("DistrictID", DistrictID);
		  		  	  	  	  	setResult(RESULT_OK, intent);
		  		  	  	  	  	finish();
							}
						}
					});
		}

	}

	/**
	 * Only the ACTION_DOWN of the back key is handled here. It clears the deepest chosen ID and
	 * reloads its parent's children. For example, with a province and city chosen but no district,
	 * the second branch hides the city header, reloads the cities of ProvinceID and empties
	 * CityID, so the next tap picks a city again. Names are not cleared because the next pick
	 * overwrites them.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	if(event.getKeyCode()==KeyEvent.KEYCODE_BACK
    			&&event.getAction()==KeyEvent.ACTION_DOWN){
    		if(!"".equals(ProvinceID)
    				&&!"".equals(CityID)
    				&&!"".equals(DistrictID)){
    			tv_areaselect_district_name.setVisibility(View.GONE);
    			areaList.clear();
    			areaList.addAll(app.areaBase.getZoneList(CityID));
    			lv_areaselect.setAdapter(adapter);
    			DistrictID="";
    			return true;
    		}else if(!"".equals(ProvinceID)
    				&&!"".equals(CityID)
    				&&"".equals(DistrictID)){
    			tv_areaselect_city_name.setVisibility(View.GONE);
    			areaList.clear();
    			areaList.addAll(app.areaBase.getCityList(ProvinceID));
    			lv_areaselect.setAdapter(adapter);
    			CityID="";
    			return true;
    		}else if(!"".equals(ProvinceID)
    				&&"".equals(CityID)
    				&&"".equals(DistrictID)){
    			tv_areaselect_province_name.setVisibility(View.GONE);
    			areaList.clear();
    			areaList.addAll(app.areaBase.getProvinceList());
    			lv_areaselect.setAdapter(adapter);
    			ProvinceID="";
    			return true;
    		}else{
    			// With nothing chosen, it finishes without setResult, so the caller gets
    			// RESULT_CANCELED and a null intent.
    			finish();
    			return true;
    		}
    	}
		// Other keys and key-up events go through normal dispatch.
		return super.dispatchKeyEvent(event);
	}

}
