/*
 * Holds two strings, appLaunchScreen and isNewGroupTopic. isNewGroupTopic is text, not a boolean,
 * so callers compare its content rather than testing it directly.
 */
package com.zs.bbg.vo;

public class NewContent {

	private String appLaunchScreen;
	private String isNewGroupTopic;
	
	
	
	public String getIsNewGroupTopic() {
		return isNewGroupTopic;
	}
	public void setIsNewGroupTopic(String isNewGroupTopic) {
		this.isNewGroupTopic = isNewGroupTopic;
	}
	public String getAppLaunchScreen() {
		return appLaunchScreen;
	}
	public void setAppLaunchScreen(String appLaunchScreen) {
		this.appLaunchScreen = appLaunchScreen;
	}
	
	
	
}
