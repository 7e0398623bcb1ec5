/*
 * Mutable holder of application settings, each one a String that is set and read through plain
 * accessors with no validation, so null and empty values pass through unchanged. Only
 * getInterFaceAddress and getUserTraceAddress do more: they build addresses by joining fields at
 * call time instead of storing them. Nothing is cached, so setters may be called in any order. The
 * fields those two methods read must be set before either is called. Within this class, no other
 * field feeds any computation.
 */
package com.zs.bbg.vo;

public class AppConfigInfo {
	/**
	 * The name and version are kept as given, and AppVersion is never parsed or compared here.
	 */
	private String AppName;
	private String AppVersion;
	/**
	 * This is the prefix for getInterFaceAddress. It is joined to RestfuAppKey with no separator,
	 * so any needed slash must already be part of this value.
	 */
	private String RestfulServer;
	private String PostServer;
	/**
	 * getInterFaceAddress appends this value directly after RestfulServer, and it is not used
	 * anywhere else in this class.
	 */
	private String RestfuAppKey;
	/**
	 * Host and port are both strings. XMPPort is not converted to a number here, so a caller that
	 * needs an int must parse it and handle text that is not a number.
	 */
	private String XMPPServer;
	private String XMPPort;
	/**
	 * TraceServer and TraceAccount are the only inputs of getUserTraceAddress, which joins them in
	 * that order.
	 */
	private String TraceServer;
	private String TraceAccount;
	/**
	 * This field is kept apart from RestfulServer, and neither derived getter reads it.
	 * XMPPLoginPrefix below is also only stored, and nothing in this class prepends it to
	 * anything.
	 */
	private String RestfulServerIP;
	private String XMPPLoginPrefix;
	/**
	 * The Tips_ fields and the ones after them, through GroupTopicDetail, are only stored. Each
	 * one is reachable just through its own getter and setter and takes part in no computation
	 * here.
	 */
	private String Tips_weather;
	private String Tips_luck;
	private String Tips_24days;
	private String Tips_signin;
	private String UpdatePortrait;
	private String BindMemCard;
	private String GroupDetail;
	private String StoreMap;
	private String BaiduMap;
	private String AppVersionDescribe;
	private String BindNewMemberCard;

	private String FindMemCard;
	private String FundHistory;

	private String FundCharge;

	private String FundProfile;

	private String FeedBack;

	private String ActionFollow;

	private String RegisterProtocal;

	private String WapVersion;

	private String MyOpinion;

	private String ActionDetail;

	private String Friends;

	private String Calendar;

	private String VipCard;

	private String GiftExchange;
	private String GiftDetail;
	private String GiftHistory;
	private String GroupTopicDetail;
	/**
	 * This is a second host and port pair, separate from XMPPServer and XMPPort. The class does
	 * not relate the two pairs, and ChatPort is also unparsed text.
	 */
	private String ChatServer;
	private String ChatPort;
	

	
	/**
	 * Each setter overwrites its field with whatever it receives, including null. A later call
	 * replaces an earlier one, and no old value is kept.
	 */
	public String getGiftHistory() {
		return GiftHistory;
	}

	public void setGiftHistory(String giftHistory) {
		GiftHistory = giftHistory;
	}

	public String getBindNewMemberCard() {
		return BindNewMemberCard;
	}

	public void setBindNewMemberCard(String bindNewMemberCard) {
		BindNewMemberCard = bindNewMemberCard;
	}

	public String getGiftDetail() {
		return GiftDetail;
	}

	public void setGiftDetail(String giftDetail) {
		GiftDetail = giftDetail;
	}

	public String getChatServer() {
		return ChatServer;
	}

	public void setChatServer(String chatServer) {
		ChatServer = chatServer;
	}

	public String getChatPort() {
		return ChatPort;
	}

	public void setChatPort(String chatPort) {
		ChatPort = chatPort;
	}

	public String getGroupTopicDetail() {
		return GroupTopicDetail;
	}

	public void setGroupTopicDetail(String groupTopicDetail) {
		GroupTopicDetail = groupTopicDetail;
	}

	public String getGiftExchange() {
		return GiftExchange;
	}

	public void setGiftExchange(String giftExchange) {
		GiftExchange = giftExchange;
	}

	public String getVipCard() {
		return VipCard;
	}

	public void setVipCard(String vipCard) {
		VipCard = vipCard;
	}

	public String getCalendar() {
		return Calendar;
	}

	public void setCalendar(String calendar) {
		Calendar = calendar;
	}

	public String getFriends() {
		return Friends;
	}

	public void setFriends(String friends) {
		Friends = friends;
	}

	public String getActionDetail() {
		return ActionDetail;
	}

	public void setActionDetail(String actionDetail) {
		ActionDetail = actionDetail;
	}

	public String getMyOpinion() {
		return MyOpinion;
	}

	public void setMyOpinion(String myOpinion) {
		MyOpinion = myOpinion;
	}

	public String getWapVersion() {
		return WapVersion;
	}

	public void setWapVersion(String wapVersion) {
		WapVersion = wapVersion;
	}

	public String getRegisterProtocal() {
		return RegisterProtocal;
	}

	public void setRegisterProtocal(String registerProtocal) {
		RegisterProtocal = registerProtocal;
	}

	public String getActionFollow() {
		return ActionFollow;
	}

	public void setActionFollow(String actionFollow) {
		ActionFollow = actionFollow;
	}

	public String getFundCharge() {
		return FundCharge;
	}

	public void setFundCharge(String fundCharge) {
		FundCharge = fundCharge;
	}

	public String getFindMemCard() {
		return FindMemCard;
	}

	public void setFindMemCard(String findMemCard) {
		FindMemCard = findMemCard;
	}

	public String getFundProfile() {
		return FundProfile;
	}

	public void setFundProfile(String fundProfile) {
		FundProfile = fundProfile;
	}

	public String getFeedBack() {
		return FeedBack;
	}

	public void setFeedBack(String feedBack) {
		FeedBack = feedBack;
	}

	public String getFundHistory() {
		return FundHistory;
	}

	public void setFundHistory(String fundHistory) {
		FundHistory = fundHistory;
	}

	/**
	 * Builds RestfulServer followed directly by RestfuAppKey, fresh on each call; for example
	 * "base/" and "k1" give "base/k1". Java string concatenation turns a null field into the text
	 * "null", so an unset RestfulServer gives "nullk1" and not an exception.
	 */
	public String getInterFaceAddress() {
		return this.RestfulServer + this.RestfuAppKey;
	}

	/**
	 * Joins TraceServer, TraceAccount and a closing slash, so "srv/" and "acct" give "srv/acct/".
	 * The slash is added on every call, and a null field shows up as the text "null" inside the
	 * result.
	 */
	public String getUserTraceAddress() {
		return this.TraceServer + this.TraceAccount + "/";
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	public String getRestfulServer() {
		return RestfulServer;
	}

	public void setRestfulServer(String restfulServer) {
		RestfulServer = restfulServer;
	}

	public String getPostServer() {
		return PostServer;
	}

	public void setPostServer(String postServer) {
		PostServer = postServer;
	}

	public String getRestfuAppKey() {
		return RestfuAppKey;
	}

	public void setRestfuAppKey(String restfuAppKey) {
		RestfuAppKey = restfuAppKey;
	}

	public String getXMPPServer() {
		return XMPPServer;
	}

	public void setXMPPServer(String xMPPServer) {
		XMPPServer = xMPPServer;
	}

	public String getXMPPort() {
		return XMPPort;
	}

	public void setXMPPort(String xMPPort) {
		XMPPort = xMPPort;
	}

	public String getTraceServer() {
		return TraceServer;
	}

	public void setTraceServer(String traceServer) {
		TraceServer = traceServer;
	}

	public String getTraceAccount() {
		return TraceAccount;
	}

	public void setTraceAccount(String traceAccount) {
		TraceAccount = traceAccount;
	}

	public String getRestfulServerIP() {
		return RestfulServerIP;
	}

	public void setRestfulServerIP(String restfulServerIP) {
		RestfulServerIP = restfulServerIP;
	}

	public String getXMPPLoginPrefix() {
		return XMPPLoginPrefix;
	}

	public void setXMPPLoginPrefix(String xMPPLoginPrefix) {
		XMPPLoginPrefix = xMPPLoginPrefix;
	}

	public String getTips_weather() {
		return Tips_weather;
	}

	public void setTips_weather(String tips_weather) {
		Tips_weather = tips_weather;
	}

	public String getTips_luck() {
		return Tips_luck;
	}

	public void setTips_luck(String tips_luck) {
		Tips_luck = tips_luck;
	}

	public String getTips_24days() {
		return Tips_24days;
	}

	public void setTips_24days(String tips_24days) {
		Tips_24days = tips_24days;
	}

	public String getTips_signin() {
		return Tips_signin;
	}

	public void setTips_signin(String tips_signin) {
		Tips_signin = tips_signin;
	}

	public String getUpdatePortrait() {
		return UpdatePortrait;
	}

	public void setUpdatePortrait(String updatePortrait) {
		UpdatePortrait = updatePortrait;
	}

	public String getBindMemCard() {
		return BindMemCard;
	}

	public void setBindMemCard(String bindMemCard) {
		BindMemCard = bindMemCard;
	}

	public String getGroupDetail() {
		return GroupDetail;
	}

	public void setGroupDetail(String groupDetail) {
		GroupDetail = groupDetail;
	}

	public String getStoreMap() {
		return StoreMap;
	}

	public void setStoreMap(String storeMap) {
		StoreMap = storeMap;
	}

	public String getBaiduMap() {
		return BaiduMap;
	}

	public void setBaiduMap(String baiduMap) {
		BaiduMap = baiduMap;
	}

	public String getAppVersionDescribe() {
		return AppVersionDescribe;
	}

	public void setAppVersionDescribe(String appVersionDescribe) {
		AppVersionDescribe = appVersionDescribe;
	}

}
