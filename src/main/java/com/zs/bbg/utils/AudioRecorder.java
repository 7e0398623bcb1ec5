/*
 * Records microphone audio to a file as AMR-NB and, while recording, reports a loudness value at a
 * fixed interval. startRecord configures and starts a MediaRecorder, then starts MyThread, which
 * posts MSG_VOICE_CALLBACK to myHandler every mVoiceValueCallbackInterval milliseconds. The
 * handler turns getMaxAmplitude into a decibel figure for the volume listener. When the recorder
 * reaches its maximum duration, its info listener calls the stop listener and then stopRecord,
 * which ends the thread, stops and releases the recorder and clears isRecording.
 */
package com.zs.bbg.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * 录音 
 * 带声音变化回调和停止监听
 */
public class AudioRecorder {
	private MediaRecorder mediaRecorder;
	
	private boolean isRecording = false;//是否在录音


	private MyThread thread;

	/**
	 * Amplitude is divided by this in integer arithmetic before the log, so any amplitude below
	 * 1200 gives a ratio of 0 or 1 and reports 0 dB.
	 */
	private static int BASE = 600;
	
	private OnVoiceValueChangeListener onVoiceValueChangeListener;
	
	private OnRecordStopListener onRecordStopListener;
	
	/**
	 * MyThread reads this on every sleep, so a change takes effect during a running recording.
	 */
	private int mVoiceValueCallbackInterval = 200; //声音回调的时间间隔
	
	/**
	 * Passed to setMaxDuration only inside startRecord, so a change applies from the next
	 * recording on.
	 */
	private int mMaxRecrodDuring = 30*1000; //默认30s
	
	/**
	 * 设置获取声音大小值的时间间隔,单位毫秒
	 * @param internal 时间间隔,单位毫秒
	 */
	public void setVoiceValueCallbackInternal(int internal){
		this.mVoiceValueCallbackInterval = internal;
	}
	/**
	 * 设置最大的录音时间，到达最大时间会停止录音
	 * @param maxRecordDuring 最大时间，单位毫秒
	 */
	public void setMaxRecordDuring(int maxRecordDuring){
		this.mMaxRecrodDuring = maxRecordDuring;
	}
	
	/**
	 * 声音变化回调 
	 */
	public interface OnVoiceValueChangeListener{
		/**
		 * 当声音变化是触发
		 * @param decibel 当前的声音分贝
		 */
		void onChange(int decibel);
	}
	
	/**设置声音变化的回调对象
	 * @param onVoiceValueChangeListener
	 */
	public void setOnVoiceValueChangeListener(
			OnVoiceValueChangeListener onVoiceValueChangeListener) {
		this.onVoiceValueChangeListener = onVoiceValueChangeListener;
	}

	/**录音停止触发回调的接口 
	 *
	 */
	public interface OnRecordStopListener{
		/**到达录音的最长时间停止录音回调方法，外部需判断录音时长是否达到要求
		 * 应该在该方法中释放当前录音对象，或者关闭录音界面
		 * @param status 停止的状态
		 */
		void onStop(int status);
	}

	/**设置录音停止监听器对象
	 * @param onRecordStopListener
	 */
	public void setOnRecordStopListener(OnRecordStopListener onRecordStopListener){
		this.onRecordStopListener = onRecordStopListener;
	}

	public static final int MSG_VOICE_CALLBACK = 0; //声音回调的消息类型
	/**
	 * Both constants are 0; this one is the status given to onStop, while the other is a Handler
	 * message code.
	 */
	public static final int MSG_STOP_FOR_MAX_DURING = 0; //达到最大录音时长停止的状态
	
	/**
	 * 返回当前录音状态是否启动
	 * @return true在录音
	 */
	public boolean recording(){
		return isRecording;
	}
	/**
	 * 释放当前录音对象，停止录音
	 */
	public void release(){
		stopRecord();
	}

	/**
	 * 开始录制音频文件  
	 * @param outputFileName 输出文件名
	 * @return 是否成功开始录音
	 */
	public boolean startRecord(String outputFileName){
		boolean isSuccess = false;
		try {
			mediaRecorder = new MediaRecorder();
			 //设置音频录入源
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			 //设置音频输出格式RawAmr
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			//设置Amr音频文件的编码
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(outputFileName);
			//设置录制最大时长
			mediaRecorder.setMaxDuration(mMaxRecrodDuring);
			//到达最大录音时长时停止录音并回调
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
						if(onRecordStopListener != null){
							onRecordStopListener.onStop(MSG_STOP_FOR_MAX_DURING);
						}
						// The stop listener runs before stopRecord, so during onStop recording()
						// still returns true.
						stopRecord();
					}
				}
			});

			// prepare must follow the source, format, encoder and output-file setters, and start
			// must follow prepare, as MediaRecorder requires.
			mediaRecorder.prepare();
			mediaRecorder.start();
			
			//启动声音回调线程
			thread = new MyThread();
			thread.start();
			isRecording = true;
			isSuccess = true;
		} catch (IOException e) {
			// Only an IOException from prepare lands here; the recorder is released, no thread is
			// started and isRecording stays false.
			mediaRecorder.release();
			mediaRecorder = null;
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * A second call finds both references already null and only clears isRecording.
	 */
	public void stopRecord() {
		if (thread != null) {
			thread.exit();
			thread = null;
		}
		
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
			mediaRecorder = null;
		}
		isRecording = false;
	}
	
	/**
	 * 事件处理
	 */
	private Handler myHandler = new Handler() {
		// The Handler is built with no arguments in a field initializer, so this runs on the
		// Looper of the thread that constructed the AudioRecorder, and listeners are called there.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VOICE_CALLBACK: 
				// A message queued before stopRecord can arrive after mediaRecorder is nulled;
				// ratio then stays 0 and the listener receives 0.
				int ratio = 0;
				//mediaRecorder不为空并且还没有释放
				if (mediaRecorder != null ) {
					/**
					 * 获取最大振幅与基准值之比
					 */
					ratio = mediaRecorder.getMaxAmplitude() / BASE;
				}

				//默认声音分贝为0
				int db = 0;// 分贝  
				// Example: amplitude 6000 gives ratio 10, and 20*log10(10) = 20 dB; ratio 1 would
				// give 0 either way.
				if (ratio > 1) {
					/**
					 * 计算分贝大小 
					 */
					db = (int) (20 * Math.log10(ratio));
					
				}
				if(onVoiceValueChangeListener != null){
					onVoiceValueChangeListener.onChange(db);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提供回调录音音量的线程
	 * 
	 * 
	 */
	class MyThread extends Thread {
		private boolean isRuning = true;

		/**
		 * Only the flag is cleared; the loop sees it after its current sleep, so stopping can lag
		 * by up to one interval.
		 */
		public void exit() {
			isRuning = false;
		}

		@Override
		public void run() {
			while (isRuning) {
				// 录音过程中定时发送声音回调消息  
				if(mediaRecorder != null){
					myHandler.sendEmptyMessage(MSG_VOICE_CALLBACK);
				}
				try {
					sleep(mVoiceValueCallbackInterval);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
}
