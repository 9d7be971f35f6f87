/*
 * Lists the stored recordings, newest id first, and lets the user tick rows and delete every
 * ticked recording before closing. onResume loads `list` from the DAO and only then attaches
 * `mAdapter`, so the adapter methods rely on that load having happened. A row click flips the
 * record's in-memory `isChecked` flag and redraws. `deleteChosen` walks the same `list` and
 * deletes each flagged record from the database.
 */
package com.brivatia.hospital.hululibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.hululibrary.db.DataHelper;
import com.brivatia.hospital.hululibrary.db.HuLuRecord;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity
@Fullscreen
public class ChooseDelActivity extends Activity {

    @OrmLiteDao(helper = DataHelper.class)
    public RuntimeExceptionDao<HuLuRecord, Integer> huRecordDao;

    @ViewById
    ListView listV;

    List<HuLuRecord> list;

    BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ChooseDelActivity.this).inflate(
                    R.layout.hulu_record, null);
            TextView cbV = (TextView) view.findViewById(R.id.delV);
            TextView timeV = (TextView) view.findViewById(R.id.timeV);
            TextView totalTime = (TextView) view.findViewById(R.id.totalTime);
            TextView num = (TextView) view.findViewById(R.id.num);

            cbV.setVisibility(View.VISIBLE);
            // Rows come straight from `list`, so a flag toggled in listVItemClicked shows up on
            // the next redraw.
            HuLuRecord record = list.get(position);

            // 绘制页面
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
            timeV.setText(sdf1.format(record.startTime) + " ~ "
                    + sdf2.format(record.endTime));
            // The millisecond difference is cast to int before dividing by 1000: 125000 ms gives
            // 125, shown below as 2分5秒.
            int time = (int) (record.endTime.getTime() - record.startTime
                    .getTime()) / 1000;
            String t = time / 60 + "分" + time % 60 + "秒";

            totalTime.setText(t);
            num.setText(record.huluNum + "");

            // The check state is drawn only through the background drawable; the TextView holds no
            // text of its own.
            if (record.isChecked)
                cbV.setBackgroundResource(R.drawable.symptom_select_true);
            else
                cbV.setBackgroundResource(R.drawable.symptom_select_false);

            return view;

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returning the record itself lets the @ItemClick handler receive the HuLuRecord as
            // its argument.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_del_list);
    }

    @ItemClick
    public void listVItemClicked(HuLuRecord record) {
        // 取反
        record.isChecked = !record.isChecked;
        // Redrawing makes getView pick the new background for the toggled row.
        mAdapter.notifyDataSetChanged();
    }

    @Click
    public void back() {
        finish();
    }

    @Click
    public void deleteChosen() {
        // Only database rows are deleted and `list` is left as is; the activity closes, and
        // MainActivity reloads its own list on resume.
        for (HuLuRecord record : list) {
            if (record.isChecked) {
                huRecordDao.delete(record);
            }
        }

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The query is repeated on every resume and is ordered by id descending (false means
            // not ascending). If SQLException is thrown, the adapter is not attached.
            list = huRecordDao.queryBuilder().orderBy("id", false).query();
            listV.setAdapter(mAdapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
