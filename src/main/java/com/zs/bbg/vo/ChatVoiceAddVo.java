/*
 * Carries a result string and a voice URL. Both are null until their setters run, and nothing here
 * checks them.
 */
package com.zs.bbg.vo;

/**
 * Reply to a chat voice upload.
 */
public class ChatVoiceAddVo {
	private String result;
	private String voiceUrl;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
}
