/*
 * Backs an expandable doctor list from WorkingDoctor beans: each group is one doctor and each
 * child is one of that doctor's working time slots. A group row shows the doctor, department,
 * title, the hospital name from preferences, and the clinic fee plus the registration fee. A child
 * row is a check box labelled morning or afternoon. One box is checked at a time across all
 * instances through the static last field: checking a box clears ChooseDocActivity's selection,
 * unchecks the previous box and reports the group and child positions to the listener from
 * setItemCheckListener.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.model.WorkingDoctor;
import com.brivatia.hospital.ui.ChooseDocActivity;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ShiDoctorAdapter extends BaseExpandableListAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<WorkingDoctor.DataBean.ListBean> docNameList = new ArrayList<WorkingDoctor.DataBean.ListBean>();

	/**
	 * Receives the group and child position of the slot just checked.
	 */
	public interface ItemCheckListener {
		void itemCheck(int groupPosition, int childPosition);
	}
	private ItemCheckListener mListener;

	public ShiDoctorAdapter(Context context,
			List<WorkingDoctor.DataBean.ListBean> docNameList) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		setData(docNameList);

	}

	/**
	 * A null listener is ignored and the previous one is kept; a listener must be set before any
	 * box is checked, because the check handler calls it without a null test.
	 */
	public void setItemCheckListener(ItemCheckListener listener) {
		if (listener != null)
			mListener = listener;
	}

	
	/**
	 * A null list clears docNameList.
	 */
	private void setData(List<WorkingDoctor.DataBean.ListBean> list) {
		if (list == null) {
			list = new ArrayList<>();
		}
		this.docNameList = list;
	}

	/**
	 * Swaps the rows, with null becoming an empty list, then redraws.
	 */
	public void changeData(List<WorkingDoctor.DataBean.ListBean> list) {
		setData(list);
		notifyDataSetChanged();
	}

	public int getGroupCount() {

		return docNameList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// The child count is the size of the doctor's own slot list, so that list must not be
		// null.
		return docNameList.get(groupPosition).list.size();
	}

	public Object getGroup(int groupPosition) {
		return docNameList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return docNameList.get(groupPosition).list.get(childPosition);
	}

	/**
	 * Ids are plain positions, which is why hasStableIds answers false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row is reused, but all views are looked up again and every field is
		// rewritten.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.simple_doctor_item, null);
		TextView itemV = (TextView) convertView.findViewById(R.id.name);
		TextView costV = (TextView) convertView.findViewById(R.id.reg_const);
		TextView deptV = (TextView) convertView.findViewById(R.id.hosp_dept);
		TextView hospV = (TextView) convertView.findViewById(R.id.hosp_name);
		TextView regTypeV = (TextView) convertView.findViewById(R.id.regType);

		// 出诊费用，clinicfee；+挂号费，registrationfee：
		// String数目 转换成int ，再相加
		int cost = Integer.parseInt(docNameList.get(groupPosition).clinicfee )
				+ Integer.parseInt(docNameList.get(groupPosition).registrationfee);

		itemV.setText(docNameList.get(groupPosition).doctorname);
		deptV.setText(docNameList.get(groupPosition).deptname);
		// The hospital name comes from preferences, so every row shows the same hospital.
		hospV.setText(PreferencesUtil.getHospitalName(mContext));

		// Both fee strings must be plain integers, since parseInt throws on null, empty or decimal
		// text; for example clinicfee "10" and registrationfee "5" give 15, shown as 15 followed
		// by the currency unit.
		costV.setText(cost + "元");

		regTypeV.setText(docNameList.get(groupPosition).doctortitle);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflated as a fallback on every call; it is returned unchanged when the doctor has no
		// slots.
		View view = inflater.inflate(R.layout.doctor_work_child_item, null);
		List<WorkingDoctor.DataBean.ListBean.WorkingListBean> workList = docNameList
				.get(groupPosition).list;
		if (workList.isEmpty()) {
			// An empty slot list shows a toast telling the user to try at the window, and the
			// fallback row is returned.
			ToastUtil.toast("预约号源已无，请到窗口尝试！");
		} else {
			View childView = inflater.inflate(R.layout.time_list_item, null);
			final CheckBox checkBokTime = (CheckBox) childView
					.findViewById(R.id.checkBokTime);
			// Only "AM" and "PM" set a label; any other timeinterval keeps the check box's layout
			// text.
			if ("AM".equals(workList.get(childPosition).timeinterval)) {
				checkBokTime.setText("上午");
			} else if ("PM".equals(workList.get(childPosition).timeinterval)) {
				checkBokTime.setText("下午");
			}
			checkBokTime
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The activity's selection is cleared on every change, including when
							// a box is unchecked.
							ChooseDocActivity.clearSelect();
							if (isChecked) {
								// Trace of a switch: last.setChecked(false) re-enters this
								// listener for the old box with isChecked false, which sets last
								// to null, and then last is pointed at the new box.
								if (last == null) {
									last = checkBokTime;
								} else {
									last.setChecked(false);
									last = checkBokTime;
								}
								mListener.itemCheck(groupPosition, childPosition);
							} else {
								// Unchecking the current box leaves nothing recorded as checked.
								last = null;
							}
						}
					});
			view = childView;
		}

		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	protected WorkingDoctor.DataBean.ListBean.WorkingListBean selectData = null;
	/**
	 * Static, so the single checked box is shared by every instance of this adapter and outlives
	 * any one of them.
	 */
	public static CheckBox last = null;
}
