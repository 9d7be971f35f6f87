/*
 * Shows named JSON items, each with a button that toggles selection. The selection is stored on
 * the item object itself as a "checked" key, so anyone holding the same array sees it. Each tap
 * goes through setChecked, which flips the key and redraws the list.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivatia.hospital.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectListAdapter extends BaseAdapter {
	JSONArray array = new JSONArray();
	LayoutInflater inflater;
	Context mContext;

	public MultiSelectListAdapter(Context context, JSONArray array) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.array = array;
	}

	public void setData(JSONArray array) {
		this.array = array;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.length();
	}

	/**
	 * The toggle tests whether the key exists, not its value. A "checked" key holding false still
	 * counts as checked and is removed.
	 */
	public void setChecked(int index) {
		JSONObject obj = getItem(index);
		if (obj.has("checked")) {
			obj.remove("checked");
		} else {
			try {
				obj.put("checked", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public JSONObject getItem(int position) {
		JSONObject jsonObject = null;
		try {
			jsonObject = array.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A missing or non-integer "id" yields 0 after the stack trace is printed.
	 */
	@Override
	public long getItemId(int position) {
		long result = 0l;
		try {
			result = array.getJSONObject(position).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.symptom_question_list_item,
					null);
		}
		TextView nameV = (TextView) convertView
				.findViewById(R.id.symptom_name);
		Button checkedBtn = (Button) convertView
				.findViewById(R.id.symptom_check);
		try {
			nameV.setText(getItem(position).getString("name"));
			// Each bind sets one of the two backgrounds, so a recycled row never shows the
			// previous item's state.
			if (getItem(position).has("checked")) {
				checkedBtn.setBackgroundResource(R.drawable.symptom_select_true);
			} else {
				checkedBtn
						.setBackgroundResource(R.drawable.symptom_select_false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The listener captures this bind's position. The button changes through setChecked's
		// notifyDataSetChanged redraw, not directly in the click.
		checkedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setChecked(position);
			}
		});

		return convertView;
	}
}
