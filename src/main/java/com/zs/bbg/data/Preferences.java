/*
 * Keeps the app's small settings (login state, user profile, location, invoice choices, store id
 * lists, refresh times and version data) in one private SharedPreferences file named bbg_pref,
 * behind static getters and setters. init must run with the Application before any other call,
 * because prefs stays null until then. Every setter goes through put, which writes one value and
 * commits it at once; every getter passes a default, mostly an empty string, false or 0. Keys are
 * public constants, except the edit-picture and login flags, so other code can read the same
 * entries.
 */
package com.zs.bbg.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zs.bbg.global.GlobalApplication;

public class Preferences {
	// 程序第一次运行标示
	public static final String PREF_FIRST_RUN = "run";
	// 环境变量
	public static final String PREF_ENV_VALUE = "env";
	// 上次更新时间
	public static final String PREF_LAST_UPDATE_TIME = "last_update_time";
	public static final String PREF_STORE_ID = "store_id";
	public static final String PREF_SUBJECT_STORE_ID = "subject_store_id";
	public static final String PREF_GROUP_STORE_ID = "group_store_id";
	public static final String PREF_GIFT_STORE_ID = "gift_store_id";
	public static final String PREF_FUND_STORE_ID = "fund_store_id";

	public static final String PREF_LAST_VERSION_DIALOG = "last_version_dialog";

	private static final String PREF_EDIT_PIC = "isEditPic";

	public static final String PREF_UDID = "udid";

	private static final String PREF_ISLOGIN = "isLogin";
	public static final String PREF_NICK_NAME = "nick_name";

	public static final String PREF_USER_HEAD_URL = "user_head_url";

	public static final String PREF_GROUP_NEW_TOPIC_NUM = "group_new_topic_num";
	public static final String PREF_GROUP_SECTION_REFRESH_TIME = "group_section_refresh_time";
	public static final String PREF_GROUP_LIST_REFRESH_TIME = "group_list_refresh_time";
	public static final String PREF_GROUP_REFRESH_TIME = "group_refresh_time";

	public static final String PREF_QQ_LOGIN = "qq_login_json";

	public static final String PREF_LOCATION_CITY = "location_city";
	public static final String PREF_LOCATION_DISTRICT = "location_district";
	public static final String PREF_lOCATION_PROVINCE = "location_province";
	public static final String PREF_LOCATION_LAT = "location_lat";
	public static final String PREF_LOCATION_LONG = "location_long";

	public static final String PREF_ACCOUNT_NAME = "account_name";
	public static final String PREF_ACCESS_TOKEN = "access_token";

	public static final String PREF_INVOICE_NEED = "need_invoice";
	public static final String PREF_INVOICE_TYPE = "need_invoice_type";
	public static final String PREF_INVOICE_COMPANY_NAME = "need_invoice_company_name";
	public static final String PREF_INVOICE_CONTENT = "need_invoice_content";

	public static final String PREF_VERSION_ID = "version_id";
	/**
	 * Shared by every method; null until init, so a getter or setter called earlier throws
	 * NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Application application) {
		// MODE_PRIVATE keeps the file readable only by this app.
		prefs = application.getSharedPreferences("bbg_pref",
				Context.MODE_PRIVATE);
	}

	public static void setIsNeedInVoice(boolean isNeedInVoice) {
		// The primitive argument is boxed to Boolean, which put stores with putBoolean.
		put(PREF_INVOICE_NEED, isNeedInVoice);
	}

	public static boolean getIsNeedInVoice() {
		// Reads false until an invoice choice has been saved.
		return prefs.getBoolean(PREF_INVOICE_NEED, false);
	}

	public static void setInVoiceType(String inVoiceType) {
		put(PREF_INVOICE_TYPE, inVoiceType);
	}

	public static String getInVoiceType() {
		return prefs.getString(PREF_INVOICE_TYPE, "");
	}

	public static void setInVoiceCompanyName(String companyName) {
		put(PREF_INVOICE_COMPANY_NAME, companyName);
	}

	public static String getInVoiceCompanyName() {
		return prefs.getString(PREF_INVOICE_COMPANY_NAME, "");
	}

	public static void setInVoiceContent(String content) {
		put(PREF_INVOICE_CONTENT, content);
	}

	public static String getInVoiceContent() {
		return prefs.getString(PREF_INVOICE_CONTENT, "");
	}

	public static void setVersionId(String versionId) {
		put(PREF_VERSION_ID, versionId);
	}

	public static String getVersionId() {
		return prefs.getString(PREF_VERSION_ID, "");
	}

	public static void setIsEditPic(boolean is) {
		put(PREF_EDIT_PIC, is);
	}

	public static boolean getIsEditPic() {
		return prefs.getBoolean(PREF_EDIT_PIC, false);
	}

	public static void setUdid(String udid) {
		put(PREF_UDID, udid);
	}

	public static String getUdid() {
		// Empty until a udid has been saved.
		return prefs.getString(PREF_UDID, "");
	}

	public static void setIsLogin(Boolean is) {
		// A null Boolean makes put return without writing, so the earlier value stays.
		put(PREF_ISLOGIN, is);
	}

	public static Boolean getIsLogin() {
		// The primitive from getBoolean is boxed back to Boolean, false when never set.
		return prefs.getBoolean(PREF_ISLOGIN, false);
	}

	public static void setNickName(String name) {
		put(PREF_NICK_NAME, name);
	}

	public static String getNickName() {
		return prefs.getString(PREF_NICK_NAME, "");
	}

	public static void setGroupNewTopicNum(String name) {
		put(PREF_GROUP_NEW_TOPIC_NUM, name);
	}

	public static String getGroupNewTopicNum() {
		return prefs.getString(PREF_GROUP_NEW_TOPIC_NUM, "");
	}

	public static void setGroupSectionRefreshTime(String name) {
		put(PREF_GROUP_SECTION_REFRESH_TIME, name);
	}

	public static String getGroupSectionRefreshTime() {
		return prefs.getString(PREF_GROUP_SECTION_REFRESH_TIME, "");
	}

	/**
	 * An empty groupId stores under the shared list key; any other groupId is itself used as the
	 * key, so "12" is written under key 12, and a groupId must differ from the other keys here or
	 * it shares their entry.
	 */
	public static void setGroupListRefreshTime(String groupId, String name) {
		if ("".equals(groupId)) {
			put(PREF_GROUP_LIST_REFRESH_TIME, name);
		} else {
			put(groupId, name);
		}
	}

	public static String getGroupListRefreshTime(String groupId) {
		// Reads back with the same key choice as the setter, giving an empty string when nothing
		// is stored.
		if ("".equals(groupId)) {
			return prefs.getString(PREF_GROUP_LIST_REFRESH_TIME, "");
		} else {
			return prefs.getString(groupId, "");
		}
	}

	public static void setGroupRefreshTime(String name) {
		put(PREF_GROUP_REFRESH_TIME, name);
	}

	public static String getGroupRefreshTime() {
		return prefs.getString(PREF_GROUP_REFRESH_TIME, "");
	}

	public static void setLocationProvince(String province) {
		put(PREF_lOCATION_PROVINCE, province);
	}

	public static String getLocationProvince() {
		return prefs.getString(PREF_lOCATION_PROVINCE, "");
	}

	public static void setLocationCity(String city) {
		put(PREF_LOCATION_CITY, city);
	}

	public static String getLocationCity() {
		return prefs.getString(PREF_LOCATION_CITY, "");
	}

	public static void setLocationDistrict(String district) {
		put(PREF_LOCATION_DISTRICT, district);
	}

	public static String getLocationDistrict() {
		return prefs.getString(PREF_LOCATION_DISTRICT, "");
	}

	public static void setLocationLat(String lat) {
		put(PREF_LOCATION_LAT, lat);
	}

	public static String getLocationLat() {
		return prefs.getString(PREF_LOCATION_LAT, "");
	}

	public static void setLocationLong(String lon) {
		put(PREF_LOCATION_LONG, lon);
	}

	public static String getLocationLong() {
		return prefs.getString(PREF_LOCATION_LONG, "");
	}

	public static void setAccountName(String name) {
		put(PREF_ACCOUNT_NAME, name);
	}

	public static String getAccountName() {
		return prefs.getString(PREF_ACCOUNT_NAME, "");
	}

	public static void setAccessToken(String token) {
		put(PREF_ACCESS_TOKEN, token);
	}

	public static String getAccessToken() {
		return prefs.getString(PREF_ACCESS_TOKEN, "");
	}

	public static void setEnv(String env) {
		put(PREF_ENV_VALUE, env);
	}

	public static String getEnv() {
		// When no environment has been saved, the value of GlobalApplication.Current_EnV is
		// returned.
		return prefs.getString(PREF_ENV_VALUE, GlobalApplication.Current_EnV);
	}

	public static void setFirstRun(boolean v) {
		put(PREF_FIRST_RUN, v);
	}

	public static boolean getFirstRun() {
		// Defaults to true, so reads return true until setFirstRun(false) is stored.
		return prefs.getBoolean(PREF_FIRST_RUN, true);
	}

	public static void setLastUpdateTime(long t) {
		// The long is boxed to Long and saved with putLong.
		put(PREF_LAST_UPDATE_TIME, t);
	}

	public static long getLastUpdateTime() {
		// 0 means no update time has been saved.
		return prefs.getLong(PREF_LAST_UPDATE_TIME, 0);
	}

	public static void setLastVersionDialog(long t) {
		put(PREF_LAST_VERSION_DIALOG, t);
	}

	public static long getLastVersionDialog() {
		return prefs.getLong(PREF_LAST_VERSION_DIALOG, 0);
	}

	public static String getStoreIds() {
		// Store ids are kept as one string; any splitting is left to the caller.
		return prefs.getString(PREF_STORE_ID, "");
	}

	public static void setStoreIds(String StoreIds) {
		put(PREF_STORE_ID, StoreIds);
	}

	public static String getSubjectStoreIds() {
		return prefs.getString(PREF_SUBJECT_STORE_ID, "");
	}

	public static void setSubjectStoreIds(String StoreIds) {
		put(PREF_SUBJECT_STORE_ID, StoreIds);
	}

	public static String getGroupStoreIds() {
		return prefs.getString(PREF_GROUP_STORE_ID, "");
	}

	public static void setGroupStoreIds(String StoreIds) {
		put(PREF_GROUP_STORE_ID, StoreIds);
	}

	public static String getGiftStoreIds() {
		return prefs.getString(PREF_GIFT_STORE_ID, "");
	}

	public static void setGiftStoreIds(String StoreIds) {
		put(PREF_GIFT_STORE_ID, StoreIds);
	}

	public static String getFundStoreIds() {
		return prefs.getString(PREF_FUND_STORE_ID, "");
	}

	public static void setFundStoreIds(String StoreIds) {
		put(PREF_FUND_STORE_ID, StoreIds);
	}

	public static String getQqLogin() {
		// Returns the string last passed to setQqLogin, or empty if none.
		return prefs.getString(PREF_QQ_LOGIN, "");
	}

	public static void setQqLogin(String qqLogin) {
		put(PREF_QQ_LOGIN, qqLogin);
	}

	public static void setUserHeadUrl(String url) {
		put(PREF_USER_HEAD_URL, url);
	}

	public static String getUserHeadUrl() {
		return prefs.getString(PREF_USER_HEAD_URL, "");
	}

	/**
	 * Writes one value chosen by its runtime type and commits; Boolean, String, Integer, Float and
	 * Long are handled, and comparing exact classes works because these wrappers are final.
	 */
	private static void put(String key, Object obj) {
		SharedPreferences.Editor editor = prefs.edit();
		// The editor is taken before this check, but a null value returns before commit, so
		// nothing changes.
		if (obj == null)
			return;
		if (obj.getClass() == Boolean.class) {
			editor.putBoolean(key, (Boolean) obj);
		}
		if (obj.getClass() == String.class) {
			editor.putString(key, (String) obj);
		}
		if (obj.getClass() == Integer.class) {
			editor.putInt(key, (Integer) obj);
		}
		if (obj.getClass() == Float.class) {
			editor.putFloat(key, (Float) obj);
		}

		// Any other type, such as Double, matches no branch and the commit that follows saves
		// nothing new.
		if (obj.getClass() == Long.class) {
			editor.putLong(key, (Long) obj);
		}

		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
}
