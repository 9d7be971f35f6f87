/*
 * Binds a JSONArray of objects to an alphabetised list. Each row shows the object's "name", and
 * the first row of each group also shows its upper-cased "firstTag" as a header. setData swaps the
 * array and refreshes the list, and getView reuses recycled rows through a ViewHolder stored as
 * the view's tag.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlphaListAdapter extends BaseAdapter {
	public JSONArray array = new JSONArray();
	LayoutInflater inflater;
	Context mContext;

	public AlphaListAdapter(Context context, JSONArray array) {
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

	/**
	 * Uses the row's integer "id" when it has one. Rows without an id, or whose lookup fails,
	 * report -1, so several rows can share that value.
	 */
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
	/**
	 * Holds the firstTag of the row bound most recently. A header shows only on the first row or when
	 * this row's tag differs from the previous row's. The comparison is case-sensitive and happens
	 * before upper-casing for display.
	 */
	String lastTag="";
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			JSONObject item=getItem(position);
			ViewHolder vh;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.text_alpha_list_item, null);
				vh=new ViewHolder();
				vh.nameV=(TextView)convertView.findViewById(R.id.name);
				vh.tagV=(TextView)convertView.findViewById(R.id.tag);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			vh.nameV.setText(item.getString("name"));
			// Position 0 always starts a group. For example, firstTags "a","a","b" give header "A"
			// on row 0, none on row 1 and "B" on row 2. The check reads the previous item, not
			// lastTag, so the result does not depend on bind order.
			if(position==0||!getItem(position-1).getString("firstTag").equals(item.getString("firstTag"))){
				lastTag=item.getString("firstTag");
				vh.tagV.setText(lastTag.toUpperCase());
				vh.tagV.setVisibility(View.VISIBLE);
			}else{
				// GONE removes the header's space. Resetting it here is needed because a recycled
				// view may still show a header from an earlier row.
				vh.tagV.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	class  ViewHolder{
		TextView nameV,tagV;
	}
}
