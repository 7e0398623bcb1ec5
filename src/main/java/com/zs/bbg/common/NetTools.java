/*
 * Runs GET, form POST, multipart upload and cached-file requests on background threads and reports
 * each result on the handler's thread through the OnRequestResult callback. Each call records its
 * caller's request code in hadReturnMap under a new index, then posts a delayed timeout message
 * for that index. The worker thread posts a success or error message with the same index.
 * Whichever message reaches the handler first is delivered and removes the index, so later
 * messages for that index are ignored. Server error text is built by handlerErrorMsg, and an error
 * mentioning 2102 may open a login dialog instead.
 */
package com.zs.bbg.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zs.bbg.activitys.FundActivity;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.data.Preferences;
import com.zs.bbg.global.Constants;
import com.zs.bbg.global.GlobalApplication;
import com.zs.bbg.services.MsgService;
import com.zs.bbg.vo.ErrorMsgClass;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求，结果后的回调方法定义
 * */
public class NetTools
{
	/**
	 * The what codes a message can carry; arg2 holds the request index and obj holds the text.
	 */
	private final int MSG_SUCCESS = 0;
	
	private final int MSG_ERROR = 1;
	
	private final int MSG_TIME_OUT = 2;
	
	/**
	 * Delay in milliseconds before the handler reports a request as timed out if no reply has come
	 * back first.
	 */
	private int TIME_OUT_INTERVAL = 60000;
	
	/**
	 * Maps pending request index to the caller's request code; an index is in here only until its
	 * first message is handled or stop() runs.
	 */
	private HashMap<Integer, Integer> hadReturnMap;
	
	/**
	 * Next index to hand out; it grows by one on each request and is never reset, so indexes from
	 * cleared requests are not reused.
	 */
	private int request_index = 0;
	
	/**
	 * Receives every result; while it is null, messages still consume their pending entry but
	 * nothing is reported.
	 */
	private OnRequestResult onRequestResult;
	
	/**
	 * Generic text used whenever there is no server message to show, such as a network failure or
	 * a non-200 status.
	 */
	private String errStr = "服务器连接异常，请稍候重试";
	private Activity activity;
	private GlobalApplication app;
	
	/**
	 * Without an Activity, activity and app stay null, so 2102 errors go to onError and no login
	 * dialog can be shown.
	 */
	public NetTools()
	{
		hadReturnMap = new HashMap<Integer, Integer>();
	}
	
	public NetTools(Activity aty)
	{
		hadReturnMap = new HashMap<Integer, Integer>();
		activity = aty;
		app = (GlobalApplication)(aty.getApplication());
	}
	
	/**
	 * Fetches url through CacheMgr, using expireSecond as the cache lifetime, and reports the
	 * response text or an error for requestcode.
	 */
	public void getFromUrl(final int requestcode, final String url, final int expireSecond, final Context context)
	{
		hadReturnMap.put(request_index, requestcode);
		final int index = request_index;
		request_index = request_index + 1;
		
		// The timeout is queued before the thread starts, so it fires even if the thread ends
		// without posting anything.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0, index), TIME_OUT_INTERVAL); //避免卡
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null result means CacheMgr returned no stream; an empty string means reading
				// failed after a stream was returned.
				String xml = readStringFromurlByByte(url, expireSecond, context);
				if (xml == null)
				{
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
				}
				else
				{
					HWDSAXParser parser = new HWDSAXParser();
					ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
					// 返回码为0表示成功，否则表示异常，string 类型
					if (ErrorMsg.getResultCode() == "0")
					{
						handler.obtainMessage(MSG_SUCCESS, 0, index, xml).sendToTarget();
					} else
					{
						String msg = handlerErrorMsg(ErrorMsg);
						// Server code 3210 goes out as errcode 3210; any other code sends the
						// parsed result code, so a non-numeric result code throws on this thread
						// and only the timeout reports the request.
						if("3210".equals(ErrorMsg.getCode())){
							handler.obtainMessage(MSG_ERROR, 3210, index, msg).sendToTarget();
						}else{
							handler.obtainMessage(MSG_ERROR, Integer.parseInt(ErrorMsg.getResultCode()), index, msg).sendToTarget();
						}
						
					}
				}
			}
		}).start();
	}
	/**
	 * Returns null only when CacheMgr gives no stream; if decoding throws, the empty StringBuffer
	 * yields "".
	 */
	private String readStringFromurlByByte(String url, int expireSecond, Context context)
	{
		String result = null;
		// Spaces are encoded as %20 before the URL is used, which is also the form CacheMgr
		// receives as its key.
		InputStream stream = CacheMgr.GetResource(url.replaceAll(" ", "%20"), expireSecond, context);
		if (stream != null)
		{
			StringBuffer sb = new StringBuffer("");
			try
			{
				byte[] indata = CacheMgr.InputStream2Byte(stream);
				stream.close();
				sb.append(new String(indata, 0, indata.length, "UTF-8"));
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			result = sb.toString();
		}
		return result;
	}
	/**
	 * 发送一个HTTP POST请求，返回请求是否有异常响应 String型
	 ***/
	@SuppressWarnings("deprecation")
	public void postToUrl(final int requestcode, final String url, final List<NameValuePair> params)
	{
		// Same index and timeout bookkeeping as getFromUrl; the body is params form-encoded as
		// UTF-8 and sent with no caching.
		hadReturnMap.put(request_index, requestcode);
		final int index = request_index;
		request_index = request_index + 1;
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0, index), TIME_OUT_INTERVAL); //避免卡
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpPost httpPost = new HttpPost(url.replaceAll(" ", "%20"));
				try
				{
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient httpClient = new DefaultHttpClient();
					// Connect and socket timeouts of 20000 ms each apply inside the client,
					// separate from the 60000 ms handler timeout.
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = httpClient.execute(httpPost);

					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{
						String xml = EntityUtils.toString(httpResponse.getEntity());
						HWDSAXParser parser = new HWDSAXParser();
						ErrorMsgClass ErrorMsg = parser.getErrorObject(xml);
						// 返回码为0表示成功，否则表示异常，string 类型
						if (ErrorMsg.getResultCode() == "0")
						{
							handler.obtainMessage(MSG_SUCCESS, 0, index, xml).sendToTarget();
						} else
						{
							String msg = handlerErrorMsg(ErrorMsg);
							handler.obtainMessage(MSG_ERROR, Integer.parseInt(ErrorMsg.getResultCode()), index, msg).sendToTarget();
						}
					} else
					{
						// A non-200 status is passed as errcode, so for example a 404 reaches
						// onError as 404 with the generic text.
						handler.obtainMessage(MSG_ERROR, httpResponse.getStatusLine().getStatusCode(), index, errStr).sendToTarget();
					}
				} catch (UnsupportedEncodingException e)
				{
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
					e.printStackTrace();
				} catch (ClientProtocolException e)
				{
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
					e.printStackTrace();
				} catch (IOException e)
				{
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 图片上传功能
	 * 
	 * @param server
	 * @param params
	 * @param files
	 */
	public void postFile(final int requestcode, final String server, final Map<String, String> params, final Map<String, File> files)
	{
		// Sends params as text parts, then each file as a binary part, in one multipart/form-data
		// POST, and reports the parsed reply.
		hadReturnMap.put(request_index, requestcode);
		final int index = request_index;
		request_index = request_index + 1;
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0, index), TIME_OUT_INTERVAL); //避免卡
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// A random UUID is used as the boundary so that it is unlikely to appear inside
				// any part.
				final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
				try
				{
					final String PREFIX = "--", LINEND = "\r\n";
					final String MULTIPART_FROM_DATA = "multipart/form-data";
					final String CHARSET = "UTF-8";
					URL uri = new URL(server);

					URLConnection conn = uri.openConnection();
					conn.setReadTimeout(60 * 1000); // 读取超时
					conn.setConnectTimeout(60 * 1000);
					conn.setDoOutput(true); // 允许输出
					conn.setUseCaches(false); // 不允许使用缓存
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Charsert", CHARSET);
					conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";" + "boundary=" + BOUNDARY);

					// 首先组拼文本类型的参数
					StringBuilder sb = new StringBuilder();
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setRequestMethod("POST");
					// Each text part is boundary line, headers, blank line, value, CRLF; all text
					// parts are written before any file.
					for (Map.Entry<String, String> entry : params.entrySet())
					{
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINEND);
						sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
						sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
						sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
						sb.append(LINEND);
						sb.append(entry.getValue());
						sb.append(LINEND);
					}
					// getBytes() uses the platform default charset for headers and values, while
					// the parts declare UTF-8.
					DataOutputStream outStream = new DataOutputStream(httpConn.getOutputStream());
					outStream.write(sb.toString().getBytes());
					InputStream is = null;
					int i = 0;

					if (files != null)
					{
						// Files go out in the map's iteration order; the map key is sent as the
						// filename and the counter i numbers the part name.
						List<Map.Entry<String, File>> sortFiles = new ArrayList<Map.Entry<String, File>>(files.entrySet());
						for (int j = 0; j < sortFiles.size(); j++)
						{
							StringBuilder sb1 = new StringBuilder();
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINEND);
							sb1.append("Content-Disposition: form-data; name=\"file\"" + i++ + "; filename=\"" + sortFiles.get(j).getKey() + "\"" + LINEND);

							sb1.append("Content-Type: application/octet-stream" + LINEND);

							sb1.append(LINEND);
							outStream.write(sb1.toString().getBytes());
							is = new FileInputStream(sortFiles.get(j).getValue());
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1)
							{
								outStream.write(buffer, 0, len);
								outStream.flush();
							}
							is.close();
							outStream.write(LINEND.getBytes());
						}
					}

					// 请求结束标志
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
					// The closing boundary carries a trailing "--"; the server's multipart parser
					// needs it to know the body has ended.
					outStream.write(end_data);
					outStream.flush();

					// 得到响应码
					int res = httpConn.getResponseCode();

					// Only a 200 response is read and parsed; any other status goes to onError
					// with that status as errcode.
					if (res == 200)
					{
						byte[] by = CacheMgr.InputStream2Byte(httpConn.getInputStream());

						String temps = new String(by);
						HWDSAXParser parser = new HWDSAXParser();
						ErrorMsgClass ErrorMsg = parser.getErrorObject(temps);
						// 返回码为0表示成功
						if (ErrorMsg.getResultCode() == "0")
						{
							handler.obtainMessage(MSG_SUCCESS, 0, index, temps).sendToTarget();
						} else
						{
							String msg = handlerErrorMsg(ErrorMsg);

							handler.obtainMessage(MSG_ERROR, Integer.parseInt(ErrorMsg.getResultCode()), index, msg).sendToTarget();
						}
					} else
					{
						handler.obtainMessage(MSG_ERROR, res, index, errStr).sendToTarget();
					}
					// The stream and connection are closed only on this path; when an exception is
					// thrown, the catch blocks skip them.
					outStream.close();
					// 断开连接
					httpConn.disconnect();
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
				} catch (IOException e)
				{
					e.printStackTrace();
					handler.obtainMessage(MSG_ERROR, 0, index, errStr).sendToTarget();
				}
			}
		}).start();

	}

	@SuppressWarnings("rawtypes")
	public void getFileFromServer(final int requestcode, final String url, final Context context)
	{
		// Asks CacheMgr for url and, on success, reports a file path rather than the content.
		hadReturnMap.put(request_index, requestcode);
		final int index = request_index;
		request_index = request_index + 1;
		handler.sendMessageDelayed(handler.obtainMessage(MSG_TIME_OUT, 0, index), TIME_OUT_INTERVAL); //避免卡
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				InputStream is = null;
				is = CacheMgr.GetResource(url, 2592000L, context);
				// A null stream is reported at once with its own message instead of errStr.
				if(is == null){
					handler.obtainMessage(MSG_ERROR, 0, index, "资源不存在或路径错误。").sendToTarget();
					return;
				}
				try
				{
					// If the stream reports zero available bytes, no message is posted and the
					// request ends only when its timeout fires.
					if (is.available() > 0)
					{
						// Path is the files dir plus CacheMgr.cacheFolder plus
						// CacheMgr.shortUrl(url) plus ".body".
						String bodyPath = context.getFilesDir().getAbsolutePath() + CacheMgr.cacheFolder + CacheMgr.shortUrl(url) + ".body";
						handler.obtainMessage(MSG_SUCCESS, 0, index, bodyPath).sendToTarget();
					}
				} catch (IOException e)
				{
					handler.obtainMessage(MSG_ERROR, 0, index, "资源不存在或路径错误。").sendToTarget();
					e.printStackTrace();
				} finally
				{
					if (is != null)
					{
						try
						{
							is.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		}).start();

	}

	/**
	 * Created when a NetTools is built, so it is bound to that thread's Looper and runs all
	 * callbacks there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// An index missing from the map was already answered, timed out or dropped by stop(),
			// so its message is discarded.
			if(hadReturnMap.containsKey(msg.arg2)){//包含没执行完的。
				int requestcode = hadReturnMap.get(msg.arg2);
				switch (msg.what)
				{
				case MSG_SUCCESS:
					if (onRequestResult != null)
					{
						onRequestResult.onSuccess(requestcode, (String)msg.obj);
					}
					break;
				case MSG_ERROR:
					if (onRequestResult != null)
					{
						// Any error text containing "2102" shows a login dialog instead of calling
						// onError, when there is an Activity from the one-argument constructor;
						// without one it goes to onError. The request still counts as answered.
						if(activity != null && (String)msg.obj != null && ((String)msg.obj).contains("2102")){
							new AlertDialog.Builder(activity).setTitle("提示")
							.setMessage((String)msg.obj)
							.setPositiveButton("登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Logging in again first clears the session: it stops
									// MsgService and clears the user, stored account fields and
									// cookies, then opens LoginActivity and finishes the current
									// Activity.
									Intent intent =new Intent();
									intent.setClass(activity, MsgService.class);
									activity.stopService(intent);
									app.setUser(null);
									Preferences.setAccountName("");
									Preferences.setAccessToken("");
									FundActivity.fundTotalValue = "0";
									Constants.sinaAccessToken = null;
									Preferences.setGroupRefreshTime("");
									Preferences.setGroupSectionRefreshTime("");
									Preferences.setGroupNewTopicNum("");
									Preferences.setNickName("");
									Preferences.setQqLogin("");
									CookieSyncManager.createInstance(activity);
									CookieSyncManager.getInstance().startSync();
									CookieManager.getInstance().removeAllCookie();
									Intent i = new Intent(activity,  LoginActivity.class);
									activity.startActivity(i);
									activity.finish();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
								}
							}).create().show();
						}else{
						onRequestResult.onError(requestcode, msg.arg1, (String)msg.obj);
						}
					}
					break;
				// Reached only if neither success nor error was handled within TIME_OUT_INTERVAL
				// for this index.
				case MSG_TIME_OUT:
					if (onRequestResult != null)
					{
						onRequestResult.onTimeOut(requestcode);
					}
				}
				// Removing the index makes the first handled message the only one delivered for a
				// request.
				hadReturnMap.remove(msg.arg2);
			}
		}
	};

	// 请求结果的回调接口
	public interface OnRequestResult
	{
		/**
		 * result is the raw response text for the HTTP requests and a file path for
		 * getFileFromServer.
		 */
		public void onSuccess(int requestCode, String result);

		/***
		 * @param requestCode
		 *            请求码
		 * @param errcode
		 *            错误码
		 * */
		public void onError(int requestCode, int errcode, String result);

		public void onTimeOut(int requestCode);
	}

	// 设置回调接口
	public void setOnRequestResult(OnRequestResult onRequestResult)
	{
		// Replaces any earlier listener; messages already queued go to the new listener.
		this.onRequestResult = onRequestResult;
	}

	/**
	 * 停止异步下载等待
	 * 
	 * **/
	public void stop()
	{
		// Pending requests keep running, but their later messages find no map entry and are
		// dropped without any callback.
		hadReturnMap.clear();
	}

	/**
	 * Turns a server error into display text; if parsing the code throws, the default parse-error
	 * text is returned.
	 */
	private String handlerErrorMsg(ErrorMsgClass err)
	{

		String resultStr = "错误码:10001 错误信息:数据解析错误";
		try
		{
			// Code 103 shows only the sub message.
			if (Integer.parseInt(err.getCode()) == 103)
			{
				// 当错误码为103系统错误时，返回子错误码
				resultStr = err.getSubMsg();
			} else
			{
				// Codes up to 3000 get a code prefix; for example code 2102 with message m gives
				// "错误码:2102 错误信息:m", which contains 2102 and so can open the login dialog; code
				// 3210 gives m alone.
				if (3000 >= Integer.valueOf(err.getCode()).intValue())
				{
					resultStr = "错误码:" + err.getCode() + " 错误信息:" + err.getMsg();
				} else
				{
					resultStr = err.getMsg();
				}
			}
		} catch (Exception e)
		{

		}
		return resultStr;
	}
}
