/*
 * Backs an expandable department schedule where each group is a doctor map with keys such as
 * "name", "depName", "state", "regConst", "regType" and "sourceList". Each non-empty list gives
 * every group one child that stacks all that doctor's time ranges as radio buttons. The "state"
 * value decides whether the cost area shows a fee, a suspended label or a full label. Picking a
 * radio marks its WorkArragement checked, clears ChooseDocActivity's selection and rebuilds the
 * rows. The choice is then stored in the static selectData and in ChooseDocActivity's static
 * fields, so any instance or screen can read it.
 */
package com.brivatia.hospital.ui.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.logic.WorkArragement;
import com.brivatia.hospital.ui.ChooseDocActivity;
import com.brivatia.hospital.ui.UniversityDockWorkByDayView;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 科室排班的Adapter
 * 
 * */
public class SimpleDoctorAdapter extends BaseExpandableListAdapter {
	public static final String RESET_SELECT_ACTION = "com.brivatia.hospital.clear.doc.select";
	Context mContext;
	LayoutInflater inflater;

	private List<Map<String, Object>> docNameList = new ArrayList<Map<String, Object>>();
	private Map<String, Object> map;
	private String state;

	/**
	 * Static; set while drawing to the radio whose arrangement is marked checked.
	 */
	public static RadioButton checkedRadio;
	private RadioButton selectRadio;

	public SimpleDoctorAdapter(Context context,
			List<Map<String, Object>> docNameList) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		setData(docNameList);

	}

	/**
	 * A null argument only reassigns the local variable, so the current rows stay; for example
	 * changeData(null) keeps the old list and just redraws it.
	 */
	private void setData(List<Map<String, Object>> list) {
		if (list == null) {
			list = new ArrayList<>();
		} else {
			this.docNameList = list;
		}
	}

	public void changeData(List<Map<String, Object>> list) {
		setData(list);
		notifyDataSetChanged();
	}

	public int getGroupCount() {

		return docNameList.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Any non-empty list gives every group exactly one child, which holds all of its time
		// ranges.
		return (docNameList.size() > 0 ? 1 : 0);
	}

	public Object getGroup(int groupPosition) {
		return docNameList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		// The child object and the ids are constant placeholders, so callers read data through
		// getGroup instead.
		return 0;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row is reused, so any view not rewritten below keeps the previous group's
		// content.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.simple_doctor_item, null);
		// The map field only ever holds the group drawn last.
		map = docNameList.get(groupPosition);
		TextView itemV = (TextView) convertView.findViewById(R.id.name);
		itemV.setText((String) map.get("name"));
		TextView costV = (TextView) convertView.findViewById(R.id.reg_const);
		TextView textCost = (TextView) convertView.findViewById(R.id.textCost);
		TextView deptV = (TextView) convertView.findViewById(R.id.hosp_dept);
		TextView hospV = (TextView) convertView.findViewById(R.id.hosp_name);
		TextView regTypeV = (TextView) convertView.findViewById(R.id.regType);

		deptV.setText((String) map.get("depName"));
		hospV.setText(PreferencesUtil.getHospitalName(mContext));
		state = (String) map.get("state");
		//1 可预约 2 停诊 3 已约满
		if ("2".equals(state)){
			textCost.setVisibility(View.GONE);
			costV.setText("停诊");
		}else if ("3".equals(state)){
			textCost.setVisibility(View.GONE);
			costV.setText("已约满");
		}else if ("1".equals(state)){
			textCost.setVisibility(View.VISIBLE);
			costV.setText((String) map.get("regConst") + "元");
		}		
		regTypeV.setText((String) map.get("regType"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.doctor_work_child_item, null);
		LinearLayout work = (LinearLayout) view.findViewById(R.id.work);
		// Unchecked cast: "sourceList" must hold a List of WorkArragement, and it must not be
		// null.
		List<WorkArragement> workList = (List<WorkArragement>) docNameList
				.get(groupPosition).get("sourceList");
		if (workList.isEmpty()) {
			ToastUtil.toast("预约号源已无，请到窗口尝试！");
		} else {
			// Each arrangement gets its own inflated row, appended to the child's work layout.
			for (final WorkArragement data : workList) {
				View childView = inflater.inflate(R.layout.time_range_list_item,
						null);
				TextView count = (TextView) childView
						.findViewById(R.id.lessCount);
				RadioButton radio = (RadioButton) childView
						.findViewById(R.id.radioTime);
				radio.setText(data.getTime());
				// The remaining count is drawn in red through Html.fromHtml.
				String str = "余号：<font color='red'>" + data.getCount() + "</font>";
				count.setText(Html.fromHtml(str));
				// When isAddOutpatient returns true for the group's department, the remaining
				// count is hidden.
				boolean isAddOut = UniversityDockWorkByDayView.isAddOutpatient((String) docNameList
						.get(groupPosition).get("depName"));
				if (isAddOut) {
					count.setVisibility(View.GONE);
				} else
					count.setVisibility(View.VISIBLE);
				// Checked state is restored from the data object, not the view, because every row
				// is rebuilt after notifyDataSetChanged; restoring it also refreshes selectData
				// and checkedRadio.
				if (data.isChecked()) {
					radio.setChecked(true);
					selectData = data;
					checkedRadio = radio;
				}
				// The listener is attached after setChecked, so restoring a checked state does not
				// fire it.
				radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The activity's selection is cleared before this arrangement is marked,
						// and the redraw then sets each radio from its data's checked flag.
						ChooseDocActivity.clearSelect();
						data.setChecked(true);
						notifyDataSetChanged();
						selectData = data;
						// The activity is given both the arrangement and this adapter, so it can
						// reach the adapter that holds the choice.
						ChooseDocActivity.selectRadioData = data;
						ChooseDocActivity.selectRadioAdapter = SimpleDoctorAdapter.this;
					}
				});

				work.addView(childView);
			}
		}

		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	private BroadcastReceiver clearSelectBroadcastReceiver;

	/**
	 * Static, so getSelectWorkArragement returns the latest choice from any instance, not just
	 * this one.
	 */
	public static WorkArragement selectData = null;

	public WorkArragement getSelectWorkArragement() {
		return selectData;
	}

}
