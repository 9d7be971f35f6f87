/*
 * Lists records held as ContentValues, one row per record showing its department and date. The
 * list starts empty, and setDate swaps in a new one.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊/住院记录：每行显示科室和日期
 */
public class HistoryAdapter extends BaseAdapter {
	private List<ContentValues> list = new ArrayList<ContentValues>();
	private LayoutInflater inflater;

	public HistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference without notifying, so callers call notifyDataSetChanged
	 * afterwards to redraw.
	 */
	public void setDate(List<ContentValues> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContentValues getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history, parent, false);
		}
		// getAsString returns null for a missing key, and the TextView then shows an empty line.
		ContentValues cv = getItem(position);
		((TextView) convertView.findViewById(R.id.depname)).setText(cv.getAsString("depname"));
		((TextView) convertView.findViewById(R.id.indate)).setText(cv.getAsString("indate"));
		return convertView;
	}
}
