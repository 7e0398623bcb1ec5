/*
 * Only inflates the integral exchange history layout; onCreate never calls initViews or initData,
 * and both of these and onClick have empty bodies.
 */
package com.zs.bbg.activitys.zone;

import android.os.Bundle;
import android.view.View;

import com.zs.bbg.R;
import com.zs.bbg.global.BaseActivity;

public class IntegralExchangeHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange_history);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
