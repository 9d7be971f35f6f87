/*
 * Shows a list of report beans. getView reuses the row it is given or inflates a new one, then
 * fills four text views from the bean at that position. Row ids are simply the positions.
 */
package com.brivatia.hospital.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.model.InspectionReport;

import java.util.List;

/**
 * 检查报告列表
 */
public class CheckListAdapter extends BaseAdapter {
	private List<InspectionReport.DataBean.ReportListBean> list;

	public CheckListAdapter(List<InspectionReport.DataBean.ReportListBean> list) {
		// The list is stored by reference, so callers change it and then call notifyDataSetChanged
		// to refresh.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public InspectionReport.DataBean.ReportListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_list, parent, false);
		}
		// Null bean fields print as "null" after the labels, because string concatenation writes
		// null that way.
		InspectionReport.DataBean.ReportListBean item = getItem(position);
		((TextView) convertView.findViewById(R.id.orderName)).setText(item.OrderName);
		((TextView) convertView.findViewById(R.id.rptDate)).setText("报告时间：" + item.RptDate + " " + item.RptTime);
		((TextView) convertView.findViewById(R.id.eyeSee)).setText("检查所见：" + item.EyeSee);
		((TextView) convertView.findViewById(R.id.diagnose)).setText("诊断意见：" + item.Diagnose);
		return convertView;
	}
}
