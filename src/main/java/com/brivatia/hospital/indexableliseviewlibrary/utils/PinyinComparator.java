/*
 * Orders SortModel rows by sort letter, with the '#' group ahead of all letters.
 */
package com.brivatia.hospital.indexableliseviewlibrary.utils;

import android.text.TextUtils;

import com.brivatia.hospital.indexableliseviewlibrary.model.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        // Comparing 'A' with '#' returns 1 and '#' with 'A' returns -1, so '#' rows sort first;
        // two letters compare by String order.
        if (TextUtils.equals(o2.getSortLetters(), "#"))
            return TextUtils.equals(o1.getSortLetters(), "#") ? 0 : 1;
        else if (TextUtils.equals(o1.getSortLetters(), "#"))
            return -1;
        else
            return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
