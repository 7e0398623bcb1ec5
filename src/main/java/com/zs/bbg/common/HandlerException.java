/*
 * Catches uncaught exceptions process-wide. Before init is given a context, errors pass to the
 * handler that was installed before this one. After init, each error is stored and a dialog asks
 * whether to send a report. The dialog is shown from a new thread with its own Looper. Either
 * button ends the app through the application object; the send button first posts the stored
 * exception, screen size and network type to the configured trace address.
 */
package com.zs.bbg.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zs.bbg.global.GlobalApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * Registers itself as the process-wide default handler in the constructor; the previous handler is
 * saved in mDefaultHandler and takes the errors that come before init has given a screen.
 */
public class HandlerException implements Thread.UncaughtExceptionHandler {

	private Context mcontext;
	//系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String errdir = "/sdcard/BBG/";
	private Throwable mex;
	private GlobalApplication global;
	public HandlerException(Context context) {
		// The constructor context must be the GlobalApplication or this cast fails; it supplies
		// the report address, the VID and exitPro.
		global = (GlobalApplication)context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}


	public void uncaughtException(Thread thread, Throwable ex) {
		// Until init has run, errors go to the previous handler, as they would without this class.
		if (mcontext == null) mDefaultHandler.uncaughtException(thread, ex);
		else handleException(ex);
	}

	/**
	 * This context builds the dialog and is cast to Activity for the screen metrics, so it must be
	 * an Activity.
	 */
	public void init(Context context){
		mcontext = context;
	}
	/**
	 * Returns the screen size in pixels as width x height, e.g. "720x1280".
	 */
	private String getDisplayMetrics(Context context){
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		return new StringBuilder(String.valueOf(metric.widthPixels)).append("x").append(metric.heightPixels).toString();
	}
	/**
	 * Runs after the user taps send, on the dialog's thread, and reports the exception that
	 * handleException saved in mex.
	 */
	private void sendErrLog(){
		String datetime = "";
		try{
			DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd%hh:mm:ss");
			Date curDate    =   new Date();
			datetime = URLEncoder.encode(formatter.format(curDate),"utf-8"); 
		}catch (Exception e) {
			e.printStackTrace();
		}
		String httpUrl = global.getAppConfig().getUserTraceAddress();
		// Spaces in the configured address become %20 so that the address parses as a URI.
		HttpPost httpPost = new HttpPost(httpUrl.replaceAll(" ","%20"));
		try {

			HttpParams httpParameters = new BasicHttpParams(); 
			
			Date ctime = new Date();
			String trace = "";
			// Each stack frame becomes one "class : method" line; file names and line numbers are
			// not kept.
			for(int i = 0;i<mex.getStackTrace().length;i++){
				trace+=new StringBuilder(String.valueOf(mex.getStackTrace()[i].getClassName())).append(" : ").append(mex.getStackTrace()[i].getMethodName()).append("\n").toString();
			}
			String LogContent = new StringBuilder(String.valueOf(ctime.toGMTString())).append(" \n Exception Name:").append(mex.getClass().getName()).append(" \n Message:").append(mex.getMessage()).append(" \n Trace:").append(trace).toString();
		
			// Form-encoded body; only the timestamp and the log text are URL-encoded, and the
			// other values are sent as they are.
			String errStr = "vid="+global.getVID()+"&ce="+"UTF-8"+"&s="+getDisplayMetrics(mcontext)+"&ct="+UserTrace.getNetworkType(mcontext)+"&events=Error&t="+datetime+"&errMsg="+URLEncoder.encode(LogContent,"utf-8");
			httpPost.setEntity(new InputStreamEntity(new ByteArrayInputStream(errStr.getBytes()),errStr.getBytes().length));
			UserTrace.initUserAgent(mcontext);
			httpPost.addHeader("Content-Type","APPLICATION/X-WWW-FORM-URLENCODED");
			httpPost.addHeader("User-Agent",UserTrace.userAgent);
			
			DefaultHttpClient httpClient = new  DefaultHttpClient(); 
			//请求超时 
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); 
			//读取超时 
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000); 
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.v("error url:",httpUrl);
			}
		} catch (Exception e) {
			// Any failure while sending ends the app at once.
			global.exitPro();
		}
	}

	/**
	 * Writes one report to err.log under errdir, creating the directory and file when needed; the
	 * stream is not opened for appending, so an earlier report is replaced.
	 */
	private void writeErrLog(Throwable ex){
		try{
			File ErrDir = new File(errdir);
			if(!ErrDir.exists()){
				ErrDir.mkdirs();
			}
			String writePath = new StringBuilder(String.valueOf(errdir)).append("").append("/err.log").toString();
			File log = new File(writePath);
			if (!log.exists())
			{
				log.createNewFile();
			}
			Date ctime = new Date();
			String trace = "";
			for(int i = 0;i<ex.getStackTrace().length;i++){
				trace+=new StringBuilder(String.valueOf(ex.getStackTrace()[i].getClassName())).append(" : ").append(ex.getStackTrace()[i].getMethodName()).append("\n").toString();
			}
			String LogContent = new StringBuilder(String.valueOf(ctime.toGMTString())).append(" \n Exception Name:").append(ex.getClass().getName()).append(" \n Message:").append(ex.getMessage()).append(" \n Trace:").append(trace).toString();
			OutputStream osLog = new FileOutputStream(log);
			osLog.write(LogContent.getBytes("UTF-8"));
			osLog.close();
		}catch(Exception e){
			e.printStackTrace();
			global.exitPro();
		}
	}
	private void handleException(Throwable ex) {
		// Kept for sendErrLog, which runs later from the dialog's button.
		mex = ex;
		new Thread(){
			public void run(){
				// The dialog needs a Looper on this thread to be created and to handle its button
				// events; loop() keeps the thread serving them.
				Looper.prepare();
				createOrdinaryDialog("很抱歉，程序发生意外错误，发送错误报告将帮助我们提升产品质量。");
				Looper.loop();
			}
		}.start();
	}
	public void createOrdinaryDialog(String strMsg) {
		AlertDialog dlg = new AlertDialog.Builder(mcontext)
		.setTitle("提示")
		.setMessage(strMsg)
		.setPositiveButton("发送错误报告", 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The report is posted synchronously on this thread before exitPro runs.
				sendErrLog();
				global.exitPro();
			} })
			.setNegativeButton("退出", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					global.exitPro();
				} } )
				.create();
		dlg.show();

	}
}
