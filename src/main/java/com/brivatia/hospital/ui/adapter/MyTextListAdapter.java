/*
 * Binds a JSONArray to a plain list whose rows are ListItemLayout views showing each object's
 * "name". setData swaps the array and refreshes the list. getItemId uses the integer "id" key, or
 * -1 when it is absent or unreadable.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivatia.hospital.R;
import com.brivatia.hospital.component.ListItemLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTextListAdapter extends BaseAdapter {
	public JSONArray array = new JSONArray();
	LayoutInflater inflater;
	Context mContext;

	public MyTextListAdapter(Context context, JSONArray array) {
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

	@Override
	public long getItemId(int position) {
		try {
			JSONObject jobj = array.getJSONObject(position);
			if (jobj.has("id"))
				return jobj.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_list_item, null);
			}
			// The cast relies on the root of text_list_item being a ListItemLayout, because the
			// inflated view itself is used as the row.
			ListItemLayout itemV = (ListItemLayout) convertView;
			// When "name" is missing, the JSONException is caught and the row keeps its previous
			// text, whether recycled or from the layout.
			itemV.setText(getItem(position).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
