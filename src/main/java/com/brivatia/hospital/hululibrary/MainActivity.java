/*
 * Shows the home list of recordings, newest first, with each row's snoring time, its share of the
 * recording time and the snore count. onCreate shows a one-time privacy notice, controlled by an
 * activity preference. onResume sets the global context and reloads the list, so changes made on
 * other screens appear on return. A click opens the clip list for that recording, a long click
 * confirms and deletes it, and the buttons open recording or bulk deletion.
 */
package com.brivatia.hospital.hululibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.hululibrary.db.DataHelper;
import com.brivatia.hospital.hululibrary.db.HuLuItem;
import com.brivatia.hospital.hululibrary.db.HuLuRecord;
import com.brivatia.hospital.hululibrary.utils.GlobalVar;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@Fullscreen
@EActivity
@WindowFeature(android.view.Window.FEATURE_NO_TITLE)
public class MainActivity extends Activity {
	
	@OrmLiteDao(helper=DataHelper.class)
	public RuntimeExceptionDao<HuLuRecord,Integer> huRecordDao;
	
	@OrmLiteDao(helper=DataHelper.class)
	public RuntimeExceptionDao<HuLuItem,Integer> itemDao;
	
	@ViewById
	ListView listV;
	
	List<HuLuRecord> list;
	
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
	
	BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.hulu_record, null);
            TextView timeV = (TextView) view.findViewById(R.id.timeV);
            TextView totalTime = (TextView) view.findViewById(R.id.totalTime);
            TextView num = (TextView) view.findViewById(R.id.num);
            
            
            HuLuRecord record = list.get(position);
            
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
            // 这个是阶段时间
            List<HuLuItem> itemList = itemDao.queryForEq("rid", record.id);
            long sum = 0;
            for(HuLuItem item : itemList){
                sum += item.endTime.getTime()-item.startTime.getTime();
            }
           
            //这是比例
            int sumCentisec= (int)(sum/10);
            int sumSec= (int)(sum/1000);
            
            // 这个是记录时间
            int time = (int)(record.endTime.getTime()-record.startTime.getTime())/1000;
            String totalStr = "";
            String sumStr = "";
            // A zero or negative recording time shows 0% instead of dividing by zero.
            int percnt = time > 0 ? sumCentisec/time : 0;
            // Hours appear only from 3600 s up; 3725 s reads 1时2分5秒, and 125 s reads 2分5秒.
            if(time>=3600){
                totalStr = (time/3600)+"时"+((time%3600)/60)+"分"+(time%60)+"秒";
            }else{
                totalStr = time / 60 + "分" + time % 60 + "秒";
            }
            
            // The snoring total uses the same format, built from whole seconds.
            if(sumSec>=3600){
                sumStr = (sumSec/3600)+"时"+((sumSec%3600)/60)+"分"+(sumSec%60)+"秒";
            }else{
                sumStr = (sumSec / 60 )+ "分" + (sumSec % 60) + "秒";
            }
            totalTime.setText("呼噜时长："+sumStr + "(占"+ percnt+"%)" );
            timeV.setText("记录时间："+totalStr + "(" + sdf1.format(record.startTime) + " ~ " + sdf2.format(record.endTime)+")");
            num.setText(record.huluNum+"");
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
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_hulu);
		
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // The flag defaults to true and becomes false only when the dialog's confirm button is
        // pressed. If the dialog closes any other way, it shows again the next time the activity
        // is created.
        boolean isFirst = preferences.getBoolean("isFirst", true);
        
        if(isFirst){
            new AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("由于本录音功能除了对呼噜声进行录制，也会录入其他声音，请尽量在安静的环境里休息并录制呼噜声，效果会更好。录音数据仅存储于手机上，不会被传输或转存。请您放心使用！")
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPreferences(MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
                }
            }).create().show();
        }
	}
	
	@Override
	public void onResume(){
	    super.onResume();
	    
	    // The global context is set again on every resume.
	    GlobalVar.appContext = this;
	    
	    try {
            // Rows are reloaded on each resume, so recordings deleted in ChooseDelActivity or
            // added while recording appear on return.
            list = huRecordDao.queryBuilder().orderBy("id", false).query();
            listV.setAdapter(mAdapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	@Click
	public void record(){
	    startActivity(new Intent(this,RecordActivity_.class));
	}
	
	@Click
	public void back(){
	    finish();
	}
	
	@ItemClick
	public void listVItemClicked(HuLuRecord record){
	    Intent intent = new Intent(this,HuLuListActivity_.class);
	    // The "rid" key matches the @Extra field `rid` in HuLuListActivity.
	    intent.putExtra("rid", record.id);
	    intent.putExtra("path", record.path);
	    this.startActivity(intent);
	}
	
	@ItemLongClick
	public void listVItemLongClicked(final HuLuRecord record){
	    new AlertDialog.Builder(this)
	      .setMessage("确认删除?")
	      .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is deleted from the database, then removed from `list` so it disappears
                // without a new query. The removal finds the record because it is the same object
                // the adapter returned.
                huRecordDao.delete(record);
                list.remove(record);
                mAdapter.notifyDataSetChanged();
            } 
           })
	       .setNegativeButton("取消", null)
	       .create().show();
	}
	
	
	@Click
	public void delRecord(){
	    // ChooseDelActivity deletes from the database and closes, and onResume here then reloads
	    // the list.
	    startActivity(new Intent(this,ChooseDelActivity_.class));
	}

}
