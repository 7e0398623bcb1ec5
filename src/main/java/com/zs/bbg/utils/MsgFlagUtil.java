/*
 * Reports message status flags to the chat server. Each of the three methods joins the message
 * codes with commas and adds Vid as the login prefix plus the VID. It adds Aliases only when that
 * value is non-empty, and sets Flag to Received, Read or Clicked. It then posts the map to
 * /Msg.Flag.update/ on the configured chat server through NetTools.postFile, with -19 as the first
 * argument and null as the last. The methods differ only in the Flag value.
 */
package com.zs.bbg.utils;

import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgFlagUtil {
	
	
	/**
     * 发送已到达状态
     */
    public static void sendReceived(ArrayList<String> msgCodes,GlobalApplication globalApplication ,NetTools mNetTools,String aliases) {

        Map<String, String> params = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        // The last code gets no trailing comma: ["a","b","c"] gives "a,b,c", a single code gives
        // just that code, and an empty list gives an empty string.
        for(int i = 0 ; i < msgCodes.size(); i++){
        	if(i==msgCodes.size()-1){
        		builder.append(msgCodes.get(i));
        	}else
        	builder.append(msgCodes.get(i)+",");
        }
        params.put("MsgCode",builder.toString());
        params.put("Vid",globalApplication.getAppConfig().getXMPPLoginPrefix()+globalApplication.getVID());
        // A null or empty aliases leaves the key out of the map instead of sending it blank.
        if(aliases != null && !"".equals(aliases)){
        	params.put("Aliases", aliases);
        }
        params.put("Flag","Received");
        // The host is read from the app config on every call, and the scheme is always plain http.
        String apiURL = "http://" + globalApplication.getAppConfig().getChatServer() + "/Msg.Flag.update/";
        mNetTools.postFile(-19, apiURL, params, null);
        
        
        
    }
	
	
	/**
     * 发送已读消息状态
     */
    public static void sendRead(ArrayList<String> msgCodes,GlobalApplication globalApplication ,NetTools mNetTools ,String aliases) {

        Map<String, String> params = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        // Same comma joining as in sendReceived.
        for(int i = 0 ; i < msgCodes.size(); i++){
        	if(i==msgCodes.size()-1){
        		builder.append(msgCodes.get(i));
        	}else
        	builder.append(msgCodes.get(i)+",");
        }
        params.put("MsgCode",builder.toString());
        params.put("Vid",globalApplication.getAppConfig().getXMPPLoginPrefix()+globalApplication.getVID());
        params.put("Flag","Read");
        
        if(aliases != null && !"".equals(aliases)){
        	params.put("Aliases", aliases);
        }
        
        String apiURL = "http://" + globalApplication.getAppConfig().getChatServer() + "/Msg.Flag.update/";
        mNetTools.postFile(-19, apiURL, params, null);
        
        
    }
	
	/**
     * 发送已点击消息
     */
    public static void sendClicked(ArrayList<String> msgCodes,GlobalApplication globalApplication ,NetTools mNetTools,String aliases) {

        Map<String, String> params = new HashMap<String, String>();
        StringBuilder builder = new StringBuilder();
        // Same comma joining as in sendReceived.
        for(int i = 0 ; i < msgCodes.size(); i++){
        	if(i==msgCodes.size()-1){
        		builder.append(msgCodes.get(i));
        	}else
        	builder.append(msgCodes.get(i)+",");
        }
        params.put("MsgCode",builder.toString());
        params.put("Vid",globalApplication.getAppConfig().getXMPPLoginPrefix()+globalApplication.getVID());
        params.put("Flag","Clicked");
        
        if(aliases != null && !"".equals(aliases)){
        	params.put("Aliases", aliases);
        }
        
        String apiURL = "http://" + globalApplication.getAppConfig().getChatServer() + "/Msg.Flag.update/";
        mNetTools.postFile(-19, apiURL, params, null);
        
        
    }
}
