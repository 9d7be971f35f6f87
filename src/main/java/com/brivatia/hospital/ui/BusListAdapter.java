/*
 * Adapter that turns a list of string maps into rows showing the nametitle, pathogen and date
 * values. Clicking a row opens CheckInfoActivity with that row's infoTSRowId, date and title, plus
 * the assid given to the constructor.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class BusListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater in;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    String infoId ="";
    String assid;

    public BusListAdapter(Context c,String assid) {
        context = c;
        in = LayoutInflater.from(c);
        this.assid = assid;
    }

    /**
     * Replaces the list reference without notifying the view; the caller has to call
     * notifyDataSetChanged for a list already on screen to refresh.
     */
    public void setData(List<Map<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Map<String, String> map = dataList.get(position);
        View view;
        // A new row is inflated on every call, and convertView is not reused.
        view = in.inflate(R.layout.assay_list_itme, null);
        TextView busName = (TextView) view.findViewById(R.id.assay_oneTxt);
        TextView assayTowTxt = (TextView) view.findViewById(R.id.assay_towTxt);
        TextView assayThreeTxt = (TextView) view.findViewById(R.id.assay_threeTxt);

        // Captured per row so each click listener sends its own id; the same value goes out under
        // both the infoTSRowId and infoId keys.
        final String infoId=map.get("infoTSRowId");
        busName.setText(map.get("nametitle"));
        assayTowTxt.setText(map.get("pathogen"));
        assayThreeTxt.setText(map.get("date"));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, CheckInfoActivity.class);
                intent.putExtra("infoTSRowId", infoId);
                intent.putExtra("infoId", infoId);
                intent.putExtra("assid", assid);
                intent.putExtra("date", map.get("date"));
                intent.putExtra("nametitle", map.get("nametitle"));
                context.startActivity(intent);
            }
        });
        return view;
    }
}
