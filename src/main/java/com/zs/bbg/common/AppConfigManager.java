/*
 * Builds an AppConfigInfo for one named environment from the bundled XML resource appconfig,
 * filling each field by a separate getNodeValue lookup. Each lookup re-reads the resource from its
 * start. It scans for an Enviorment element whose value attribute matches the environment,
 * ignoring case, and then takes the text of the first element with the wanted name that follows
 * it. A key that is not found, an unreadable resource or a parse error yields "" for that field
 * and does not stop the build.
 */
package com.zs.bbg.common;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zs.bbg.R;
import com.zs.bbg.vo.AppConfigInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigManager {
	/**
	 * Tag of the section headers; which section is used is decided by the header's value
	 * attribute, not by this name.
	 */
	private static final String EnviormentNodeName = "Enviorment";

	// 获取程序配置
	public static AppConfigInfo getAppConfigByEnviorment(Context cxt,
			String enviorment) {
		// app stays null only if the constructor throws; an exception in any later step returns
		// the object with the fields set so far.
		AppConfigInfo app = null;
		try {
			app = new AppConfigInfo();
			// Every call below parses the whole resource again, so the cost grows with the number
			// of keys read here.
			app.setAppName(getNodeValue(cxt, enviorment, "AppName"));
			app.setAppVersion(getNodeValue(cxt, enviorment, "Version"));

			// 获取rest服务地址
			app.setRestfulServer(getNodeValue(cxt, enviorment, "RestfulServer"));
			// 获取post服务地址
			app.setPostServer(getNodeValue(cxt, enviorment, "PostServer"));
			app.setRestfulServerIP(getNodeValue(cxt, enviorment,
					"RestfulServerIP"));
			app.setRestfuAppKey(getNodeValue(cxt, enviorment, "RestfuAppKey"));
			app.setXMPPServer(getNodeValue(cxt, enviorment, "XMPPServer"));
			// 设置服务器端口
			app.setXMPPort(getNodeValue(cxt, enviorment, "XMPPort"));
			app.setChatServer(getNodeValue(cxt, enviorment, "ChatServer"));
			app.setChatPort(getNodeValue(cxt, enviorment, "ChatPort"));
			app.setXMPPLoginPrefix(getNodeValue(cxt, enviorment,
					"XMPPLoginPrefix"));
			app.setTraceServer(getNodeValue(cxt, enviorment, "TraceServer"));
			app.setTraceAccount(getNodeValue(cxt, enviorment, "TraceAccount"));
			app.setTips_weather(getNodeValue(cxt, enviorment, "Tips_weather"));
			app.setTips_luck(getNodeValue(cxt, enviorment, "Tips_luck"));
			// 节气
			app.setTips_24days(getNodeValue(cxt, enviorment, "Tips_24days"));
			app.setTips_signin(getNodeValue(cxt, enviorment, "Tips_signin"));
			// 更新头像
			app.setUpdatePortrait(getNodeValue(cxt, enviorment,
					"UpdatePortrait"));
			app.setBindMemCard(getNodeValue(cxt, enviorment, "BindMemCard")); // 绑定会员卡
			// 群资料详情
			app.setGroupDetail(getNodeValue(cxt, enviorment, "GroupDetail"));
			// 群主题详情
			app.setGroupTopicDetail(getNodeValue(cxt, enviorment,
					"GroupTopicDetail"));
			app.setFundHistory(getNodeValue(cxt, enviorment, "Fund_history"));
			app.setFundProfile(getNodeValue(cxt, enviorment, "Fund_Profile"));
			app.setFundCharge(getNodeValue(cxt, enviorment, "Fund_charge"));
			app.setFeedBack(getNodeValue(cxt, enviorment, "Feed_Back"));
			app.setStoreMap(getNodeValue(cxt, enviorment, "StoreMap"));
			app.setBaiduMap(getNodeValue(cxt, enviorment, "BaiduMap"));
			// 查找会员卡界面
			app.setFindMemCard(getNodeValue(cxt, enviorment, "FindMemCard"));
			app.setRegisterProtocal(getNodeValue(cxt, enviorment, "ProtocalPage"));
			// With Version "3.0" and ReleaseDate "R1" this gives "V3.0 Build R1"; Version is
			// looked up a second time here.
			app.setAppVersionDescribe("V"
					+ getNodeValue(cxt, enviorment, "Version") + " Build "
					+ getNodeValue(cxt, enviorment, "ReleaseDate"));
			app.setWapVersion(getNodeValue(cxt, enviorment, "Wap_version"));
			app.setMyOpinion(getNodeValue(cxt, enviorment, "MyOpinion"));
			app.setActionDetail(getNodeValue(cxt, enviorment, "ActionDetail"));
			// 我的活动日历
			app.setCalendar(getNodeValue(cxt, enviorment, "Calendar"));
			app.setFriends(getNodeValue(cxt, enviorment, "Friends"));
			app.setVipCard(getNodeValue(cxt, enviorment, "VipCard"));
			app.setGiftExchange(getNodeValue(cxt, enviorment, "GiftExchange"));
			app.setActionFollow(getNodeValue(cxt, enviorment, "ActionFollow"));
			// 消息中心礼品详情
			app.setGiftDetail(getNodeValue(cxt, enviorment, "GiftDetail"));
			// 消息中心礼品历史
			app.setGiftHistory(getNodeValue(cxt, enviorment, "GiftHistory"));
			// 添加新绑定会员卡
			app.setBindNewMemberCard(getNodeValue(cxt, enviorment,
					"BindNewMemCard"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app;
	}

	private static String getNodeValue(Context cxt, String enviorment,
			String configNodeName) {
		// Returned unchanged when the resource is unavailable, no match is found, or parsing fails
		// before a value is read.
		String value = "";
		XmlResourceParser parser = cxt.getResources().getXml(R.xml.appconfig);
		if (parser == null) {
			return value;
		}
		try {
			int eventType = parser.getEventType();
			// Set by a matching section header and consumed by the first tag named configNodeName
			// after it; a wanted tag seen while it is false is ignored.
			boolean isEnviormentNode = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					if (tagName.equalsIgnoreCase(EnviormentNodeName)) {
						String enviormentNode = parser
								.getAttributeValue(null, "value");
						// The attribute is read with no namespace; a missing or empty value never
						// matches.
						if (enviormentNode != null && !enviormentNode.equals("")
								&& enviormentNode.equalsIgnoreCase(enviorment)) {
							isEnviormentNode = true;
						}
					} else if (tagName.equalsIgnoreCase(configNodeName)) {
						if (isEnviormentNode) {
							// nextText returns the element's text and leaves the parser on its end
							// tag, which the following next() steps past.
							value = parser.nextText();
							if (value != null && !value.equals("")) {
								// Only newlines are removed; spaces and tabs stay, so "\n  abc\n"
								// becomes "  abc".
								value = value.replace("\n", "");
							}
							// Clearing the flag makes the first match win: a later tag with the
							// same name does not replace it unless another matching header comes
							// first.
							isEnviormentNode = false;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
}
