/*
 * Shows an activity's detail page in a MyWebView and lets the user follow, share, comment on or
 * invite friends to that activity, and plays audio whose URL the page reports. Each follow, share,
 * comment or invite tap stores its action in onClickType and fetches the activity through
 * getIsForbidden. The REQUEST_ISFORBIDDEN_CODE branch of onRequestResult then either shows a
 * refusal toast or carries out the action. Follow and unfollow go through handler with a 500 ms
 * delay before their POST, and successful results update isFollowed and the follow icon. Audio is
 * cached under external storage and played on a background thread that shares mediaPlayer with the
 * UI thread through playerLock.
 */
package com.zs.bbg.activitys.subject;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.user.LoginActivity;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.common.HWDSAXParser;
import com.zs.bbg.common.NetTools;
import com.zs.bbg.global.BaseActivity;
import com.zs.bbg.utils.DownloadManager;
import com.zs.bbg.vo.InviteFriendAddeVo;
import com.zs.bbg.widgets.MyWebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class SubjectDetailActivity extends BaseActivity{
    private NetTools netTool;
    /**
     * Registered on netTool in iniNetRequestEvent; every response comes back through it keyed by
     * the request code passed with the call.
     */
    private NetTools.OnRequestResult onRequestResult;
    /**
     * Codes 10 and 20 also serve as handler message codes, so handler can start the matching
     * follow or unfollow POST.
     */
    public static final int REQUEST_FOLLOWED_CODE = 10;
    public static final int REQUEST_FOLLOWCANCEL_CODE = 20;
    public static final int REQUEST_INVITEFRIENDSADD_CODE = 55;
    public static final int REQUEST_ISFORBIDDEN_CODE = 60; // 是否禁用
    public static final int REQUEST_ACTIVITY_COMMENT = 31; // 评论
    /**
     * Read from the "id" intent extra and sent as ActivityId, as ContentId for invites, and as id
     * for the fans page.
     */
    private String id;
    /**
     * Read by the follow branch to choose between unfollow and follow; written by the page's
     * attention status and by successful follow results.
     */
    public Boolean isFollowed;
    private String activityName;
    private ImageView follow_imgView;
    private MediaPlayer mediaPlayer;
    /**
     * Guards mediaPlayer, which the UI thread (mediaStop) and the playback thread both create, use
     * and release.
     */
    private final Object playerLock = new Object();
    /**
     * Set in onStart and onStop and read by the playback thread, so it is volatile.
     */
    private volatile boolean isStopped;
    private MyWebView webview_View;
    private String videoPath;
    public ProgressBar downloadProgressBar;
    public TextView downloadTextView;
    private String initJsonStr;
    
    private int FRIENDS_ID_REQUEST_CODE = 303; // 好友ID
    /**
     * Pending action for the forbidden check: 1 follow, 2 share, 3 comment, 4 invite; 0 matches no
     * branch.
     */
    private int onClickType = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        // initViews must run first, because initData uses webview_View, which is assigned there.
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
    	// Android delivers onActivityResult before onResume, so any WebInit call with a payload
    	// there runs just before this empty one.
    	webview_View.WebInit("");
    	super.onResume();
    }

    /**
     * 取消关注活动方法
     */
    private void cancelFollowSubject(){
    	// Parameters travel in the URL, and the POST body is empty. getUser_2() is dereferenced,
    	// and this is reached only after the follow button checked for a logged-in user.
    	String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&"
				+ "method=Activity.Follow.Delete&vid=" + app.getVID() + "&" 
				+ "Access_Token=" + app.getUser_2().getAccessToken()
				+ "&UserName=" + app.getUser_2().getUserName() + "&ActivityId=" + id;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	netTool.postToUrl(REQUEST_FOLLOWCANCEL_CODE, url, params);
    }
    
    /**
     * 关注活动方法
     */
    private void followSubject(){
    	// Mirrors cancelFollowSubject with method Activity.Follow.add; the result arrives under
    	// REQUEST_FOLLOWED_CODE.
    	String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&"
				+ "method=Activity.Follow.add&vid=" + app.getVID() + "&" 
				+ "Access_Token=" + app.getUser_2().getAccessToken()
				+ "&UserName=" + app.getUser_2().getUserName() + "&ActivityId=" + id;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	netTool.postToUrl(REQUEST_FOLLOWED_CODE, url, params);
    }
    
    
    private void iniNetRequestEvent(){
    	onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onTimeOut(int requestcode) {
				showToast("调用接口超时");
			}
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch(requestcode){
					case REQUEST_FOLLOWED_CODE:
					// Only a true parse result changes the icon and isFollowed; a false result
					// leaves the state as it was and shows nothing.
					if(parser.parseSubjectFollowResult(respondStr)){
						follow_imgView.setImageResource(R.drawable.followed);
						isFollowed = true;
						showToast("关注成功");
					}
					break;
					case REQUEST_FOLLOWCANCEL_CODE:
					if(parser.parseSubjectFollowResult(respondStr)){
						follow_imgView.setImageResource(R.drawable.follow);
						isFollowed = false;
						showToast("取消关注成功");
					}
					break;
					case REQUEST_INVITEFRIENDSADD_CODE:
					InviteFriendAddeVo requestVo = parser.parseInviteFriendAddeVo(respondStr);
						// A null result or any result other than "OK" ends quietly, with no toast.
						if(requestVo != null){
							if("OK".equals(requestVo.getResult())){
								showToast("邀请成功！");
							}
						}
					break;
					case REQUEST_ISFORBIDDEN_CODE:
						// "Y" in any case means the activity is disabled; then only a toast
						// matching onClickType is shown and the action is dropped.
						if("Y".equalsIgnoreCase(parser.parseActivityVo(respondStr).getIsForbidden())){
							if(onClickType == 1){
								showToast("该活动已被禁用，关注失败");
							}else if(onClickType == 2){
								showToast("该活动已被禁用，分享失败");
							}else if(onClickType == 3){
								showToast("该活动已被禁用，评论失败");
							}else if(onClickType == 4){
								showToast("该活动已被禁用，邀请失败");
							}
						}else{
							if(onClickType == 1){
								if(isFollowed){
									showConfirm("温馨提示！", "确定取消关注吗？", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// OK waits 500 ms and then makes handler run
											// cancelFollowSubject; the cancel button below does
											// nothing.
											handler.sendEmptyMessageDelayed(REQUEST_FOLLOWCANCEL_CODE, 500);
										}
									}, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
								}else{
									handler.sendEmptyMessageDelayed(REQUEST_FOLLOWED_CODE, 500);
								}
							}else if(onClickType == 2){
								// For example, "A&&&&&B" splits into ["A","B"], which are passed
								// to the dialog with the page's Weixin URL. Content without the
								// separator gives one part and the "no share info" toast.
								String[] temp = webview_View.getShareContent().split("&&&&&");
								if(temp.length > 1){
									if(temp[0] != null){
										GoSharesDialog gsDialog = new GoSharesDialog(SubjectDetailActivity.this, temp[0], temp[1], webview_View.getWeixinUrl());
										if(gsDialog != null){
											gsDialog.show();
										}else{
											showToast("加载失败，请检查您的网络设置。");
										}
									}else{
										showToast("未获取分享信息。");
									}
								}else{
									showToast("未获取分享信息。");
								}
							}else if(onClickType == 3){
								openComment();
							}else if(onClickType == 4){
								Intent inviteIntent = new Intent(SubjectDetailActivity.this, InviteFriendsActivity.class);
								// The chosen friends come back in onActivityResult under
								// FRIENDS_ID_REQUEST_CODE.
								startActivityForResult(inviteIntent, FRIENDS_ID_REQUEST_CODE);
							}
						}
					
					break;
				}
				
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				// The error text from NetTools is shown as it is.
				showToast(errStr);
			}
		};
		// netTool must already exist; initData builds it just before calling this method.
		netTool.setOnRequestResult(onRequestResult);
    }
    
    @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.left_view:
				finish();
				break;
			case R.id.right_view:
				openFollowedHuman();
				break;
			case R.id.img_follow:
				// Follow needs a login; without one, LoginActivity opens with global_login set,
				// and nothing is requested.
				if(app.getUser_2() != null){
					getIsForbidden();
					onClickType = 1;
				}else{
		            Intent intent = new Intent(SubjectDetailActivity.this, LoginActivity.class);
	        		intent.putExtra("global_login", true);
	        		startActivity(intent);
				}
				break;
			case R.id.img_share:
				// Share needs no login, so the check below runs without credentials when no user
				// is logged in.
				onClickType = 2;
				getIsForbidden();
				break;
			case R.id.img_comment:
				// Comment opens LoginActivity without the global_login extra and returns before
				// any request.
				if (app.getUser_2() == null) {
					Intent i = new Intent(SubjectDetailActivity.this, LoginActivity.class);
					startActivity(i);
					return;
				}
				onClickType = 3;
				getIsForbidden();
				break;
			case R.id.img_invite:
				if(app.getUser_2() != null){
					getIsForbidden();
					onClickType = 4;
				}else{
					Intent intent = new Intent(SubjectDetailActivity.this, LoginActivity.class);
					intent.putExtra("global_login", true);
					startActivity(intent);
				}
				break;
		}
	}
    
    /**
     * 是否禁用
     */
	private void getIsForbidden(){
    	// Activity.get is used only for its IsForbidden field; the reply is handled under
    	// REQUEST_ISFORBIDDEN_CODE.
    	String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&"
				+ "method=Activity.get&vid=" + app.getVID() + "&" 
				+ "ActivityId=" + id;
    	// Credentials are appended only when a user is logged in; otherwise the query carries just
    	// vid and ActivityId.
    	if(app.getUser_2() != null){
    		url += "&UserName=" + app.getUser_2().getUserName() + "&Access_Token=" + app.getUser_2().getAccessToken();
    	}
    	netTool.getFromUrl(REQUEST_ISFORBIDDEN_CODE, url, 1, mContext);
    }
    
    private void openFollowedHuman(){
        Intent intent = new Intent(SubjectDetailActivity.this, CommonWebViewActivity.class);
        // The query is glued straight onto the follow action path as "id=…&activityName=…"; the
        // title is fixed, whatever the real fan count.
        intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getActionFollow() + "id=" + id + "&activityName=" + activityName);
        intent.putExtra("title", "粉丝(0)");
        startActivity(intent);
    }
    
    private void openComment() {
		Intent intent = new Intent(SubjectDetailActivity.this, PostSubjectCommentActivity.class);
		intent.putExtra("id", id);
		// A RESULT_OK reply reloads the page through WebInit with a Comment payload.
		startActivityForResult(intent, REQUEST_ACTIVITY_COMMENT);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results reach this switch; 100 passes a Login payload to the page.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case REQUEST_ACTIVITY_COMMENT:
					webview_View.WebInit("{\"from\":\"Comment\"}");
					break;
				case 100:
					webview_View.WebInit("{\"from\":\"Login\"}");
					break;
			}
		}
		// Forwards the page's "startResult" extra unchanged to WebInit.
		if(requestCode == 300 && resultCode == 201){
			webview_View.WebInit(data.getStringExtra("startResult"));
		}
		if(requestCode == FRIENDS_ID_REQUEST_CODE){
			switch(resultCode){
				case RESULT_OK:
					String friendIds = data.getStringExtra("FriendIds");
					// A null or empty list sends no invite request.
					if(friendIds != null && !"".equals(friendIds)){
						// 通知服务器
						postInviteFriendsAdd(friendIds);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    private void postInviteFriendsAdd(String friendIds){
    	// The friend IDs string is appended to the URL exactly as InviteFriendsActivity returned
    	// it, with InviteType fixed at 1.
    	String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&"
				+ "method=User.Invite.Friend.add&vid=" + app.getVID() + "&" 
				+ "Access_Token=" + app.getUser_2().getAccessToken()
				+ "&UserName=" + app.getUser_2().getUserName() 
				+ "&InviteType=1"
				+ "&ContentId=" + id
				+ "&FriendUserNames=" + friendIds;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_INVITEFRIENDSADD_CODE, url, params);
    }
    
    @Override
    protected void initViews() {
        findViewById(R.id.left_view).setOnClickListener(this);
        TextView right_view = (TextView)findViewById(R.id.right_view);
        right_view.setText("粉丝");
        right_view.setOnClickListener(this);
        ((TextView)findViewById(R.id.center_view)).setText("活动详情");
        follow_imgView = ((ImageView)findViewById(R.id.img_follow));
        follow_imgView.setOnClickListener(this);
        downloadProgressBar = (ProgressBar) findViewById(R.id.download_audio);
        downloadTextView = (TextView) findViewById(R.id.download_audio_hint);
        findViewById(R.id.img_comment).setOnClickListener(this);
        findViewById(R.id.img_share).setOnClickListener(this);
        findViewById(R.id.img_invite).setOnClickListener(this);
        
        webview_View = (MyWebView) findViewById(R.id.view_webview);
        // The page requests playback with a URL and stops it through stopAmr.
        webview_View.setOnAmrListener(new MyWebView.OnAmrListener() {

			@Override
			public void getAmrUrl(String url) {
				// Any playing clip is released first, so the playback thread builds a fresh
				// player.
				if(mediaPlayer != null && mediaPlayer.isPlaying()){
					mediaStop();
				}
				playUrl(url);
			}

			@Override
			public void stopAmr() {
				mediaStop();
			}
		});
    }

    private void playUrl(String videoUrl) {
        // 文件地址
        String filepath = Environment.getExternalStorageDirectory()
                + "/IM/DownloadFile/";
        // For "a/b/clip.amr" the name is "clip.amr"; a URL with no "/" gives lastIndexOf -1, so
        // the whole string is used.
        String filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
        String fullPath = filepath + filename;
        File file = new File(fullPath);
        // A missing file is downloaded with handler as its target and the progress views are
        // shown. A cached file is posted to handler at once as message 300.
        if (!file.exists()) {
        	DownloadManager.getInstance().startDownload(videoUrl, handler);
        	downloadProgressBar.setVisibility(View.VISIBLE);
        	downloadTextView.setVisibility(View.VISIBLE);
		} else{
			Message message = new Message();
        	message.what = 300;
        	message.obj = file;
        	handler.sendMessage(message);
		}
        
    }
    
    private void mediaStop() {
        synchronized (playerLock) {
            // The null check makes repeated calls harmless, and setting the field to null makes
            // the next playback build a new player with its completion listener.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

	/**
	 * Created during activity construction on the main thread, so its messages run on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
				case REQUEST_FOLLOWED_CODE:
					followSubject();
					break;
				case REQUEST_FOLLOWCANCEL_CODE:
					cancelFollowSubject();
					break;
				case 300:
					final File file = (File) msg.obj;
                    videoPath = file.getAbsolutePath();
                    // MediaPlayer.prepare() blocks, so playback is set up off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            	// Views may only be touched on the UI thread, hence runOnUiThread
                            	// for hiding the download views.
                            	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										downloadProgressBar.setVisibility(View.GONE);
										downloadTextView.setVisibility(View.GONE);
									}
								});
								synchronized (playerLock) {
								// Checked under playerLock: once onStop has set isStopped and
								// released the player, a thread that takes the lock later starts
								// nothing.
								if (isStopped) {
									return;
								}
								if (mediaPlayer == null) {
									mediaPlayer = new MediaPlayer();
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										
										@Override
										public void onCompletion(MediaPlayer mp) {
											webview_View.AmrAudioPlayFinish();
											setVolumnBase();
										}
									});
								}
								setVolumnMax(); // 音量最大化
								// reset() returns a reused player to its idle state so that
								// setDataSource is accepted.
								mediaPlayer.reset();
	                            mediaPlayer.setDataSource(videoPath);
	                            mediaPlayer.setLooping(false);
	                            mediaPlayer.prepare();
	                            mediaPlayer.start();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
                        }
                    }).start();
					break;
				case 301:
					// Message 301 only hides the download progress views.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							downloadProgressBar.setVisibility(View.GONE);
							downloadTextView.setVisibility(View.GONE);
						}
					});
					break;
            }
        };
    };

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // isStopped is set before mediaStop, so a playback thread waiting on the lock returns
        // instead of restarting playback.
        isStopped = true;
        mediaStop();
    }
    
    @Override
    protected void initData() {
    	webview_View.setOnSetTitleListener(new MyWebView.OnSetTitleListener() {
			
			@Override
			public void SetTitle(String title) {
				((TextView)findViewById(R.id.center_view)).setText(title);
			}
		});
    	webview_View.setOnSetAttentionStatusListener(new MyWebView.OnSetAttentionStatusListener() {
			
			@Override
			public void SetAttentionStatus(String status) {
				// status是noFollow 没关注，有关注是hadFollow
				if(status.equalsIgnoreCase("noFollow")){
					isFollowed = false;
					follow_imgView.setImageResource(R.drawable.follow);
				}else if(status.equalsIgnoreCase("hadFollow")){
					isFollowed = true;
					follow_imgView.setImageResource(R.drawable.followed);
				}
			}
		});
    	// Defaults to not followed until the page reports its attention status.
    	isFollowed = false;
    	// 传入id
        id = getIntent().getStringExtra("id");
        activityName = getIntent().getStringExtra("name");
        String url = getIntent().getStringExtra("url");
        webview_View.loadUrl(url);
        
        netTool = new NetTools(this);
        // Must follow the NetTools construction, because it registers the callback on netTool.
        iniNetRequestEvent();
    }

}
