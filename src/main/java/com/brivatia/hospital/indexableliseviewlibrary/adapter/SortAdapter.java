/*
 * Base list adapter that maps SortModel rows to alphabetical index sections. Subclasses supply the
 * rows through getData and setData, and also getView and getItemId. Every count, item and section
 * lookup here reads getData again on each call. Sections are identified by the character code of a
 * row's first sort letter.
 */
package com.brivatia.hospital.indexableliseviewlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;

import java.util.List;

public abstract class SortAdapter extends BaseAdapter implements SectionIndexer {

    LayoutInflater infalter;
    /**
     * Index labels offered to the section bar, with '#' first to match the order PinyinComparator
     * gives.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public SortAdapter(Context context){
        this.infalter = LayoutInflater.from(context);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = getData().get(i).getSortLetters();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return getData().get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getCount() {
        return getData().size();
    }

    @Override
    public SortModel getItem(int position) {
        return getData().get(position);
    }

    @Override
    public abstract long getItemId(int position);

    public abstract void setData(List<SortModel> mData);

    public abstract List<SortModel> getData();
}
