/*
 * Shows one row per floor entry, splitting each "name" into a floor number and an HTML-formatted
 * description. Links in the description are rerouted through MyURLSpan, so a tap starts
 * DepartmentInfoActivity with the link's target as the department name. setData swaps the array
 * and refreshes the list.
 */
package com.brivatia.hospital.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.ui.DepartmentInfoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorInfoAdapter extends BaseAdapter {
	public JSONArray array = new JSONArray();
	LayoutInflater inflater;
	Context mContext;

	public FloorInfoAdapter(Context context, JSONArray array) {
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
	 * Uses the entry's integer "id" when present; otherwise, or when reading fails, the id is -1.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is. Both TextViews are overwritten on every bind, so no
		// text carries over.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.floor_info_layout, null);
		}
		TextView floorNoV = (TextView) convertView.findViewById(R.id.floorNo);
		TextView itemV = (TextView) convertView.findViewById(R.id.floorName);
		try {
			String name = getItem(position).getString("name");
			// The split is on the full-width colon "：". "3F：内科" gives floorNo "3F" and floorName
			// "内科", with the second part parsed as HTML. A name without the colon goes whole into
			// floorName and leaves floorNo empty.
			String[] parts = name.split("：");
			if (parts.length > 1) {
				floorNoV.setText(parts[0]);
				itemV.setText(Html.fromHtml(parts[1]));
			} else {
				floorNoV.setText("");
				itemV.setText(name);
			}

		} catch (JSONException e) {

			e.printStackTrace();

		}

		// LinkMovementMethod routes taps on the text to its clickable spans; without it,
		// ClickableSpan.onClick is never called.
		itemV.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = itemV.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) itemV.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// The builder copies the text with its spans. Clearing them drops every original span,
			// including any bold or colour from the HTML, and only the link ranges are added back
			// as MyURLSpan.
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), mContext);
				// Start and end come from the original Spannable, so each replacement covers
				// exactly the text its URLSpan covered. EXCLUSIVE_INCLUSIVE extends the span over
				// text inserted at its end.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			itemV.setText(style);

		}

		return convertView;
	}

	// Opens the department page for the clicked link instead of a browser
	private static class MyURLSpan extends ClickableSpan {

		/**
		 * The href of the replaced URLSpan, sent unchanged as the "depname" extra.
		 */
		private String mUrl;

		private Context context;

		MyURLSpan(String url, Context context) {

			mUrl = url;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Sets the tapped widget's background to fully transparent on every click.
			widget.setBackgroundColor(Color.parseColor("#00000000"));
			// The stored context is cast to Activity to start the screen. An adapter built with
			// any other Context type throws ClassCastException on the first link tap.
			Intent intent = new Intent(context, DepartmentInfoActivity.class);
			intent.putExtra("depname", mUrl);
			((Activity) this.context).startActivity(intent);

		}
	}
}
