/*
 * Reads two switches from the bbg_pref preferences, posts status-bar notifications that open a
 * given activity, and tells whether the current hour lies inside a daily window set by the static
 * start and duration fields. getSettingParamers must run before iniParamers reflects stored
 * values; until then both switches hold their default of true. Every notification is cancelled
 * when tapped and replaces any earlier one with the same notification id. It plays the default
 * sound only when NeedSound is true.
 */
package com.zs.bbg.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zs.bbg.R;

import java.util.Calendar;

public class XMPPParamersSetting {

	/**
	 * 接受的定时发送广告开始时间
	 */
	public static int xmpp_startTime = 0;
	/**
	 * 接受的定时发送广告持续时间
	 */
	public static int xmpp_duration = 0;

	public IniParamers iniParamers = new IniParamers();
	private SharedPreferences settings;
	private Context context;

	public XMPPParamersSetting(Context ctx) {
		context = ctx;
	}

	public void getSettingParamers() {
		settings = context.getSharedPreferences("bbg_pref",
				Context.MODE_PRIVATE);
		// A missing key reads as true, which matches the IniParamers defaults.
		iniParamers.IsAcceptXMPP = settings.getBoolean("IsAcceptXMPP", true);
		iniParamers.IsAutoRun = settings.getBoolean("IsAutoRun", true);
	}

	/**
	 * 在状态栏中显示通知
	 */
	public void AddNotifyIcon(String msg, Class<?> activityClass, boolean NeedSound,
							  String url) {
		// The AddNotifyIcon methods use request code 0 with FLAG_UPDATE_CURRENT. Intents for the
		// same target class therefore share one PendingIntent, and its extras are replaced by
		// those of the latest notification.
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(context, activityClass);
		mIntent.putExtra("title", msg);
		mIntent.putExtra("url", url);
		// The from value here is notifycation, unlike the notification value set by the other
		// overloads, so a receiver checking this extra sees two distinct strings.
		mIntent.putExtra("from", "notifycation");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "掌上示例商城", msg,
				mContentIntent);
		if (NeedSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		// The id is fixed at 2, so each call replaces the previous notification from this overload
		// and any other notification posted with id 2.
		mNotificationManager.notify(2, mNotification);
	}

	/**
	 * 在状态栏中显示通知
	 */
	public void AddNotifyIcon(String msg, Class<?> activityClass, boolean NeedSound,
			int id) {
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(context, activityClass);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A caller-chosen id lets several of these notifications show at once, yet they still
		// share one PendingIntent per target class because the request code is 0.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "示例百货", msg,
				mContentIntent);
		if (NeedSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotificationManager.notify(id, mNotification);
	}

	public void AddMsgNotifyIcon(String msg, Class<?> activityClass, boolean NeedSound,
			String title, String friendUserName, int id) {
		// Defaults to FLAG_ACTIVITY_NEW_TASK, which Android needs to start an activity from a
		// non-activity context.
		AddMsgNotifyIcon(msg, activityClass, NeedSound, title, friendUserName, id,
				Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public void AddMsgNotifyIcon(String msg, Class<?> activityClass, boolean NeedSound,
			String title, String friendUserName, int id, int flag) {
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(context, activityClass);
		mIntent.putExtra("title", title);
		mIntent.putExtra("userName", friendUserName);
		// setFlags replaces all existing flags, so a caller passing its own flag must include
		// FLAG_ACTIVITY_NEW_TASK if it needs a new task.
		mIntent.setFlags(flag);
		// Using id as the request code keeps a separate PendingIntent for each id, so each message
		// notification keeps its own title and userName extras. Another call with the same id
		// replaces both the notification and those extras.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "示例百货", msg,
				mContentIntent);
		if (NeedSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * 在状态栏中显示通知
	 */
	public void AddNotifyIcon(String msg, Class<?> activityClass, int id,
			boolean isSystem, boolean NeedSound) {

		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(context, activityClass);
		mIntent.putExtra("from", "notification");
		mIntent.putExtra("isSystem", isSystem);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "示例百货", msg,
				mContentIntent);
		if (NeedSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * 在状态栏中显示通知
	 */
	public void AddNotifyIcon(String msg, Class<?> activityClass, boolean NeedSound,
			Bundle bundle, int id) {
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent mIntent = new Intent(context, activityClass);
		mIntent.putExtra("from", "notification");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The bundle is added after from, so a from key in the bundle overrides it.
		mIntent.putExtras(bundle);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, "示例百货", msg,
				mContentIntent);
		if (NeedSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * An inner class, so each instance belongs to an XMPPParamersSetting; IsAutoRun has package
	 * access only.
	 */
	public class IniParamers {
		public boolean IsAcceptXMPP = true;
		boolean IsAutoRun = true;
	}

	/**
	 * 检查现在是不是定时推送广告的提示使用中
	 * 
	 * @return true生效中，false没在使用中
	 */
	public boolean InNoHintPeriod() {
		Calendar calendar = Calendar.getInstance();
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		// The window may wrap past midnight: start 22 with duration 8 gives 30, which is reduced
		// to 6.
		int endHour = xmpp_startTime + xmpp_duration;
		if (endHour > 24)
			endHour = endHour - 24;
		// Wrapped window: with start 22 and end 6, hours 6 through 21 return false and hours 22
		// through 5 return true.
		if (endHour < xmpp_startTime) {
			if (mHour >= endHour && mHour < xmpp_startTime)
				return false;
			return true;
		} else {
			// Plain window: start 9 with duration 3 gives end 12, so hours 9 through 11 return
			// true. With both fields at 0 the end is 0 and no hour qualifies. An end of exactly 24
			// is not reduced and covers the start hour through 23.
			if (mHour >= xmpp_startTime && mHour < endHour)
				return true;
			return false;
		}
	}
}
