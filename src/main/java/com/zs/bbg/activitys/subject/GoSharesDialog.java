/*
 * Shows a share menu for a picture URL, a description and a web page URL, and passes them either
 * to ShareEditActivity (Sina or Tencent microblog) or to WeChat chat or Moments through the WeChat
 * SDK. A tap on a row shows the spinner, starts a worker thread that loads the image and then
 * dismisses the menu. The worker posts one of four message codes to the handler, which cancels the
 * spinner and starts the share. The msg field is built by initWXdata on the worker and read by
 * shareWX or shareFriend, so those calls must run in that order. onCreate must run before any
 * click, since it creates api, pDialog and the listeners.
 */
package com.zs.bbg.activitys.subject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zs.bbg.R;
import com.zs.bbg.common.CacheMgr;
import com.zs.bbg.global.GlobalApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class GoSharesDialog extends Dialog implements IWXAPIEventHandler {
	
	public enum ShareType {//分享类型，商品，活动，品牌
		Goods,Activity,Brand
	}

	public interface ProcessGoShoaresInterface {
		void refreshShopping();
	}

	private ShareType shareType;//分享类型
	private LinearLayout llGoShoares;
	private RelativeLayout rlGoShoaresTitle;
	private LinearLayout llGoShoaresXLwb;
	private LinearLayout llGoShoaresQQkj;
	private LinearLayout llGoShoaresTXwb;
	private LinearLayout llGoShoaresRRw;
	private LinearLayout llGoShoaresQQwx;
	private LinearLayout llGoShoaresQQfriend;
	private String shoppe;
	private String id;
	private String actType;
	private Context context = null;
	private ProgressDialog pDialog;
	private Bitmap bm = null;
	private String description = "";
	private byte[] picture = null;
	private String pictureUrl = "";
	private String weixin_webpageUrl = "";
	/**
	 * Message codes the worker threads post to handler; each value is distinct, so handleMessage
	 * can tell the four share targets apart.
	 */
	private int TO_XLWB = 0;
	private int TO_TXWB = 1;
	private int TO_WX = 2;
	private int TO_FRIEND = 3;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the dialog; this lets worker threads hand results back to that thread before activities are
	 * started.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The two microblog branches differ only in the target and title strings;
			// ShareEditActivity gets the picture URL rather than the bytes made by initDataBind.
			if (msg.what == TO_XLWB) {
				if(pDialog!=null){
					pDialog.cancel();
				}
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "sina"); // 目标网站
				bundle.putString("title", "分享到新浪微博"); // 标题头
				bundle.putString("picUrl", pictureUrl); // 图片链接
				bundle.putString("content", description); // 分享描述文字
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (msg.what == TO_TXWB) {
				if(pDialog!=null){
					pDialog.cancel();
				}
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "tencent");
				bundle.putString("title", "分享到腾讯微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content", description); // 分享描述文字
				intent.putExtras(bundle);
				context.startActivity(intent);
			}else if(msg.what==TO_WX){
				if(pDialog!=null){
					pDialog.cancel();
				}
				// Requires initWXdata to have set msg first; otherwise msg is null here.
				shareWX("掌尚步步高", description);
			}else if(msg.what==TO_FRIEND){
				if(pDialog!=null){
					pDialog.cancel();
				}
				// Sends to Moments using the webpage message built by initWXdata, not the image
				// message built by initFrienddata.
				shareFriend(description);
			}
		};
	};
	private IWXAPI api;
	private static final int THUMB_SIZE = 150;
	private WXMediaMessage msg;
	private int wxSdkVersion;
	GlobalApplication app;
	/**
	 * Only stores the arguments; views, the spinner and the WeChat api are created later in
	 * onCreate, because setContentView must come before findViewById.
	 */
	public GoSharesDialog(Context context, String description, String pictureUrl,String weixinurl) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		this.context = context;
		this.description = description;
		this.pictureUrl = pictureUrl;
		this.weixin_webpageUrl = weixinurl;
		System.out.println("weixinurl-----"+weixinurl);
		app = (GlobalApplication)context.getApplicationContext();
	}
	WXWebpageObject webpage = new WXWebpageObject();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gosharesdialog);
		// The api is registered under the same app id it was created with; every WeChat branch of
		// the click listener calls it, so it must exist before initEventBind wires clicks.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// Must run before initEventBind because the click listener shows pDialog.
		initDialog();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initEventBind();
		
	}

	public void initDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		pDialog.setTitle("提示");
		pDialog.setMessage("数据加载中，请稍候...");
		pDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
	}
	private void initControl() {
		llGoShoares = (LinearLayout) this.findViewById(R.id.ll_go_shoares);
		rlGoShoaresTitle = (RelativeLayout) this.findViewById(R.id.rl_go_shoares_title);
		llGoShoaresXLwb = (LinearLayout) this.findViewById(R.id.ll_go_shoares_xlwb);
		llGoShoaresQQkj = (LinearLayout) this.findViewById(R.id.ll_go_shoares_qqkj);
		llGoShoaresTXwb = (LinearLayout) this.findViewById(R.id.ll_go_shoares_txwb);
		llGoShoaresRRw = (LinearLayout) this.findViewById(R.id.ll_go_shoares_rrw);
		llGoShoaresQQwx = (LinearLayout) this.findViewById(R.id.ll_go_shoares_wx);
		llGoShoaresQQfriend = (LinearLayout) this.findViewById(R.id.ll_go_shoares_friend);
		llGoShoaresXLwb.setTag("新浪微博");
		llGoShoaresQQkj.setTag("QQ空间");
		llGoShoaresTXwb.setTag("腾讯微博");
		llGoShoaresRRw.setTag("人人网");
		// An alpha of 180 out of 255 makes the title background partly see-through; this changes
		// the drawable the title view holds.
		rlGoShoaresTitle.getBackground().setAlpha(180);
	}

	/**
	 * 初始化数据
	 */
	private void initDataBind() {
		// Runs on a worker thread. When the cache gives no drawable, the bundled default picture
		// is used, so the cast below always gets a drawable. The bitmap is stored as lossless PNG
		// bytes in picture.
		Drawable firstDrawable = CacheMgr.getDrawableFromURL(pictureUrl, context);
		if (firstDrawable == null) {
			firstDrawable = context.getResources().getDrawable(R.drawable.default_picture);
		}
		BitmapDrawable bd = (BitmapDrawable) firstDrawable;
		bm = bd.getBitmap();
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			picture = baos.toByteArray();
		}
	}

	/**
	 * Trims st so that ob, je and st fit in 120 characters. Example: ob and je of 10 characters
	 * each give leng 100; an st of 97 or more characters is cut to 95 and gets "...", for 98 in
	 * all. This needs ob and je to total at most 115 characters, or the substring end is negative.
	 */
	public String cutString(String ob, String je, String st) {
		int leng = 120 - ob.length() - je.length();

		if (st.length() >= leng - 3) {
			return st.substring(0, leng - 5) + "...";
		}

		return st;
	}

	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sent on every click, including the QQ Zone and Renren rows, which have no case below
			// and so only send this message and dismiss.
			app.handler.sendEmptyMessage(0);
			switch (v.getId()) {
			case R.id.ll_go_shoares_xlwb:// 新浪
				if(pDialog!=null){
					pDialog.show();
				}
				 // Image loading runs off the calling thread, and the handler then starts the edit
				 // screen once initDataBind returns.
				 new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_XLWB);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_txwb:// 腾讯
				if(pDialog!=null){
					pDialog.show();
				}
				 new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_TXWB);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_wx:// 微信
				if(pDialog!=null){
					pDialog.show();
				}
				// A result of zero leads to the download prompt instead of a share.
				wxSdkVersion = api.getWXAppSupportAPI();
				 if(wxSdkVersion==0){
					 dialog();
				 }else{
					 new Thread(new Runnable() {
						@Override
						public void run() {
							initWXdata();
							handler.sendEmptyMessage(TO_WX);
						}
					}).start();
				 }
				break;
				
			case R.id.ll_go_shoares_friend:// 朋友圈
				if(pDialog!=null){
					pDialog.show();
				}
				wxSdkVersion = api.getWXAppSupportAPI();
				if(wxSdkVersion==0){
					 dialog();
				}else{
					// Moments needs a WeChat API level of at least this constant. On the toast
					// path the method returns before dismiss(), so the menu stays open.
					if(wxSdkVersion<0x21020001){
						Toast.makeText(context, "微信版本过低，请更新", 3000).show();
						return;
					}else{
						 new Thread(new Runnable() {
							@Override
							public void run() {
								initWXdata();
								handler.sendEmptyMessage(TO_FRIEND);
							}
						}).start();
					}
				}
				break;				
			}
			// Dismisses the menu right after the worker starts. The worker and handler keep
			// running and use context, not this dialog's views.
			dismiss();
		}
	};

	private void initEventBind() {
		llGoShoaresXLwb.setOnClickListener(onBtnClick);
		llGoShoaresQQkj.setOnClickListener(onBtnClick);
		llGoShoaresTXwb.setOnClickListener(onBtnClick);
		llGoShoaresRRw.setOnClickListener(onBtnClick);
		llGoShoaresQQwx.setOnClickListener(onBtnClick);
		llGoShoaresQQfriend.setOnClickListener(onBtnClick);
		llGoShoaresXLwb.setOnTouchListener(onTouch);
		llGoShoaresQQkj.setOnTouchListener(onTouch);
		llGoShoaresTXwb.setOnTouchListener(onTouch);
		llGoShoaresRRw.setOnTouchListener(onTouch);
		llGoShoaresQQwx.setOnTouchListener(onTouch);
		llGoShoaresQQfriend.setOnTouchListener(onTouch);
	}

	private View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Marks the row as pressed on any touch event. Returning false leaves the event
			// unconsumed, so the click listener still fires.
			v.setBackgroundColor(context.getResources().getColor(R.color.actionitempressed));
			return false;
		}
	};

	/**
	 * Builds msg as a webpage link to weixin_webpageUrl, then downloads pictureUrl on the calling
	 * thread for the thumbnail. A bad URL or a failed read leaves bmp null, so the message goes
	 * out with no thumbnail.
	 */
	public void initWXdata() {
		webpage.webpageUrl = weixin_webpageUrl;
		msg = new WXMediaMessage(webpage);
		URL url;
		Bitmap bmp = null;
		try {
			url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			// Shrinks the image toward 4 KB of JPEG. The scaled copy is then recycled after PNG
			// encoding, since it is not used again.
			Bitmap thumbBmp = imageZoom(bmp, 4);
			msg.thumbData = bmpToByteArray(thumbBmp, true);
		}
	}

	public void shareWX(String title,String content) {
		msg.title = title;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Prefixes a millisecond timestamp with "appdata". No scene is set here, so the request
		// uses the SDK's default scene.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * Builds msg as an image object that points at pictureUrl, with the same downloaded thumbnail
	 * logic as initWXdata.
	 */
	public void initFrienddata() {
		WXImageObject imgObj = new WXImageObject();
		     imgObj.imageUrl=pictureUrl;
		  
		     msg = new WXMediaMessage();
		 try {
		     msg.mediaObject = imgObj;
		 } catch (Exception e1) {
			 e1.printStackTrace();
		 }
		URL url;
		Bitmap bmp = null;
		try {
			url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			Bitmap thumbBmp = imageZoom(bmp, 4);
			msg.thumbData = bmpToByteArray(thumbBmp,true);// 设置缩略图
		}
	}

	
	public void shareFriend(String title) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		msg.title = title;
		// Setting the timeline scene is the only difference from shareWX in how the request is
		// sent; the title is set to the description passed in.
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
	
	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		}
	
	
	/**
	 * Both buttons cancel the spinner shown by the click; confirming also opens the WeChat site in
	 * a browser.
	 */
	protected void dialog() {  
	        AlertDialog.Builder builder = new AlertDialog.Builder(context);  
	        builder.setMessage("是否下载微信？");  
	        builder.setTitle("提示");  
	        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss(); 
	                if (pDialog.isShowing()) {
						pDialog.cancel();
					}
	                Intent it = new Intent(Intent.ACTION_VIEW,
	                        Uri.parse("http://weixin.qq.com/"));
	                context.startActivity(it);  
	            }  
	        });  
	        builder.setNegativeButton("取消",  
	                new android.content.DialogInterface.OnClickListener() {  
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                        dialog.dismiss();
	                        if (pDialog.isShowing()) {
								pDialog.cancel();
							}
	                    }  
	                });  
	        builder.create().show();
	    }  
	
	private String buildTransaction(final String type) {//进行编号使用
		// Example: type "img" gives "img" followed by the current millisecond count; a null type
		// gives only the count.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Always encodes as lossless PNG. Compression happens before the optional recycle, because a
	 * recycled bitmap can no longer be drawn or compressed.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**图片按比例大小压缩方法
	 * @param bmp
	 * @param maxSize
	 * @return
	 */
	public static Bitmap imageZoom(Bitmap bmp, int maxSize) {// 图片允许最大空间 单位：KB
		// The size test uses JPEG at quality 100, even though bmpToByteArray later encodes PNG.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// Integer division happens before the widening, so whole kilobytes are compared. Example:
		// 5119 bytes gives 4, which is not above a maxSize of 4, so no scaling is done.
		double mid = b.length / 1024;// 获取bitmap大小 是允许最大大小的多少倍
		if (mid > maxSize) {
			// Shrinking each side by the square root of the ratio divides the pixel count by the
			// ratio. Example: 40 KB with maxSize 4 gives ratio 10, and a 600x400 image becomes
			// about 190x126.
			double i = mid / maxSize;// 开始压缩 此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			bmp = zoomImage(bmp, bmp.getWidth() / Math.sqrt(i), bmp.getHeight() / Math.sqrt(i));
		}
		return bmp;
	}
	
	/***
	  * 图片的缩放方法
	  *
	  * @param bgimage:源图片资源
	  * @param newWidth:缩放后宽度
	  * @param newHeight:缩放后高度
	  * @return
	  */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
	     // 获取这个图片的宽和高
		  float width = bgimage.getWidth();
		  float height = bgimage.getHeight();
		  // 创建操作图片用的matrix对象
		  Matrix matrix = new Matrix();
		  // 计算宽高缩放率
		  float scaleWidth = ((float) newWidth) / width;
		  float scaleHeight = ((float) newHeight) / height;
		  // 缩放图片动作
		  matrix.postScale(scaleWidth, scaleHeight);
		 // Keeps the whole source rectangle and applies the matrix. Filtering is on, so the scaled
		 // pixels are smoothed. The result size is about newWidth by newHeight, rounded by
		 // createBitmap.
		 Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		 
		 return bitmap;
	}
}
