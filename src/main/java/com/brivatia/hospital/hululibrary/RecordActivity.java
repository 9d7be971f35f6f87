/*
 * Runs one listening session: it samples microphone volume, learns a loudness threshold, and
 * persists each long enough loud stretch through ORMLite DAOs as an item linked to a session
 * record. After the views exist, init creates the Recorder and calls startListen, which builds the
 * unsaved record and starts a one-second UI tick that saves it and shows elapsed times. The
 * Recorder reports each level to onVolumeChange, which drives a level animation, a five-second
 * calibration, and the switch between sampling and real recording. stopListen stops the recorder,
 * stores the final end time, cancels pending messages and closes the screen.
 */
package com.brivatia.hospital.hululibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.hospital.hululibrary.db.DataHelper;
import com.brivatia.hospital.hululibrary.db.HuLuItem;
import com.brivatia.hospital.hululibrary.db.HuLuRecord;
import com.brivatia.hospital.hululibrary.service.OnVolumeChangeListener;
import com.brivatia.hospital.hululibrary.service.Recorder;
import com.brivatia.hospital.hululibrary.utils.GlobalVar;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity @Fullscreen @WindowFeature(android.view.Window.FEATURE_NO_TITLE)
public class RecordActivity extends Activity implements OnVolumeChangeListener{

	@ViewById TextView curTime;
	@ViewById TextView totalTime;
	@OrmLiteDao(helper = DataHelper.class)
	public RuntimeExceptionDao<HuLuRecord, Integer> huRecordDao;
	@OrmLiteDao(helper = DataHelper.class)
	public RuntimeExceptionDao<HuLuItem, Integer> huItemDao;

	public static final int MSG_UPDATE_TIME = 0X100;
	@ViewById TextView num;
	@ViewById TextView show;
	Recorder mRecorder;
	Button startBtn;
	private List<Integer> waves = new ArrayList<Integer>();
	/**
	 * Nine level images; onVolumeChange picks one by dividing the level by 6 and capping the index
	 * at 8.
	 */
	public int[] frames = {R.drawable.dahulu_h1,R.drawable.dahulu_h8,R.drawable.dahulu_h7,R.drawable.dahulu_h6,R.drawable.dahulu_h5,R.drawable.dahulu_h4,R.drawable.dahulu_h3,R.drawable.dahulu_h2,R.drawable.dahulu_h1_o};
	String tag="huhu";
	/**
	 * Drives the start button's label and whether buttonClick stops or starts.
	 */
	boolean isStart = false;
	/**
	 * True while a real recording for the current item is running.
	 */
	boolean isRecording = false;
	boolean isEnviroSoundDetected=false;
	/**
	 * Time of the latest above-threshold level; null while quiet, which restarts segment
	 * detection.
	 */
	Date lastHuTime;
	//null when record is not begin
	HuLuRecord record;
	//null when huItem is not begin
	HuLuItem item;
	Date huluItemStartTime;
	Date huluItemEndTime;
	String voicePath;
	/**
	 * Whether the current item has already been counted in record.huluNum.
	 */
	boolean updated;
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				int val = msg.arg1;
				// For example, a level of 30 gives index 5, and any level of 48 or more shows the
				// last frame.
				int i = val / 6;
				if(i<8){
					show.setBackgroundResource(frames[i]);
				}else{
					show.setBackgroundResource(frames[8]);
				}
			}else if (msg.what == MSG_UPDATE_TIME){
				num.setText(""+record.huluNum);
				Date now = new Date();
				record.endTime = now;
				// The first tick arrives at zero delay, so the record is saved only from the tick
				// at least one second in, which assigns its generated id.
				if(record.endTime.getTime() - record.startTime.getTime() >= 1000)//每隔1秒向数据库写数据
				{
					huRecordDao.createOrUpdate(record);
				}
				
				long t = record.endTime.getTime() - record.startTime.getTime();
				Date timeVal1 = new Date(t);
				//按本地时区格式化时会多出时区偏移，需要减去
				timeVal1.setTime(t - TimeZone.getDefault().getOffset(t));
				SimpleDateFormat aFormat= new SimpleDateFormat("HH:mm:ss");
				// For example, 65000 ms shows as 00:01:05.
				totalTime.setText(aFormat.format(timeVal1));
				
				if(item!=null&&item.startTime!=null)
				{
					t = item.endTime.getTime() - item.startTime.getTime();
					Date timeVal2 = new Date(t);
					//按本地时区格式化时会多出时区偏移，需要减去
					timeVal2.setTime(t - TimeZone.getDefault().getOffset(t));
					if(t<3600*1000){
						// Under an hour, for example, 65000 ms shows as 01"05. From one hour on,
						// the doubled quote prints a literal apostrophe, so 3725000 ms shows as
						// 01'02"05.
						SimpleDateFormat bFormat= new SimpleDateFormat("mm\"ss");
						curTime.setText(bFormat.format(timeVal2));
					}
					else{
						SimpleDateFormat bFormat= new SimpleDateFormat("HH''mm\"ss");
						curTime.setText(bFormat.format(timeVal2));
					}
				}
				else
				{
					curTime.setText("00\"00");
				}
				// The tick re-posts itself, so it runs until stopListen or onDestroy removes
				// pending MSG_UPDATE_TIME messages.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
			}

		}

	};

	/**
	 * Loudness threshold; because it is static, calibration changes carry over to later instances
	 * of this screen.
	 */
	private static int DOOR = 10;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_record);
		
		GlobalVar.appContext =this;
	}

	@Click
	public void back(){
		// Asks for confirmation only while the recorder is recording, the same as onBackPressed.
		if(mRecorder.isRecording())
			new AlertDialog.Builder(RecordActivity.this).setTitle("提示")
					.setMessage("您确定要退出并停止检测吗?").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopListen();
									mRecorder=null;
									RecordActivity.this.finish();
								}
							}).setNegativeButton("取消", null).create().show();
		else
			super.onBackPressed();
	}
	
	@AfterViews
	public void init() {
		isEnviroSoundDetected=false;
		startBtn = (Button) findViewById(R.id.start);
		mRecorder = new Recorder(this);
		
		startListen();
	}

	public void buttonClick(View view) {

		if (isStart) {
			stopListen();
		} else {
			startListen();
		}
	}

	public void startListen() {
		// The returned path is stored on the record; voicePath is later replaced by each real
		// recording's path.
		voicePath = mRecorder.startSample(true);
		mRecorder.setVolumeChangeListener(this);
		isStart = true;
		startBtn.setText("结束");
		record = new HuLuRecord();
		record.startTime = new Date();
		record.endTime = new Date();
		record.path=voicePath;
		record.huluNum = 0;
		// The record is not saved here; the first save happens in the update tick.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 0);
	}

	public void stopListen() {
		mRecorder.stop();
		isStart = false;
		startBtn.setText("开始");
		//检测结束后，records表完善一下
		record.endTime = new Date();
		huRecordDao.update(record);
		mHandler.removeMessages(MSG_UPDATE_TIME);
		mHandler.removeMessages(0);
		this.finish();
	}

	@UiThread
	public void showMsg(String msg) {
		
		Toast.makeText(RecordActivity.this, msg, 3000).show();
	}

	@Override
	public void onVolumeChange(int val) {
		Message msg = mHandler.obtainMessage(0);
		msg.arg1 = val;
		msg.sendToTarget();
		
		// during the first 5 seconds only collect ambient volume samples
		if(!isEnviroSoundDetected){
			// record.endTime advances only on each tick, so this five-second window has one-second
			// granularity.
			if(record.endTime.getTime() - record.startTime.getTime() < 1000*5){
				waves.add(val);
				return;
			}else{
				if(waves.size()>0){
					// Only non-zero samples count toward the average, and min starts at DOOR, so
					// it never exceeds the current threshold.
					int count = 0;
					int total = 0;
					int min = DOOR;
					for(Integer wave : waves){
						if(wave != 0){
							total += wave;
							count += 1;
							if(min > wave){
								min = wave;
							}
						}
					}
					
					// For example, with DOOR at 10, more than 20 non-zero samples, an average of
					// 14 and a minimum of 6, DOOR becomes 13; it is never raised above 18.
					if(count > 20){
						int average = total/count;
						if(average > DOOR)
						{
							DOOR = DOOR+min/2;
							DOOR=DOOR>18?18:DOOR;
						}
					}
					waves.clear();	
				}
				isEnviroSoundDetected=true;
			}
		}
			
		if(val>DOOR){
			

			if(lastHuTime==null)
			{
				lastHuTime = new Date();				
				huluItemStartTime = lastHuTime;
				huluItemEndTime = lastHuTime;
			}
			else
			{
				Date now = new Date();

				// A new item starts only when loud levels continue more than 1.1 s after the first
				// loud level; earlier loud levels only refresh lastHuTime.
				if(!isRecording&& (now.getTime() - huluItemStartTime.getTime()) > 1100)
				{
					item = new HuLuItem();
					item.startTime = now;
					item.endTime = now;
					isRecording = true;
					updated = false;

					voicePath=mRecorder.startRealRecord(true);

				}
				else if(isRecording)
				{
					item.endTime = now;
					
					// An id of 0 means the item is not saved yet, so seq is taken before huluNum
					// is incremented below.
					if(item.id == 0){
						item.rid = record.id;
						item.path = voicePath;
						item.seq = record.huluNum+1;
					}
					
					// An item is counted once, when it first exceeds 3 s, and from then on each
					// loud level saves its new end time.
					if((item.endTime.getTime()-item.startTime.getTime()) > (3 * 1000)){
						
						if(!updated){
							record.huluNum+=1;
							huRecordDao.update(record);
							updated = true;
						}
						
						huItemDao.createOrUpdate(item);
					}
						
					
				}
				
				lastHuTime = now;
				huluItemEndTime = lastHuTime;
				
				

			}
		}else{

			Date now = new Date();

			// Four seconds without a loud level end the segment: the recorder goes back to
			// sampling, and an uncounted item's file is deleted.
			if(lastHuTime != null && (now.getTime() - lastHuTime.getTime()) >= 4 * 1000){


				mRecorder.continueSample(true);
				if(!updated&&item!=null&&item.path!=null)
				{
					File f = new File(item.path);
					f.delete();
				}
				isRecording = false;
				item = null;
				huluItemStartTime = null;
				huluItemEndTime = null;
				lastHuTime = null;
			}	
		}		

	}

	@Override
	public void onBackPressed() {
		
		if(mRecorder.isRecording())
			new AlertDialog.Builder(RecordActivity.this).setTitle("提示")
					.setMessage("您确定要退出并停止检测吗?").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									stopListen();
									mRecorder=null;
									RecordActivity.this.finish();
								}
							}).setNegativeButton("取消", null).create().show();
		else
			super.onBackPressed();

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		// mRecorder is null when the exit dialog was confirmed.
		if(mRecorder!=null)
			mRecorder.stop();
		mHandler.removeMessages(MSG_UPDATE_TIME);
	}

}
