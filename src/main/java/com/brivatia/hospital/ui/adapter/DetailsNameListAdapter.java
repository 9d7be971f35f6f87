/*
 * Lists SortModel entries, using SortAdapter's section lookups to put a letter header on the first
 * row of each section. Each row has a detail control that opens DepartmentInfoActivity for that
 * row's department. Rows come from sortList, which setData replaces before refreshing the list.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.indexableliseviewlibrary.adapter.SortAdapter;
import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;
import com.brivatia.hospital.indexableliseviewlibrary.utils.ViewHolder;
import com.brivatia.hospital.ui.DepartmentInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class DetailsNameListAdapter extends SortAdapter {
	List<SortModel> sortList = new ArrayList<SortModel>();
	LayoutInflater inflater;
	Context mContext;

	/**
	 * Rows come from sortList: the given list, or the empty list created at the field when none is given.
	 */
	public DetailsNameListAdapter(Context context, List<SortModel> sortList) {
		super(context);
		inflater = LayoutInflater.from(context);
		mContext = context;
		if (sortList != null)
			this.sortList = sortList;
	}

	/**
	 * Takes the "id" extra of the superclass item and parses it as a long. A non-numeric string
	 * throws NumberFormatException; there is no fallback value.
	 */
	@Override
	public long getItemId(int position) {
		return Long.parseLong(super.getItem(position).getStringExtra("id"));
	}

	@Override
	public void setData(List<SortModel> sortList) {
		this.sortList = sortList;
		notifyDataSetChanged();
	}

	@Override
	public List<SortModel> getData() {
		return this.sortList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SortModel model = sortList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.details_name_list_item,
					null);
		}
		TextView sortLetters = ViewHolder.get(convertView, R.id.sortLetters);
		TextView discription = ViewHolder.get(convertView, R.id.discription);
		TextView detail = ViewHolder.get(convertView, R.id.detail);
		discription.setText(model.getDiscription());

		// Only the row at its section's first position shows the letter. Every other row hides it,
		// which also clears a letter left on a recycled view.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			sortLetters.setVisibility(View.VISIBLE);
			sortLetters.setText(model.getSortLetters());
		} else {
			sortLetters.setVisibility(View.GONE);
		}
		// Removes every occurrence of the literal "门诊" from the description before it is sent as
		// "depname". replaceAll treats it as a regex, but these plain characters match literally.
		final String name = getItem(position).getDiscription().replaceAll("门诊",
				"");
		// A new listener is set on each bind, so a recycled row opens the department of its
		// current position, held in the final name.
		detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DepartmentInfoActivity.class);
				intent.putExtra("depname", name);

				mContext.startActivity(intent);

			}
		});
		return convertView;
	}
}
