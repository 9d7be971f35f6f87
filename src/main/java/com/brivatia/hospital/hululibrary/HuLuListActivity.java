/*
 * Plays back the audio clips of one recording, chosen by the `rid` extra, in `seq` order. The
 * adapter, the row click listener, the playback completion callback and `mHandler` share three
 * fields. `isAutoPlay` and `autoPlayIndex` say which row should play, and `lastPlayV` marks the
 * button that is currently playing. A click sets the target row and refreshes the list, and the
 * redraw of that row starts playback. When playback completes, the index advances and a handler
 * message refreshes the list again, so clips play one after another until the end. back and
 * onBackPressed stop and release the player.
 */
package com.brivatia.hospital.hululibrary;

import android.app.ListActivity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.hospital.hululibrary.db.DataHelper;
import com.brivatia.hospital.hululibrary.db.HuLuItem;
import com.brivatia.hospital.hululibrary.db.HuLuRecord;
import com.brivatia.hospital.hululibrary.service.AudioPlayerManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;

@EActivity
@Fullscreen
@WindowFeature(android.view.Window.FEATURE_NO_TITLE)
public class HuLuListActivity extends ListActivity {

	@OrmLiteDao(helper = DataHelper.class)
	public RuntimeExceptionDao<HuLuItem, Integer> huItemDao;

	@OrmLiteDao(helper = DataHelper.class)
	public RuntimeExceptionDao<HuLuRecord, Integer> huRecordDao;

	/**
	 * Filled from the intent extra of the same name, which MainActivity puts when a recording is
	 * opened.
	 */
	@Extra
	public int rid;

	List<HuLuItem> list;

	HuLuRecord record;

	/**
	 * Created at the end of onCreate.
	 */
	AudioPlayerManager mPlayerManager;

	BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(HuLuListActivity.this).inflate(
					R.layout.hulu_item, null);
			TextView seqV = (TextView) view.findViewById(R.id.seqV);
			TextView timeV = (TextView) view.findViewById(R.id.timeV);
			LinearLayout play = (LinearLayout)view.findViewById(R.id.play);
			// The first child of the `play` layout acts as the button. A tag of "play" marks it as
			// playing, and a null tag marks it as idle.
			final View btnPlay = play.getChildAt(0);
			final HuLuItem item = list.get(position);
			seqV.setText("第" + item.seq + "次");
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
			// Long seconds; 3725 s gives 1时2分5秒, while anything under 3600 shows only minutes and
			// seconds.
			long time = (item.endTime.getTime() - item.startTime.getTime())/1000;
			String t = time>=3600?
			        (time / 3600 + "时" +  (time % 3600) / 60 + "分" + time % 60 + "秒"):
		             time / 60 + "分" + time % 60 + "秒";
			String str = sdf1.format(item.startTime) + "  "
					+ sdf2.format(item.startTime)  + "  " + t;
			timeV.setText(str);
			
				// 自动播放当前项
	            final int index = position; 
				// Playback starts only when autoplay targets this row and no button is recorded as
				// playing. The null `lastPlayV` check keeps a later redraw from starting the same
				// clip a second time.
				if(isAutoPlay && autoPlayIndex == index && lastPlayV == null){
				    btnPlay.setBackgroundResource(R.drawable.zanting_i);
                    btnPlay.setTag("play");
					try {
					    // The clip length in milliseconds, taken from the item's start and end
					    // times, is passed to the player with the path.
					    int length = (int)(item.endTime.getTime()-item.startTime.getTime());
						mPlayerManager.playItem(item.path,length,new MediaPlayer.OnCompletionListener() {
                            
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                //默认进行下一个音频播放
                                try {
                                    
                                    // setText runs on the UI thread and resets the finished button
                                    // to the play image; the tag and `lastPlayV` are then cleared
                                    // so the next row can start.
                                    setText((TextView) btnPlay);
                                    mPlayerManager.stopPlay();
                                    btnPlay.setTag(null);
                                    lastPlayV = null;
                                    
                                    // The index advances only if autoplay still targets this row;
                                    // a click on another row changes `autoPlayIndex`, and then
                                    // this completion does not advance. With 3 items, finishing
                                    // index 2 makes the index 3, which is at least 3, so autoplay
                                    // stops and the index returns to 0.
                                    if(isAutoPlay && autoPlayIndex == index){
                                        autoPlayIndex++;
                                        if(autoPlayIndex >= mAdapter.getCount()){
                                            isAutoPlay = false;
                                            autoPlayIndex = 0;
                                        }
                                        
                                        // The handler refreshes the list, and getView starts the
                                        // row at the new index because `lastPlayV` is now null.
                                        // After the last clip the refresh plays nothing, because
                                        // `isAutoPlay` is false.
                                        mHandler.sendEmptyMessage(0);
                                    }
                                } catch (IllegalStateException e) {
                                    System.out.println("已经停止了");
                                }
                            
                            }
                        });
					    
						// 记录当前播放的按钮
						lastPlayV = btnPlay;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else if(isAutoPlay && autoPlayIndex == index){
				    // 已在播放：重绘时只换按钮，不重新播放
				    btnPlay.setBackgroundResource(R.drawable.zanting_i);
                    // getView inflates a fresh view on every call, so the redrawn row gets the
                    // pause look again and `lastPlayV` points at the new button.
                    btnPlay.setTag("play");
                    lastPlayV = btnPlay;
				}
			
			// 设置添加监听器
			play.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    // 停止之前的播放！！
                    mPlayerManager.stopPlay();
                    
                    // The listener sits on the LinearLayout, so the button is fetched as its first
                    // child.
                    View child = ((LinearLayout)v).getChildAt(0);
                    
                    // 更改自动播放
                    isAutoPlay = true;
                    // Current playback is stopped before anything else, and the target index is
                    // set in both branches; the stop branch then turns autoplay off again.
                    autoPlayIndex = index;
                    
                    // An idle button is marked as playing and the previous button is reset. The
                    // refresh then lets getView start this row, since `lastPlayV` is null.
                    if(child.getTag() == null){ // 没有播放背景
                        child.setBackgroundResource(R.drawable.zanting_i);
                        child.setTag("play");
                        
                        
                        // 设置上次的tv至为bofang背景图。
                        if(lastPlayV != null){
                            // 移除播放背景
                            lastPlayV.setTag(null);
                            lastPlayV.setBackgroundResource(R.drawable.bofang);
                            lastPlayV = null;
                        }
                        // 刷新列表，开始播放
                        notifyDataSetChanged();
                    }else{      // 正在播放
                    	// A playing button is reset, and any queued refresh message is removed so
                    	// that it cannot start another clip.
                    	child.setTag(null);
                        lastPlayV = null;
                        child.setBackgroundResource(R.drawable.bofang);
                        // 停止自动播放
                        mHandler.removeMessages(0);
                        isAutoPlay = false;
                    }
                }
			    
			});

			return view;

		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	};
	// 记录最后播放的按钮
	View lastPlayV;
	// 自动连播
	int autoPlayIndex = 0;
	/**
	 * Both start off, so getView plays nothing until a row is clicked.
	 */
	boolean isAutoPlay = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bofang);
        // 获取
        try {
			list = huItemDao.queryBuilder().orderBy("seq", true).where()
					.eq("rid", rid).query();
			// Loads the recording row for the same id.
			record = huRecordDao.queryForId(rid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
        // The adapter is attached before the player manager exists. This is safe because getView
        // uses the player only once `isAutoPlay` is true, which needs a click first.
        this.setListAdapter(mAdapter);
        
        mPlayerManager = new AudioPlayerManager(this);
    }
    
    @Click
    public void back(){
        // Playback is stopped, then the player released, before the activity closes; onBackPressed
        // does the same.
        mPlayerManager.stopPlay();
        mPlayerManager.release();
        finish();
    }
    
    @Override
    public void onBackPressed() {
        mPlayerManager.stopPlay();
        mPlayerManager.release();
        super.onBackPressed();
    }
    
    /**
     * The handler is created on the main thread with the activity, so its refresh runs on the UI
     * thread whatever message it gets.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mAdapter.notifyDataSetChanged();
        };
    };
    
    @UiThread
    public void setText(TextView tv){
        tv.setBackgroundResource(R.drawable.bofang);
    }

}
