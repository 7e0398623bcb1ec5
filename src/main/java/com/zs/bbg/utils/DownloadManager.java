/*
 * Downloads a URL on a new thread per call into a fixed folder on external storage and reports the
 * result through the caller's Handler. Success sends what 300 with the File as obj, and any
 * IOException sends an empty 301. The local file name is the URL text after its last slash. If
 * that file already exists, the response body is not read and the existing file is reported as the
 * result.
 */
package com.zs.bbg.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 *下载的封装类 
 *
 */
public class DownloadManager{
	/**
	 * Single shared instance. Every startDownload call overwrites mUrlString, but the worker
	 * thread reads its own argument rather than that field.
	 */
	private static DownloadManager instance = new DownloadManager();
	
	private String mUrlString;
	/**
	 * Built once per instance, and because there is a single shared instance it is fixed when the
	 * class loads.
	 */
	String filepath = Environment.getExternalStorageDirectory() + "/IM/DownloadFile/" ;
	/**
	 * 获取下载单例实例
	 * @return
	 */
	public static DownloadManager getInstance(){
		return instance;
	}
	
	private DownloadManager(){
		
	}
	/**
	 * 开始下载，下载完成发送300（obj为文件），失败发送301
	 * @param urlSting 下载路径
	 * @param downloadHandler 异步下载回调消息处理
	 */
	public void startDownload(final String urlSting, final Handler downloadHandler){
		mUrlString = urlSting;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String mUrlString = urlSting;
				if(!mUrlString.startsWith("http://") && !mUrlString.startsWith("https://")){
					mUrlString = "http://"+mUrlString;
				}
				
				try {
					
					URL url = new URL(mUrlString);
					
					HttpURLConnection urlcoon = (HttpURLConnection) url.openConnection(); 
				   	
					urlcoon.setConnectTimeout(10000);
					urlcoon.setReadTimeout(10000);
				   	// The connection is made here, before the existence check below, so a request
				   	// goes out even when the file is already on disk.
				   	InputStream is = urlcoon.getInputStream();// 定义输入流 		   	
					    File folder=new File(filepath);
			            if(!folder.exists()){
			            	folder.mkdirs();
			             }
			             String filenamestr = mUrlString.substring(mUrlString.lastIndexOf("/")+1);
					   	 String filepaths = filepath +filenamestr;
					   //判断文件是否存在
					   	 File file=new File(filepaths);
					   	if(!file.exists()){
					   		file.createNewFile();
		            	OutputStream os = new FileOutputStream(file);
		           	    byte[] bytes = new byte[1024];
		           	    int len;
		           	    try {
						while ((len = is.read(bytes)) != -1) {
							os.write(bytes, 0, len);		
						}
						os.flush();
		           	    } catch (IOException e) {
		           	    	// Closing and deleting the partial file keeps a failed download from
		           	    	// being taken as complete by the exists check on a later call; the
		           	    	// rethrow reaches the outer catch, which sends 301.
		           	    	os.close();
		           	    	file.delete();
		           	    	throw e;
		           	    }
						os.close();
						is.close();
					   	}
					   	Message msg = new Message(); 
					   	msg.obj = file;
					   	msg.what = 300;
					    if(downloadHandler != null){
					    	downloadHandler.sendMessage(msg);
					    }
				} catch (MalformedURLException e) {
					// MalformedURLException and SocketTimeoutException are subclasses of
					// IOException and are caught first, but all three branches send the same 301.
					if(downloadHandler != null){
						downloadHandler.sendEmptyMessage(301);
					}
					
					e.printStackTrace();
				} catch(SocketTimeoutException e){
					if(downloadHandler != null){
						downloadHandler.sendEmptyMessage(301);
					}
					
					e.printStackTrace();
				}catch (IOException e) {
					if(downloadHandler != null){
						downloadHandler.sendEmptyMessage(301);
					}
					
					e.printStackTrace();
				}	
			}
		}).start();
	}
	

	
}
