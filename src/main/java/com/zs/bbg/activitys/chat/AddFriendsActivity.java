/*
 * Entry screen for finding friends in one of four ways: name search, phone contacts, a Sina Weibo
 * account or a QQ account. Every way starts a search activity with an integer "type" extra: 0
 * opens SearchFriendsActivity, and 3, 1 and 2 open SearchFriendsRequestActivity. The contacts way
 * first fills contactsMap and phoneNubs through getPhoneContacts. onResume resets both fields so
 * each visit starts empty. The Weibo and QQ ways get a token from their SDK login callbacks, store
 * it in Constants or Preferences, and pass the account id as "uid".
 */
package com.zs.bbg.activitys.chat;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.zs.bbg.R;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.global.Constants;
import com.zs.bbg.vo.ContactsVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class AddFriendsActivity extends BaseActivity {

	private Tencent mTencent;
	private Weibo sinaWeibo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriends);
		initViews();
		initData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// getPhoneContacts appends to these fields, so they are reset here to stop numbers from an
		// earlier visit carrying over.
		phoneNubs = "";
		contactsMap.clear();
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ly_addfriends_search:
			intent = new Intent(AddFriendsActivity.this,SearchFriendsActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.ly_addfriends_search_contacts:
			// Runs synchronously and must come before the extras are built, because it fills
			// phoneNubs and contactsMap.
			getPhoneContacts();
			// Typing the map as Serializable makes putExtra use its Serializable overload; HashMap
			// implements Serializable.
			Serializable serializableMap = contactsMap;
			intent = new Intent(AddFriendsActivity.this,SearchFriendsRequestActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("phoneNubs",phoneNubs);
			intent.putExtra("contactsMap",serializableMap);
			startActivity(intent);
			break;
		case R.id.ly_addfriends_search_sina://微博
			doSinaAuth();
			break;
		case R.id.ly_addfriends_search_tx://腾讯
			qqLogin();
			break;
		case R.id.left_view:
			finish();
			break;
		}
	}
	@Override
	protected void initViews() {
		findViewById(R.id.right_view).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.center_view)).setText("添加好友");
		
		findViewById(R.id.ly_addfriends_search_contacts).setOnClickListener(this);
		findViewById(R.id.left_view).setOnClickListener(this);
		findViewById(R.id.ly_addfriends_search).setOnClickListener(this);
		findViewById(R.id.ly_addfriends_search_sina).setOnClickListener(this);
		findViewById(R.id.ly_addfriends_search_tx).setOnClickListener(this);
		
	}
	@Override
	protected void initData() {
		
	}
	private void doSinaAuth() {
		sinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		sinaWeibo.authorize(AddFriendsActivity.this, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			@Override
			public void onError(WeiboDialogError e) {
				
			}
			@Override
			public void onComplete(Bundle values) {
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				String id = values.getString("uid");
				// Kept in the global Constants field so later Weibo calls can reuse the token
				// without signing in again.
				Constants.sinaAccessToken = new Oauth2AccessToken(token, expires_in);
				Intent intent = new Intent(mContext,SearchFriendsRequestActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("uid", id);
				startActivity(intent);
			}
			@Override
			public void onCancel() {

			}
		});
	}
	private void qqLogin() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AddFriendsActivity.this);
		IUiListener listener = new IUiListener() {
			
			@Override
			public void onError(UiError error) {
				showToast(error.errorMessage);
			}
			
			@Override
			public void onComplete(JSONObject json) {
				try {
					Intent intent = new Intent(mContext,SearchFriendsRequestActivity.class);
					// Joins the three values with commas in the order openid, expires_in,
					// access_token, e.g. "O,7776000,T".
					String qqLogin = json.getString("openid")+","+json.getString("expires_in")+","+json.getString("access_token");
					Preferences.setQqLogin(qqLogin);
					intent.putExtra("type", 2);
					intent.putExtra("uid", json.getString("openid"));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onCancel() {
				
			}
		};
		// Any existing session is logged out first, so login always begins from a signed-out
		// state.
		if (mTencent.isSessionValid()) {
			mTencent.logout(this);
		}
		mTencent.login(this, "all",listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The QQ SDK receives its login result through this callback; mTencent is set only in
		// qqLogin, so results arriving before that point are not passed to it.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Column order must match the two index constants: display name at 0, number at 1.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { 
		Phone.DISPLAY_NAME, Phone.NUMBER };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	/**
	 * Maps normalised number to display name; two contacts with the same number keep the name read
	 * last.
	 */
	private HashMap<String, String> contactsMap = new HashMap<String, String>();
	/**
	 * Comma-separated list of the normalised numbers.
	 */
	private String phoneNubs = "";
	private void getPhoneContacts() {
		List<ContactsVo> list = new ArrayList<ContactsVo>();
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null,null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// Example: "+86 138-0013-8000" loses "+86", then the dashes, then the spaces,
				// leaving "13800138000", which is 11 characters and is kept.
				if(phoneNumber.contains("+86")){
					phoneNumber = phoneNumber.replace("+86", "");
				}
				if(phoneNumber.contains("-")){
					phoneNumber = phoneNumber.replace("-", "");
				}
				if(phoneNumber.contains(" ")){
					phoneNumber = phoneNumber.replace(" ", "");
				}
				// Numbers shorter than 11 characters after normalising are skipped and go into
				// neither field.
				if(TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11)
					continue;
				String phoneName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				ContactsVo contactsVo = new ContactsVo();
				contactsMap.put(phoneNumber, phoneName);
				// The first number is stored without a leading comma, and later ones are appended
				// as ",number".
				if("".equals(phoneNubs))
					phoneNubs = phoneNumber;
				else
					phoneNubs = phoneNubs + "," + phoneNumber;
				contactsVo.setName(phoneName);
				contactsVo.setPhoneNub(phoneNumber);
				list.add(contactsVo);
			}
			// The cursor is closed only after every row has been read.
			phoneCursor.close();
		}
	}
}
