/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so a child that was found is
 * looked up with findViewById only once.
 */
package com.brivatia.hospital.indexableliseviewlibrary.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 在行视图的 tag 中缓存 findViewById 的结果
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		// The tag must be unset or this cache, since any other tag object fails the cast.
		SparseArray<View> holder = (SparseArray<View>) view.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
