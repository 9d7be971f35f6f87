/*
 * Turns a list of lab-result rows, each a map of string fields, into list rows built from the
 * check_info_item layout. getView fills six text views from the map keys "TestName", "TestSync",
 * "Result", "Unit", "ResFlag" and "Ranges", and hides any view whose value is empty. When the
 * result value is numeric and a "min~max" range follows a colon in "Ranges", a result outside that
 * range is shown in red through an HTML font tag.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.hospital.R;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class InfoListAdapter extends BaseAdapter {
	List<Map<String, String>> infoList;
	Context context;
	LayoutInflater inflater;
	
	public InfoListAdapter(Context context, List<Map<String, String>> infoList){
		this.infoList= infoList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return infoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because convertView is ignored, every row is inflated fresh and starts from the layout's
		// own visibility, so a GONE set for one row never carries over to another.
		View view = inflater.inflate(R.layout.check_info_item, null);
		//试验项目编码
		TextView TestNameV = (TextView) view.findViewById(R.id.TestName);	
		//试验项目名称
		TextView TestSyncV = (TextView) view.findViewById(R.id.TestSync);
		//试验结果
		TextView ResultV = (TextView) view.findViewById(R.id.Result);
		//单位
		TextView UnitV = (TextView) view.findViewById(R.id.Unit);
		//结果标志
		TextView ResFlagV = (TextView) view.findViewById(R.id.ResFlag);
		//参考范围
		TextView RangesV = (TextView) view.findViewById(R.id.Ranges);
		
		Map<String,String> info = infoList.get(position);
		TestNameV.setText(info.get("TestName"));
		TestSyncV.setText(info.get("TestSync"));
		String result = info.get("Result");
		if(!TextUtils.isEmpty(result)){
			ResultV.setText(result);
			// The text after the first colon must be a plain signed decimal such as "-3.5" or "6";
			// a value such as ">10" fails this test and is shown unchanged, without the range
			// check.
			Pattern pattern=Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$");     
			// indexOf returns -1 when there is no colon, so adding 1 makes the whole string the
			// tested value.
			Matcher matcher=pattern.matcher(result.substring(result.indexOf(":") + 1));     
			if (matcher.find()){
				if(info.containsKey("Ranges")){
					String ranges = info.get("Ranges");
					// The range is expected as "label:min~max"; for example "ref:3.9~6.1" splits
					// to "3.9" and "6.1", which are trimmed and parsed as the bounds.
					String[] strs = ranges.split(":");
					if(strs.length>1){
						String[] ss = strs[1].split("~");
						if(ss.length>1){
							Double min = Double.valueOf(ss[0].trim());
							Double max = Double.valueOf(ss[1].trim());
							String resStr = result.split(":")[1];
							Double res;
							if(resStr.startsWith(">") || resStr.startsWith("<")){
								res = Double.valueOf(resStr.substring(1));
							} else {
								res = Double.valueOf(resStr);
							}
							// 超出参考范围时结果标红
							if(res>max || res<min){
								// Only the part after the colon is wrapped in the red font tag;
								// the label before the colon keeps the default color.
								String htmlStr = result.split(":")[0]+":<font color='red'>"+result.split(":")[1]+"</font>";
								ResultV.setText(Html.fromHtml(htmlStr));
							} else {
								ResultV.setText(result);
							}
						}
					}
				}
			}
		}else {
			ResultV.setVisibility(View.GONE);
		}
		
		if(!TextUtils.isEmpty(info.get("Unit"))){
			UnitV.setText(info.get("Unit"));
		}else {
			UnitV.setVisibility(View.GONE);
		}
		
		//结果标志
		if(!TextUtils.isEmpty(info.get("ResFlag"))){
			ResFlagV.setText(info.get("ResFlag"));
		}else{
			ResFlagV.setVisibility(View.GONE);
		}
		//参考范围
		if(!TextUtils.isEmpty(info.get("Ranges"))){
			RangesV.setText(info.get("Ranges"));
		}else {
			RangesV.setVisibility(View.GONE);
		}
		
		return view;
	}

}
