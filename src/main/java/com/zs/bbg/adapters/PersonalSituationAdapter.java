/*
 * Feeds a list screen whose first row is a profile header and whose other rows each render one
 * SituationVo, laid out by its target type. The header's tab buttons and name call back into the
 * hosting PersonalZoneActivity, which also supplies the user info, the screen width and the image
 * loading. Comment rows can hold a voice clip: a tap toggles playback through playUrl. playUrl
 * either starts a download, passing this adapter's handler, or posts message 300 for a file
 * already on disk. The handler then plays the file on a background thread through one shared
 * MediaPlayer, guarded by playerLock, while mediaStop releases that player and sets isStopped.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.PersonalZoneActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.common.CommonWebViewActivity;
import com.zs.bbg.utils.DownloadManager;
import com.zs.bbg.utils.EmotionUtil;
import com.zs.bbg.vo.SituationVo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class PersonalSituationAdapter extends BaseAdapter{
	/**
	 * Held weakly, so the adapter does not keep the activity alive. Each use calls get() again
	 * instead of keeping the result.
	 */
	private final WeakReference<PersonalZoneActivity> parentActivity;
	private Context mContext;
	private List<SituationVo> data;
	private final LayoutInflater mInflater;
	/**
	 * Icon of the clip started last. It is switched to voice_playing_bg when playback starts and
	 * back to voice_bg by mediaStop, by the completion listener or when another clip is tapped.
	 */
	private ImageView tempVoiceView;
	class HolderView1{
		View situaction_btnView; // 动态按钮
		View activities_btnView; //活动按钮
		View integral_btnView;//积分按钮
		TextView accountName_tvView; //用户名
		TextView goldCount_tvView;//金币数量
		View integral_lyView;//积分导航，只为自己显示
		ImageView avatar_imgView;
	}
	class HolderView2{
		TextView situationTitleView;//动态标题
		TextView situationTimeView;//动态时间
		TextView situationDesView;//动态描述
		ImageView situationPicView;//动态图片
		TextView situationNameView;//动态名称
		RelativeLayout situationBgView;//背景
		ImageView situationStartView;//第一条记录的那个下来标记
		//下面3个是针对评论信息的
		TextView situationCommentForActivityView;//针对那个活动的描述
		ImageView situationCommentVoiceView;//语音信息
		TextView  situationCommentVoiceLenView;//语音时间
	}
	/**
	 * Absolute path of the file from the last message 300. The playback thread reads it as the
	 * data source.
	 */
	private String videoPath; 
	private MediaPlayer mediaPlayer; //创建了一个Mediaplayer对象
	/**
	 * Serializes creating, starting and releasing mediaPlayer between the playback thread and
	 * mediaStop.
	 */
	private final Object playerLock = new Object();
	/**
	 * playUrl sets this to false and mediaStop sets it to true. The playback thread reads it under
	 * playerLock before it touches the player.
	 */
	private volatile boolean isStopped;
	/**
	 * One loader shared by every asynLoadImage call from the header and from the rows.
	 */
	private final AsyncImageLoader imageLoader;
	
	public PersonalSituationAdapter(Context context,List<SituationVo>_data,PersonalZoneActivity activity){	
		// 先初始化参数
		this.parentActivity = new WeakReference<PersonalZoneActivity>(activity);
		this.mContext = context;
		this.data=_data;
		mInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new AsyncImageLoader(mContext);
	}
	@Override
	public int getCount() {
		// With 5 entries this returns 6. Row p shows data.get(p-1), and row 0 has no entry.
		return data.size()+1; //0是头部，其他为动态选项列表
	}
	@Override
	public Object getItem(int position) {
		// getView reads entries straight from data by position-1, so getItem and getItemId are not
		// used for binding.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getViewTypeCount() {
		return 2; //一个是index为0的头部导航
	}
	@Override
	public int getItemViewType(int position) {
		// The ListView hands back only a convertView of the same type, which lets getView cast the
		// tag by checking position alone.
		return position==0 ?0:1;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView1 holder1=null;
		HolderView2 holder2=null;
		// A fresh view is inflated and its child views are looked up once into a holder stored as
		// the tag. Recycled views reuse that holder.
		if(convertView==null){
			if(position==0){
				convertView =mInflater.inflate(R.layout.ly_personal_head, null);
				holder1=new HolderView1();
				holder1.situaction_btnView=convertView.findViewById(R.id.btn_situation);
				holder1.activities_btnView=convertView.findViewById(R.id.btn_activities);
				holder1.integral_btnView=convertView.findViewById(R.id.btn_integral);
				holder1.accountName_tvView=(TextView)convertView.findViewById(R.id.tv_account_name);
				holder1.goldCount_tvView=(TextView)convertView.findViewById(R.id.tv_gold_count);
				holder1.avatar_imgView=(ImageView)convertView.findViewById(R.id.img_avatar);
				holder1.integral_lyView =convertView.findViewById(R.id.ly_integral);
				convertView.setTag(holder1);
			}else {
				convertView =mInflater.inflate(R.layout.ly_mysituation_item, null);
				holder2=new HolderView2();
				holder2.situationTitleView=(TextView)convertView.findViewById(R.id.situation_item_title_left);
				holder2.situationTimeView=(TextView)convertView.findViewById(R.id.situation_item_time);
				holder2.situationDesView=(TextView)convertView.findViewById(R.id.situation_item_description);
				holder2.situationPicView=(ImageView)convertView.findViewById(R.id.situation_item_picture);
				holder2.situationNameView=(TextView)convertView.findViewById(R.id.situation_item_name);
				holder2.situationBgView=(RelativeLayout)convertView.findViewById(R.id.situation_item_bg);
				holder2.situationCommentForActivityView=(TextView)convertView.findViewById(R.id.situation_comment_activity);
				holder2.situationCommentVoiceView=(ImageView)convertView.findViewById(R.id.situation_voice_pic);
				holder2.situationCommentVoiceLenView=(TextView)convertView.findViewById(R.id.situation_voice_length);
				holder2.situationStartView=(ImageView)convertView.findViewById(R.id.situation_item_start);
				convertView.setTag(holder2);				
			}			
		}else{
			if(position==0){
				holder1=(HolderView1)convertView.getTag();
			}else {
				holder2=(HolderView2) convertView.getTag();
			}
		}
		
		// holder2 is null only at position 0, so this uses two explicit branches instead of a
		// plain else. A recycled view may still carry the marker, so rows after the first hide it
		// again.
		if(position==1){//第一条显示那个下拉标记，其它不显示
			holder2.situationStartView.setVisibility(View.VISIBLE);
		}else if(position >1){
			holder2.situationStartView.setVisibility(View.GONE);
		}

		if(position==0){
			
			// The header always marks the situation tab as selected and the other two as
			// unselected.
			holder1.situaction_btnView.setBackgroundResource(R.drawable.zone_btn);
			holder1.activities_btnView.setBackgroundResource(R.drawable.zone_btn_n);
			holder1.integral_btnView.setBackgroundResource(R.drawable.zone_btn_n);
			
			// Tab index 2 is passed for the integral button and index 1 for the activities button
			// below.
			holder1.integral_btnView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// 切换到积分列表
					parentActivity.get().changeTab(2);		
				}		
			});
			
			holder1.activities_btnView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// 切换到活动列表
					parentActivity.get().changeTab(1);		
				}		
			});
			
			holder1.accountName_tvView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
						//打开个人名片
						parentActivity.get().openCard();
				}
			});
		
			// While userInfo is null, the header texts, the integral section and the avatar are
			// left as they are.
			if (parentActivity.get().userInfo != null) {
				
				// The integral section is shown only when the relation equals "self", case
				// ignored.
				if(parentActivity.get().userInfo.getRelaction().equalsIgnoreCase("self")){
					holder1.integral_lyView.setVisibility(View.VISIBLE);
				}else{
					holder1.integral_lyView.setVisibility(View.GONE);
				}
				holder1.goldCount_tvView.setText(parentActivity.get().userInfo.getPoints());
				holder1.accountName_tvView.setText(parentActivity.get().userInfo.getNickName());
				((Button)holder1.situaction_btnView).setText( "动态("+ parentActivity.get().userInfo.getTrendsCount() +")" );
				((Button)holder1.activities_btnView).setText("活动("+ parentActivity.get().userInfo.getActivitiesCount() +")" );
				// Avatar width in pixels is the screen width divided by 3.2, truncated. For
				// example, 720 gives 225.
				int w = (int)(((PersonalZoneActivity)parentActivity.get()).screenWidth/3.2f);
				parentActivity.get().asynLoadImage(imageLoader,convertView, holder1.avatar_imgView, parentActivity.get().userInfo.getMiddleAvatar(), R.drawable.default_avatar,w);
			}
			
		}else{
			// A recycled row may come from an entry of another type, so every optional view is
			// hidden and the picture click listener is cleared first. Each branch below then shows
			// only what it needs.
			holder2.situationCommentVoiceLenView.setVisibility(View.GONE);
			holder2.situationPicView.setVisibility(View.GONE);
			holder2.situationCommentVoiceView.setVisibility(View.GONE);
			holder2.situationCommentForActivityView.setVisibility(View.GONE);
			holder2.situationNameView.setVisibility(View.GONE);
			holder2.situationPicView.setOnClickListener(null);
			holder2.situationTimeView.setText(data.get(position-1).getTime());
			if(data.get(position-1).getTargetType().equals("activityAction")){ //我发起的活动
    			//创建活动
    			holder2.situationTitleView.setText(data.get(position-1).getTitle());
    			holder2.situationNameView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getName(),mContext));
    			holder2.situationBgView.setVisibility(View.VISIBLE);
    			holder2.situationDesView.setVisibility(View.GONE);
    			holder2.situationPicView.setVisibility(View.VISIBLE);
    			holder2.situationNameView.setVisibility(View.VISIBLE);
    			// The picture and the name stay only when imgUrl is non-null and non-empty.
    			// Otherwise both are hidden, overriding the VISIBLE set just above.
    			if(data.get(position-1).getImgUrl()!=null &&!"".equals(data.get(position-1).getImgUrl())){  //活动带有图片
    				holder2.situationPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    				parentActivity.get().asynLoadImage(imageLoader,convertView, holder2.situationPicView, data.get(position-1).getImgUrl(), R.drawable.default_picture);
    				holder2.situationPicView.setVisibility(View.VISIBLE);
    				holder2.situationNameView.setVisibility(View.VISIBLE);
    			}else{
    				holder2.situationPicView.setVisibility(View.GONE);
    				holder2.situationNameView.setVisibility(View.GONE);
    			}

    		}else if(data.get(position-1).getTargetType().equals("group")){ //创建群信息
    			holder2.situationTitleView.setText(data.get(position-1).getTitle());
    			holder2.situationNameView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getName(),mContext));
    			holder2.situationBgView.setVisibility(View.VISIBLE);
    			holder2.situationDesView.setVisibility(View.GONE);
    			holder2.situationPicView.setVisibility(View.VISIBLE);
    			holder2.situationNameView.setVisibility(View.VISIBLE);
    			if(data.get(position-1).getImgUrl()!=null &&!"".equals(data.get(position-1).getImgUrl())){
    				holder2.situationPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    				parentActivity.get().asynLoadImage(imageLoader,convertView, holder2.situationPicView, data.get(position-1).getImgUrl(), R.drawable.default_picture);
    				holder2.situationPicView.setVisibility(View.VISIBLE);
    				holder2.situationNameView.setVisibility(View.VISIBLE);
    			}else{
    				holder2.situationPicView.setVisibility(View.GONE);
    				holder2.situationNameView.setVisibility(View.GONE);
    			}

    		}else if(data.get(position-1).getTargetType().equals("comment")){
    			holder2.situationBgView.setVisibility(View.VISIBLE);
    			holder2.situationTitleView.setText(data.get(position-1).getTitle());
    			// The description is shown only for non-empty content, but its text is still set
    			// either way.
    			if(data.get(position-1).getContent()!=null&&!"".equals(data.get(position-1).getContent())){
					holder2.situationDesView.setVisibility(View.VISIBLE);	
				}else{
					holder2.situationDesView.setVisibility(View.GONE);	
				}
    			holder2.situationDesView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getContent(),mContext));
    			// The activity label is always shown, with the entry's name after the prefix.
    			holder2.situationCommentForActivityView.setText("活动:"+data.get(position-1).getName());
    			holder2.situationCommentForActivityView.setVisibility(View.VISIBLE);
				if(data.get(position-1).isHasContainsImgType()){
					holder2.situationPicView.setVisibility(View.VISIBLE);	
					holder2.situationNameView.setVisibility(View.GONE);
					holder2.situationPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// imgUrl holds comma-separated URLs. The first is loaded as the thumbnail, and
					// the second is opened by the tap handler. For example, "a.jpg,b.jpg" shows
					// a.jpg, and a tap opens b.jpg.
					String imgUrls = data.get(position-1).getImgUrl();
					String[] urls = imgUrls.split(",");
					String url1 = urls[0];
					parentActivity.get().asynLoadImage(imageLoader,convertView, holder2.situationPicView,url1, R.drawable.default_picture);
					
					holder2.situationPicView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The list is read again at tap time through the captured position, so
							// the current entry at that position is used.
							String imgUrls = data.get(position-1).getImgUrl();
				        	String[] urls = imgUrls.split(",");
				        	String url2 = urls[1];
				        	if (url2 != null && url2.trim().length()>0 )
				        	{
								// The second URL is opened in CommonWebViewActivity with the "url"
								// and "title" extras.
								Intent intent = new Intent(mContext, CommonWebViewActivity.class);
								intent.putExtra("url", url2);
								intent.putExtra("title", "图片预览");
								mContext.startActivity(intent);
				        	}
						}
						
					});
				}
				if(data.get(position-1).isHasContainsVoiceType()){
					holder2.situationCommentVoiceView.setVisibility(View.VISIBLE);
					holder2.situationCommentVoiceView.setScaleType(ImageView.ScaleType.CENTER);
					holder2.situationCommentVoiceView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// voiceUrl is comma-separated: the first element is the clip to play,
							// and the last element is shown as the length. For example, "u,12"
							// plays u and shows 12''.
							String voiceUrls = data.get(position-1).getVoiceUrl();
							String[] urls = voiceUrls.split(",");
							String url = urls[0];
							
							// If a clip is playing, it is stopped, and a new clip starts only when
							// a different icon was tapped, so tapping the playing icon just stops
							// it. mediaStop has already reset the old icon before the new one is
							// marked.
							if (mediaPlayer != null && mediaPlayer.isPlaying()) { //播放中
								mediaStop();//停止播放
								if(tempVoiceView!=null && !tempVoiceView.equals(v)){ //非同一个则播放
									//正在播放的按钮更换背景
									tempVoiceView = (ImageView)v;
									tempVoiceView.setImageResource(R.drawable.voice_playing_bg);
									playUrl(url);
								}
							}else{ //停止播放状态
								// Nothing is playing, so the previous icon is reset before this
								// one is marked as playing.
								if(tempVoiceView!=null){
									tempVoiceView.setImageResource(R.drawable.voice_bg);
								}
								tempVoiceView = (ImageView)v;
								tempVoiceView.setImageResource(R.drawable.voice_playing_bg);
								playUrl(url);	
							}							
						}						
					});
					String voiceUrls = data.get(position-1).getVoiceUrl();
					
		        	String[] urls = voiceUrls.split(",");
		        	// The last element of the split is shown followed by two single quotes.
		        	holder2.situationCommentVoiceLenView.setText(urls[urls.length-1]+"''");
					holder2.situationCommentVoiceLenView.setVisibility(View.VISIBLE);
					holder2.situationNameView.setVisibility(View.GONE);
				}
    		}else if(data.get(position-1).getTargetType().equals("reply")){
    			holder2.situationTitleView.setText(data.get(position-1).getTitle());
    			holder2.situationNameView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getName(),mContext));
    			holder2.situationDesView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getContent(),mContext));
    			holder2.situationBgView.setVisibility(View.VISIBLE);
    			holder2.situationDesView.setVisibility(View.VISIBLE);
    			holder2.situationPicView.setVisibility(View.VISIBLE);
    			holder2.situationNameView.setVisibility(View.VISIBLE);
    			if(data.get(position-1).getImgUrl()!=null &&!"".equals(data.get(position-1).getImgUrl())){
    				holder2.situationPicView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    				parentActivity.get().asynLoadImage(imageLoader,convertView, holder2.situationPicView, data.get(position-1).getImgUrl(), R.drawable.default_picture);
    				holder2.situationPicView.setVisibility(View.VISIBLE);
    				holder2.situationNameView.setVisibility(View.VISIBLE);
    			}else{
    				holder2.situationPicView.setVisibility(View.GONE);
    				holder2.situationNameView.setVisibility(View.GONE);
    			}

    		}else if(data.get(position-1).getTargetType().equals("checkin")){
    			holder2.situationTitleView.setText(data.get(position-1).getTitle());
    			holder2.situationDesView.setText(EmotionUtil.wordToEmotion(data.get(position-1).getContent(),mContext));
    			holder2.situationDesView.setVisibility(View.VISIBLE);
    			holder2.situationPicView.setVisibility(View.GONE);
    			holder2.situationNameView.setVisibility(View.GONE);
    			holder2.situationBgView.setVisibility(View.VISIBLE);
    		}else if(data.get(position-1).getTargetType().equals("addfriend")){
    			String mname = "";
				// Names longer than 10 characters are cut to their first 9 plus "...". A
				// 12-character name becomes 9 characters and "...", while a name of exactly 10 is
				// kept whole.
				if (data.get(position-1).getName().length()>10)
         		{
					mname =data.get(position-1).getName().substring(0, 9) + "...";
         		}else{
	        		 mname = data.get(position-1).getName();
	        	}         		
    			 
    			// The span colors the whole name with fund_item_red, and the name is appended
    			// after the fixed text.
    			SpannableString sps = new SpannableString(mname);
    			ForegroundColorSpan fcs = new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.fund_item_red));
    			sps.setSpan(fcs, 0, mname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			holder2.situationTitleView.setText("我关注了");
    			holder2.situationTitleView.append(sps);
    			holder2.situationDesView.setVisibility(View.GONE);
    			holder2.situationPicView.setVisibility(View.GONE);
    			holder2.situationNameView.setVisibility(View.GONE);
    			// Follow rows hide the background block, the description, the picture and the
    			// name.
    			holder2.situationBgView.setVisibility(View.GONE);
    		}else if(data.get(position-1).getTargetType().equals("beaddfriend")){
    			String mname = "";
				if (data.get(position-1).getName().length()>10)
         		{
					mname =data.get(position-1).getName().substring(0, 9) + "...";
         		}else{
	        		 mname = data.get(position-1).getName();
	        	}          		
    			 
    			SpannableString sps = new SpannableString(mname);
    			ForegroundColorSpan fcs = new ForegroundColorSpan(this.mContext.getResources().getColor(R.color.fund_item_red));
    			sps.setSpan(fcs, 0, mname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			// The text is cleared first so that a recycled title is not kept ahead of the
    			// appended name.
    			holder2.situationTitleView.setText("");
    			holder2.situationTitleView.append(sps);
    			holder2.situationTitleView.append("关注了我");
    			holder2.situationDesView.setVisibility(View.GONE);
    			holder2.situationPicView.setVisibility(View.GONE);
    			holder2.situationNameView.setVisibility(View.GONE);
    			holder2.situationBgView.setVisibility(View.GONE);
    		}			
		}
		return convertView;
	}

	private void playUrl(String videoUrl) {
		// The local copy is named after the part of the URL after the last slash, inside
		// IM/DownloadFile on external storage. For example, ".../x/v.amr" maps to
		// .../IM/DownloadFile/v.amr.
		String filepath=Environment.getExternalStorageDirectory()
				+ "/IM/DownloadFile/";
		String filename=videoUrl.substring(videoUrl.lastIndexOf("/")+1);
		String filePath=filepath+filename;
		File file= new File(filePath);
		// This clears a stop from earlier, so the new request can play when its file is ready.
		isStopped = false;
		if(!file.exists()){
			// The download receives this handler, and the activity's progress bar and text are
			// shown until message 300 or 301 hides them.
			DownloadManager.getInstance().startDownload(videoUrl,handler);
			parentActivity.get().downloadProgressBar.setVisibility(View.VISIBLE); //下载开始
			parentActivity.get().downloadTextView.setVisibility(View.VISIBLE);
			
		}else{
			// A file already on disk goes through the same message 300 path, so playback starts
			// from one place.
			Message message=new Message();
			message.what=300;//表示文件存在
			message.obj=file;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Code 301 only hides the progress views. Code 300 expects a File in obj and starts playback.
	 */
	private Handler handler = new Handler(){  
        public void handleMessage(Message msg) {  
            switch(msg.what){  
                case 301://下载不成功
                	// The hiding is posted to the UI thread through runOnUiThread.
                	parentActivity.get().runOnUiThread(new Runnable() {
            			public void run() {
            				parentActivity.get().downloadProgressBar.setVisibility(View.GONE);
            				parentActivity.get().downloadTextView.setVisibility(View.GONE);
            			}
            		});
               	    break;  
                case 300://下载成功 
                	final File file = (File)msg.obj;
                	videoPath = file.getAbsolutePath();
                	// prepare() loads the file synchronously, so playback is started on a separate
                	// thread.
                	new Thread(new Runnable() {
        				public void run() {
        					try {
        						parentActivity.get().runOnUiThread(new Runnable() {
        							public void run() {
        								parentActivity.get().downloadProgressBar.setVisibility(View.GONE); //下载成功
        								parentActivity.get().downloadTextView.setVisibility(View.GONE);
        							}
        						});
        						// The completion listener is attached only when a player is
        						// created. mediaStop() releases the player and sets it to null, so
        						// the next play builds a new player that gets the listener again.
        						// A clip that arrives after mediaStop() (the screen paused) is not
        						// played.
        						synchronized (playerLock) {
        						// mediaStop takes the same lock, so a stop either comes before
        						// this check and skips playback, or waits until start() returns
        						// and then stops the new clip.
        						if (isStopped) {
        							return;
        						}
        						// A new player is built only after mediaStop has released the old
        						// one and set it to null. Otherwise the existing player is reused.
        						if(mediaPlayer==null){
        							mediaPlayer = new MediaPlayer();
        							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        								@Override
        								public void onCompletion(MediaPlayer mp) {
        									// 播放完成后更换背景为默认
        									tempVoiceView.setImageResource(R.drawable.voice_bg);
        									// This restores the volume raised by setVolumnMax once
        									// the clip ends.
        									parentActivity.get().setVolumnBase();
        								}
        							});
        						}
        						// The volume is raised before each clip, and the completion
        						// listener lowers it again.
        						parentActivity.get().setVolumnMax();
        						// reset() returns a reused player to its idle state so that
        						// setDataSource is allowed after an earlier clip.
        						mediaPlayer.reset();
        						mediaPlayer.setDataSource(videoPath);
        						mediaPlayer.setLooping(false);
        						mediaPlayer.prepare(); //准备播放
        						mediaPlayer.start(); //开始播放器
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
            	}
            }  
        } ;
        
	//停止播放，并重置imageView为默认图片
	public void mediaStop(){
		// The flag is set before taking the lock, so a playback thread that has not yet entered
		// the lock will skip its clip.
		isStopped = true;
		synchronized (playerLock) {
		// The player is released and set to null, so the next playback builds a new one with the
		// completion listener attached.
		if(mediaPlayer != null ) {
			mediaPlayer.stop();//停止播放
			mediaPlayer.release();
			mediaPlayer = null;
			if(tempVoiceView!=null)
				tempVoiceView.setImageResource(R.drawable.voice_bg); //更换为默认背影
		}
		}
	}
	
}
