/*
 * Shows a prompt whose skip button leaves it, either by starting the main screen when it is not
 * open yet or by returning RESULT_OK to the caller.
 */
package com.zs.bbg.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zs.bbg.R;
import com.zs.bbg.activitys.MainActivity;
import com.zs.bbg.global.BaseActivity;

public class RegisterPromptActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_prompt);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			close();
			break;
		default:
			break;
		}
	}

	/**
	 * In both cases the prompt is finished, so it does not stay in the back stack.
	 */
	private void close() {
		if (!app.mainOpened) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.btn_skip).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

}
