/*
 * Records microphone audio into AMR files, either as a sample file with a fixed name or as a real
 * recording named by timestamp. Each start method stores the target in the shared mSampleFile
 * field, then runs startRecording on a new thread. The returned path therefore exists before
 * recording begins, and isRecording becomes true only later. A polling thread turns peak amplitude
 * into decibels for the volume listener. Setup failures and recorder errors both end in onError,
 * which releases the recorder and shows a dialog.
 */
package com.brivatia.hospital.hululibrary.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.brivatia.hospital.hululibrary.utils.GlobalVar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recorder implements MediaRecorder.OnErrorListener {
    
	OnVolumeChangeListener listener;
    //指定文件存储根目录的路径变量 
    public static String SDPATH = Environment.getExternalStorageDirectory().getPath(); 
    private static final String FILE_EXTENSION_AMR = ".amr";
    private MediaRecorder mRecorder;
    static String SAMPLE_FILE_NAME = "huluVoice";
    static String fileName ;
    private File mSampleFile; 
    private boolean isRecording = false;
    private int BASE = 600;
    
    // Polls the recorder amplitude and reports it as decibels every 100 ms
    Thread mThread = new Thread(){
    	
    	@Override
    	public void run() {
    		while(!isInterrupted()){
    			try {
					if(mRecorder != null){
						// Integer division: amplitude 6000 gives ratio 10 and 20 dB, and 1500
						// gives ratio 2 and 6 dB. Anything under 1200 gives ratio 0 or 1 and
						// reports 0.
						int ratio = mRecorder.getMaxAmplitude() / BASE;  
						int db = 0;
						if (ratio > 1){
						   db = (int) (20 * Math.log10(ratio)); 
						}
						if(listener != null){
							listener.onVolumeChange(db);
						}
					}
					sleep(100);
				} catch (InterruptedException e) {
					// An interrupt from stop() ends the loop, while any other exception is only
					// logged and polling goes on.
					return;
				}catch(Exception e){
					e.printStackTrace();
				}
    			
    		}
    	}
    };
    
    public void setVolumeChangeListener(OnVolumeChangeListener listener){
    	this.listener = listener;
    }
    
    public Recorder(Activity context) {
		// Replaces the static default, so this and every later file path use the app's private
		// files directory.
		SDPATH = context.getFilesDir().getAbsolutePath();
	}
    
    public File getmSampleFile() { 
		return mSampleFile; 
	} 
	
	public boolean isRecording() {
		return isRecording;
	}

	public File getFile(){
    	// Uses the name from the latest startRealRecord. Before any such call fileName is null and
    	// the path ends in null.amr.
    	return new File(SDPATH,fileName+FILE_EXTENSION_AMR);
    }
    
 
	  
	public String startSample(boolean highQuality) { 
		mSampleFile = new File(SDPATH,SAMPLE_FILE_NAME+FILE_EXTENSION_AMR);
		
		if(mSampleFile.exists()){
			mSampleFile.delete();
		}
			
		RecorderRunnable r = new RecorderRunnable(highQuality);
		new Thread(r).start();
		// No other method starts the polling thread, so volume reports flow only after startSample
		// has run.
		mThread.start();
		return mSampleFile.getAbsolutePath();
	} 
	
	
	public String startRealRecord(boolean highQuality) { 
		//点击开始录音按钮首先停止可能的试录音
		stopRecording();
		
		// Fourteen digits from year to second, so a second real recording within the same second
		// targets the same file and deletes the first.
		fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		mSampleFile = new File(SDPATH,fileName+FILE_EXTENSION_AMR);
		if(mSampleFile.exists()){
			mSampleFile.delete();
		}
		
		RecorderRunnable r = new RecorderRunnable(highQuality);
		new Thread(r).start();
		return mSampleFile.getAbsolutePath();
	} 
	  
	public String continueSample(boolean highQuality) {
		//继续试录音之前先停止之前可能正在试录音的线程
		stopRecording();
		mSampleFile = new File(SDPATH,SAMPLE_FILE_NAME+FILE_EXTENSION_AMR);
		if(mSampleFile.exists()){
			mSampleFile.delete();
		}
			
		RecorderRunnable r = new RecorderRunnable(highQuality);
		new Thread(r).start();
		return mSampleFile.getAbsolutePath();
	} 
	
	public void stop(){
		stopRecording();
		// Interrupting ends the polling loop through isInterrupted or the InterruptedException
		// from sleep.
		if(mThread.isAlive()){
			mThread.interrupt();
		}
		// Only the fixed-name sample file is deleted, so timestamped real recordings stay on disk.
		mSampleFile = new File(SDPATH,SAMPLE_FILE_NAME+FILE_EXTENSION_AMR);
		if(mSampleFile.exists()){
			mSampleFile.delete();
		}
	}
	
    class RecorderRunnable implements Runnable {
		
    	private boolean highQuality ;
    	public RecorderRunnable(boolean highQuality) {
			this.highQuality = highQuality ;
		}
		@Override
		public void run() {
			startRecording(highQuality);
		}
    	
    }
    
    //
    //OutputFormat Set
    //DEFAULT===0
    //MPEG_4===2
    //RAW_AMR===3
    //
    @SuppressLint("NewApi") 
	private void startRecording(boolean highQuality) { 
    	int outputfileformat;
    			
    	// High quality pairs the AMR_WB format and encoder with 16 kHz sampling. Otherwise it uses
    	// raw AMR with AMR_NB at 8 kHz.
    	if(highQuality){
    		outputfileformat = MediaRecorder.OutputFormat.AMR_WB;
    	}else{
    		outputfileformat = MediaRecorder.OutputFormat.RAW_AMR;
    	}
    	mRecorder = new MediaRecorder();
    	mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    	mRecorder.setAudioSamplingRate(highQuality?16000:8000);
    	mRecorder.setOutputFormat(outputfileformat);
    	mRecorder.setAudioEncoder(highQuality?MediaRecorder.AudioEncoder.AMR_WB:MediaRecorder.AudioEncoder.AMR_NB);
    	mRecorder.setOutputFile(mSampleFile.getAbsolutePath()); 
    	try{
    		mRecorder.prepare();
    		mRecorder.setOnErrorListener(this);
			mRecorder.start();
			isRecording = true;
			
			// getMaxAmplitude reports the peak since its previous call, so this call sets the
			// baseline for the poll thread's next reading.
			mRecorder.getMaxAmplitude();
			
    	}catch(Exception e){//文件无法生成，或录音服务器无效。
    		// Reported like a recording error, on the main thread where the dialog can show.
    		final MediaRecorder failed = mRecorder;
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
    			@Override
    			public void run() {
    				onError(failed, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
    			}
    		});
    	} 
    } 
	
    /**
     * 停止录音
     */
    private void stopRecording() {
    	
    	// isRecording stops this from touching a recorder whose start has not finished, so in that
    	// state nothing is stopped or released.
    	if (mRecorder != null && isRecording) {
    		//当startRecord没有后可能会导致stop方法报错
			try {
				mRecorder.stop();
			} catch (Exception e) {
				try {
					// Retries stop once after 50 ms; if that also fails, the recorder is still
					// reset and released below.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					mRecorder.stop();
				} catch (Exception e2) {
				}  
			}
			try {
				mRecorder.reset();
				mRecorder.release();
			} catch (Exception e) {
			}
			mRecorder = null;
			isRecording = false;
		}
    }
    
    public int getMaxAmplitude(){
    	return mRecorder == null?0:mRecorder.getMaxAmplitude();
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		// stop can throw when the recorder never started, so any failure is ignored before reset
		// and release.
		if(mr != null){
			try {
				mr.stop();
				
			} catch (Exception e2) {
			}  
			mr.reset();
			mr.release();
			// Clears the field only if it still holds this recorder, so a newer recorder started
			// meanwhile is kept.
			if (mr == mRecorder) {
				mRecorder = null;
			}
			// Relies on GlobalVar.appContext having been set, and shows the what code to the user.
			new AlertDialog.Builder(GlobalVar.appContext).setTitle("错误").setMessage("录音服务器异常，请检查,错误码="+ what).setPositiveButton("确定", null).create().show();
		}
		// Runs even when mr is null, so isRecording is false after every error report.
		isRecording = false;
	}
}
