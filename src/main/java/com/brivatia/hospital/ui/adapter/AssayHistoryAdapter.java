/*
 * A CursorAdapter over assay rows: newView inflates one row layout and bindView fills it from the
 * cursor's current row.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;

/**
 * 化验取单历史（assay 表），内容变化时自动重新查询
 */
public class AssayHistoryAdapter extends CursorAdapter {

	public AssayHistoryAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_assay_history, parent, false);
	}

	/**
	 * getColumnIndex returns -1 for a missing column, so the cursor's projection must include both
	 * name and code.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.assay_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
		((TextView) view.findViewById(R.id.assay_code)).setText(cursor.getString(cursor.getColumnIndex("code")));
	}
}
