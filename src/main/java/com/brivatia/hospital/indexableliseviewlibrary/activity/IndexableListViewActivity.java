/*
 * Demonstrates the indexable list. It builds a fixed list of SortModel rows and sorts it with
 * PinyinComparator. It then shows the rows through an inline SortAdapter in an IndexableListView
 * with fast scroll on. The adapter holds its own list reference, passed in with setData. getView
 * shows the letter header only on the first row of each section.
 */
package com.brivatia.hospital.indexableliseviewlibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivatia.hospital.indexableliseviewlibrary.R;
import com.brivatia.hospital.indexableliseviewlibrary.adapter.SortAdapter;
import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;
import com.brivatia.hospital.indexableliseviewlibrary.utils.PinyinComparator;
import com.brivatia.hospital.indexableliseviewlibrary.utils.ViewHolder;
import com.brivatia.hospital.indexableliseviewlibrary.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndexableListViewActivity extends Activity {

	private IndexableListView mListView;
	private ArrayList<String> mItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		List<SortModel> sortList = new ArrayList<SortModel>();
		
		// Each group adds one SortModel object over and over: 11 rows for A, 12 for C and 9 for B,
		// 32 in all. Editing one row's model changes every row of its group.
		SortModel model = new SortModel();
		model.setSortLetters("A");
		model.setDiscription("阿狸");
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		model = new SortModel();
		model.setSortLetters("C");
		model.setDiscription("擦擦"); 
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		model = new SortModel();
		model.setSortLetters("B");
		model.setDiscription("鲍勃"); 
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		sortList.add(model);
		// Sorted in place before the adapter receives it, so getView's section positions refer to
		// the sorted order.
		Collections.sort(sortList, new PinyinComparator());
		
		
		SortAdapter adapter = new SortAdapter(IndexableListViewActivity.this) {
					// Shadows the activity's local list and stays empty until setData replaces it
					// with that same sorted list, not a copy.
					private List<SortModel> sortList = new ArrayList<SortModel>();
					@Override
					public long getItemId(int position) {
						// Every row reports id 0.
						return 0;
					}
					
					@Override
					public View getView(int pos,View convertView,ViewGroup parent)
					{
						SortModel item = sortList.get(pos);
						// Inflates only when no recycled view is offered; otherwise the recycled
						// row's text and header visibility are overwritten below.
						if(convertView==null)
						{
							convertView = LayoutInflater.from(IndexableListViewActivity.this).inflate(R.layout.index_list_item, null);
						}
						TextView sortLetters= ViewHolder.get(convertView, R.id.sortLetters);
						TextView discription = ViewHolder.get(convertView, R.id.discription);
						RelativeLayout layout=ViewHolder.get(convertView, R.id.dispalyLay);
						
						discription.setText(item.getDiscription());
						// 根据position获取分类的首字母的Char ascii值
						int section = getSectionForPosition(pos);

						// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
						if (pos == getPositionForSection(section)) {
							// If the A rows sit at positions 0 to 10, position 0 shows "A" and
							// positions 1 to 10 set the header to GONE, so it takes no space.
							sortLetters.setVisibility(View.VISIBLE);
							sortLetters.setText(item.getSortLetters());
						} else {
							sortLetters.setVisibility(View.GONE);
						}

					
						return convertView;
					}
					
					@Override
					public void setData(List<SortModel> data) {
						sortList = data;
					}
					
					@Override
					public List<SortModel> getData() {
						return sortList;
					}
				};
		
		mListView = (IndexableListView) findViewById(R.id.listview);
		// setData runs before setAdapter, so the list has all 32 rows at its first layout.
		adapter.setData(sortList);

		mListView.setAdapter(adapter);
		mListView.setFastScrollEnabled(true);
	}

}
