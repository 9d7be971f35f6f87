/*
 * Drives an expandable list in which each group is a working doctor, showing fee, department,
 * title and hospital. Each child is one of that doctor's time slots, shown as a CheckBox. Checking
 * a slot clears selection in ChooseDocActivity, unchecks the slot previously held in the static
 * field last, and reports the group and child positions through QuItemCheckListener. changeData
 * replaces the list and redraws it, and a null list becomes empty.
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
import com.brivatia.hospital.model.QuWorkingDoctor;
import com.brivatia.hospital.ui.ChooseDocActivity;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
* 功能描述：显示医院医生列表适配器
*/
public class QuDoctorAdapter extends BaseExpandableListAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<QuWorkingDoctor.DataBean.ListBean> docNameList = new ArrayList<>();
	/**
	 * Static, so it is shared by every instance of this adapter. It holds the slot CheckBox
	 * currently checked, or null when none is.
	 */
	public static CheckBox last = null;

	public QuDoctorAdapter(Context context,List<QuWorkingDoctor.DataBean.ListBean> docNameList) {
		super();
		mContext = context;
		inflater = LayoutInflater.from(context);
		setData(docNameList);
	}
	private QuItemCheckListener mListener;
	public interface QuItemCheckListener{
        void quitemCheck(int parentPosition, int childPosition);
	}
	/**
	 * A null listener is ignored, so the previously set listener stays in place.
	 */
	public void setItemCheckListener(QuItemCheckListener listener){
		if(listener != null){
			mListener = listener;
		}
	}
	private void setData(List<QuWorkingDoctor.DataBean.ListBean> list) {
		if (list == null) {
			this.docNameList = new ArrayList<>();
		} else {
			this.docNameList = list;
		}
	}

	public void changeData(List<QuWorkingDoctor.DataBean.ListBean> list) {
		setData(list);
		notifyDataSetChanged();
	}

	protected QuWorkingDoctor.DataBean.ListBean selectData = null;

	@Override
	public int getGroupCount() {
		return docNameList.size();
	}

	/**
	 * The child count is the size of the doctor's nested list of working slots.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return docNameList.get(groupPosition).list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return docNameList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return docNameList.get(groupPosition).list.get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so the list view cannot track rows
	 * across data changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.simple_doctor_item, null);
		}
		TextView itemV = (TextView) convertView.findViewById(R.id.name);
		TextView costV = (TextView) convertView.findViewById(R.id.reg_const);
		TextView deptV = (TextView) convertView.findViewById(R.id.hosp_dept);
		TextView hospV = (TextView) convertView.findViewById(R.id.hosp_name);
		TextView regTypeV = (TextView) convertView.findViewById(R.id.regType);
		// The shown fee is the clinic fee plus the registration fee, both parsed as integers: "10"
		// and "5" display "15元". A non-integer string such as "10.5" throws NumberFormatException
		// out of this method.
		final int cost = Integer.parseInt(docNameList.get(groupPosition).clinicfee)
				+ Integer.parseInt(docNameList.get(groupPosition).registrationfee);
		itemV.setText(docNameList.get(groupPosition).doctorname);
		deptV.setText(docNameList.get(groupPosition).deptname);
		// The hospital name comes from preferences, so it is the same for every group rather than
		// read from the doctor entry.
		hospV.setText(PreferencesUtil.getHospitalName(mContext));
		costV.setText(cost + "元");
		regTypeV.setText(docNameList.get(groupPosition).doctortitle);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		// This view is returned only for a doctor whose slot list is empty, after a toast is
		// shown.
		View tempView = inflater.inflate(R.layout.doctor_work_child_item, null);
		final List<QuWorkingDoctor.DataBean.ListBean.WorkingListBean> workList=docNameList.get(groupPosition).list;
		if(workList.isEmpty()) {
			ToastUtil.toast("预约号源已无，请到窗口尝试！");
			return tempView;
        }
		// A fresh child view is inflated on every call, ignoring convertView, so each CheckBox
		// gets its own new listener.
		View childView = inflater.inflate(R.layout.time_list_item, null);
		final CheckBox checkBokTime = (CheckBox) childView.findViewById(R.id.checkBokTime);
		checkBokTime.setText(workList.get(childPosition).parttime);
		checkBokTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Runs on every change, checked or unchecked, before the single-choice
				// bookkeeping.
				ChooseDocActivity.clearSelect();
				if (isChecked) {
					// only one time slot can be checked at a time
					if (last==null) {
						last=checkBokTime;
					}else {
						// Unchecking the earlier box fires that box's own listener, which sets
						// last to null. last is then reassigned to this box, so it ends up
						// pointing at the newly checked slot.
						last.setChecked(false);
						last=checkBokTime;
					}
					mListener.quitemCheck(groupPosition,childPosition);
				}else {
					// Any box becoming unchecked clears last, including a box unchecked by another
					// box's listener above.
					last=null;
				}
			}
		});
		return childView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
