/*
 * Lists the stores of one store type, taken from the typeId extra, with the title extra shown in
 * the title bar. initViews reads the extras and wires up the list and title bar. initData then
 * registers the NetTools callback and sends a single EC.Stores.Get request, whose reply is parsed
 * into ecStoresVo and handed to a new adapter. Tapping a row opens EBBrandMainActivity for that
 * store.
 */
package com.zs.bbg.activitys.brand;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.EBBrandTypeListAdapter;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.vo.ECStoresVo;

public class EBBrandTypeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private String typeId;
	/**
	 * Starts as an empty object and is replaced by the parsed reply; onItemClick reads store ids
	 * from it.
	 */
	private ECStoresVo ecStoresVo;
	private ListView storesListView;
	private EBBrandTypeListAdapter adapter;
	private TextView titleLeftView;
	private TextView titleRightView;
	private TextView titleLabelView;
	private String title;
	private HWDSAXParser hwdSaxParser;
	private static final int GET_EC_STORES = 0;
	private ProgressDialog progressDialog;
	private NetTools netTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eb_main);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		title = getIntent().getStringExtra("title");
		typeId = getIntent().getStringExtra("typeId");
		ecStoresVo = new ECStoresVo();

		storesListView = (ListView) findViewById(R.id.eb_main_list);
		// The list stays empty until the store reply builds an adapter.
		storesListView.setAdapter(null);
		storesListView.setOnItemClickListener(this);
		titleLeftView = (TextView) this.findViewById(R.id.left_view);
		titleLeftView.setOnClickListener(this);

		titleLabelView = (TextView) this.findViewById(R.id.center_view);
		titleRightView = (TextView) this.findViewById(R.id.right_view);
		// INVISIBLE hides the right title slot but keeps its space, so the centered title does not
		// shift.
		titleRightView.setVisibility(View.INVISIBLE);
		titleLabelView.setText(title);
	}

	@Override
	protected void initData() {
		hwdSaxParser = new HWDSAXParser();
		netTools = new NetTools();
		netTools.setOnRequestResult(new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestCode) {
				stopLoading();
				showToast("请求超时");
			}

			@Override
			public void onSuccess(int requestCode, String result) {
				// Only GET_EC_STORES is ever sent, so the request code is not checked.
				stopLoading();
				ecStoresVo = hwdSaxParser.parseECStores(result);
				adapter = new EBBrandTypeListAdapter(
						EBBrandTypeListActivity.this, storesListView, ecStoresVo);
				storesListView.setAdapter(adapter);
			}

			@Override
			public void onError(int requestCode, int code, String errStr) {
				stopLoading();
				showToast(errStr);
			}
		});
		startLoading();
		getECStores();
	}

	private void startLoading() {
		// The dialog is created only while the field is null.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "Loading...", "正在处理...",
					true, true);
		}
	}

	private void stopLoading() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void getECStores() {
		String url = "";
		// A logged-in user adds the access token and user name; otherwise both are sent empty,
		// with non-recommended stores of typeId in either case.
		if (app.getUser_2() != null) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Stores.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token="
					+ app.getUser_2().getAccessToken() + "&UserName="
					+ app.getUser_2().getUserName() + "&isRecomend=N"
					+ "&TypeId=" + typeId;
		} else {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&method=EC.Stores.Get" + "&format=xml" + "&vid="
					+ app.getVID() + "&Access_Token=" + "&UserName="
					+ "&isRecomend=N" + "&TypeId=" + typeId;
		}
		netTools.getFromUrl(GET_EC_STORES, url, 0, mContext);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EBBrandMainActivity.class);
		// The id goes under storeId, the extra that EBBrandMainActivity reads in initViews.
		intent.putExtra("storeId", ecStoresVo.getStores().get(position - 1)
				.getStoreId());
		startActivity(intent);

	}
}
