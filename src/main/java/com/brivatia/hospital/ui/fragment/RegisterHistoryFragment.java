/*
 * Shows a chosen patient's appointment registration history. Patients come from a content provider
 * into a spinner whose first entry is a placeholder. Picking a real patient stores it in the
 * patient field and then branches on the hospital id in preferences. Two ids post the mobile and
 * identity to a history endpoint and render the Gson-parsed ShiHistory with
 * ShiRegisterHistoryAdapter or QuRegisterHistoryAdapter. Any other id posts an XML query from
 * getParams and renders the XML reply through RegisterHistoryAdapter. onResume repeats the same
 * branching so the list reloads when the screen comes back.
 */
package com.brivatia.hospital.ui.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.model.ShiHistory;
import com.brivatia.hospital.ui.RegisterInfoActivity;
import com.brivatia.hospital.ui.adapter.QuRegisterHistoryAdapter;
import com.brivatia.hospital.ui.adapter.RegisterHistoryAdapter;
import com.brivatia.hospital.ui.adapter.ShiRegisterHistoryAdapter;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * 预约挂号记录
 * A simple {@link Fragment} subclass.
 */
public class RegisterHistoryFragment extends Fragment {

	private ListView listView;
	RegisterHistoryAdapter adapter;
	/**
	 * Cursor over the contacts provider. initPatientSpinner copies its rows into patientArray
	 * once.
	 */
	Cursor mCursor;
	Spinner mPatientSpinner;
	ImageView shuxian;
	String doctoreName;
	String payType;
	/**
	 * Rows of the XML-based path, which getRegisterHistory fills and passes to adapter.setData.
	 * The list is cleared at the start of each reply and when the placeholder is picked.
	 */
	private List<ContentValues> list = new ArrayList<ContentValues>();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	protected ProgressDialog mProgressDialog;

	/**
	 * Index 0 is the placeholder map, which has only a name. Later maps also carry identity and
	 * mobile, so code that reads those keys must skip position 0.
	 */
	ArrayList<Map<String, String>> patientArray = new ArrayList<Map<String, String>>();

	public RegisterHistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.histore_fragment_layout, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		listView = (ListView) getActivity().findViewById(R.id.register_history_list);
		shuxian = (ImageView) getActivity().findViewById(R.id.shuxian);
		// Both adapters must exist before initPatientSpinner runs. Once laid out, the spinner
		// reports its initial placeholder selection, and that branch calls methods on adapter.
		adapter = new RegisterHistoryAdapter(getActivity());
		quHistoryAdapter = new QuRegisterHistoryAdapter(getActivity());
		initPatientSpinner();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Map of the current spinner selection, null until a real patient is picked. getParams,
	 * getHistory and both row-click listeners read it.
	 */
	HashMap<String, String> patient;

	private void initPatientSpinner() {
		mPatientSpinner = (Spinner) getActivity().findViewById(R.id.patientSpinner);
		mCursor = getActivity().getContentResolver().query(DataModel.Constact.CONTENT_URI, null,null,null,null);
		mCursor.moveToFirst();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", "请选择就诊人");
		patientArray.add(map);
		// The count check guards the do-while. On an empty cursor moveToFirst fails, and getString
		// would throw.
		if (mCursor.getCount() > 0){
			do {
				Map<String, String> pmap = new HashMap<String, String>();
				pmap.put("name", mCursor.getString(mCursor.getColumnIndex("name")));
				pmap.put("identity", mCursor.getString(mCursor.getColumnIndex("identity")));
				pmap.put("mobile", mCursor.getString(mCursor.getColumnIndex("mobile")));
				patientArray.add(pmap);
			}while (mCursor.moveToNext());
		}
		SimpleAdapter patientAdapter = new SimpleAdapter(getActivity(), patientArray, android.R.layout.simple_spinner_item, new String[]{"name"}, new int[]{android.R.id.text1});
		patientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPatientSpinner.setAdapter(patientAdapter);
		mPatientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder, so only later positions start a request.
				if (position > 0) {
					patient = (HashMap<String, String>) parent.getItemAtPosition(position);
					// The hospital id is read again here and in each reply. The endpoint and the
					// adapter both follow the value stored at that moment.
					if ("001".equals(PreferencesUtil.getHospitalId(getContext()))) {
						getHistory("http://203.0.113.10:8089/HospitalServer/getHistoryOrderShi.do");
					} else if ("021100031".equals(PreferencesUtil.getHospitalId(getContext()))) {
						getHistory("http://203.0.113.10:8089/HospitalServer/getHistoryOrderQu.do");
					} else {
						getRegisterHistory();
					}
					shuxian.setVisibility(View.VISIBLE);
				} else {
					// Choosing the placeholder hides the divider and puts an emptied
					// RegisterHistoryAdapter on the list. This replaces any Shi or Qu adapter
					// shown before.
					shuxian.setVisibility(View.GONE);
					list.clear();
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Builds the QueryOrder request XML with an empty CardNo, the patient's name and identity, a
	 * date window and a fixed AppMethod. A missing identity becomes empty text, and patient must
	 * be set before this is called.
	 */
	private String getParams(){
		Document doc = DocumentHelper.createDocument();
		Element req = doc.addElement("Request");
		Element cardNo = req.addElement("CardNo");
		cardNo.setText("");
		Element pName = req.addElement("PatientName");
		pName.setText(patient.get("name"));
		Element cardId = req.addElement("IDCardNo");
		if(TextUtils.isEmpty(patient.get("identity"))){
			cardId.setText("");
		}else{
			cardId.setText(patient.get("identity"));
		}
		// The window runs from one month back to one month ahead, e.g. from the 15th of the
		// previous month to the 15th of the next. Calendar.add clamps the day, so from the 31st
		// the start falls on the shorter month's last day. That clamped day then carries into the
		// end date.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		Element sDate = req.addElement("StartDate");
		sDate.setText(sdf.format(c.getTime()));
		Element eDate = req.addElement("EndDate");
		c.add(Calendar.MONTH, 2);
		eDate.setText(sdf.format(c.getTime()));
		Element apMethod = req.addElement("AppMethod");
		apMethod.setText("CMWAP^CM12580^CMAPP^CMWEB");
		LogX.print(doc.getRootElement().asXML());
		return doc.getRootElement().asXML();
	}

	QuRegisterHistoryAdapter quHistoryAdapter;

	/**
	 * Posts the user's mobile and the patient's identity to the given endpoint. The reply is JSON
	 * of the ShiHistory shape, and the adapter is chosen by hospital id.
	 */
	public void getHistory(String url) {
		showLoading("正在加载...");
		RequestParams rParam = new RequestParams();
		rParam.put("userMobile", PreferencesUtil.getMobile(getActivity()));
		rParam.put("patientCardNo", patient.get("identity"));
		RequestFactory.post(url, rParam, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoading();
				Gson gson = new Gson();
				ShiHistory history = gson.fromJson(content, ShiHistory.class);
				if (history == null || history.equals("")) {
					return;
				}
				// Replies whose code is not "ok" are ignored apart from hiding the dialog.
				if ("ok".equals(history.code)) {
					// historyList is kept in a field because both row-click listeners index it by
					// list position. A later reply changes what an already set listener reads.
					historyList = history.data.list;
					if(historyList.size()!=0){
						if ("001".equals(PreferencesUtil.getHospitalId(getContext()))) {
							// This id gets a fresh adapter on every reply, while the other id
							// reuses quHistoryAdapter through setData.
							shiHistoryAdapter = new ShiRegisterHistoryAdapter(getActivity(), historyList);
							listView.setAdapter(shiHistoryAdapter);
							shiHistoryAdapter.notifyDataSetChanged();
							setShiAdapterListener();
						} else if ("021100031".equals(PreferencesUtil.getHospitalId(getContext()))) {
							quHistoryAdapter.setData(historyList, patient);
							listView.setAdapter(quHistoryAdapter);
							quHistoryAdapter.notifyDataSetChanged();
							setQuAdapterListener();
						}
					}else{
						ToastUtil.toast("无记录");
						if ("001".equals(PreferencesUtil.getHospitalId(getContext()))) {
							// For this id the list is swapped to an adapter built on the empty
							// result only if a ShiRegisterHistoryAdapter had been shown before.
							if (shiHistoryAdapter != null) {
								shiHistoryAdapter = new ShiRegisterHistoryAdapter(getActivity(), historyList);
								listView.setAdapter(shiHistoryAdapter);
							}
						} else if ("021100031".equals(PreferencesUtil.getHospitalId(getContext()))) {
							quHistoryAdapter.setData(historyList, patient);
							quHistoryAdapter.notifyDataSetChanged();
						}

					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoading();
				// The toast shows the error's toString text rather than a string resource.
				ToastUtil.toast(error.toString());
			}
		});
	}

	private ShiRegisterHistoryAdapter shiHistoryAdapter;
	private List<ShiHistory.DataBean.ListBean> historyList;

	private void setQuAdapterListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), RegisterInfoActivity.class);
				// The list position indexes historyList directly, which holds while the Qu adapter
				// shows that list in order.
				ShiHistory.DataBean.ListBean bean = historyList.get(position);
				String regTp = bean.registerType;
				String type = "";
				// registerType "1" becomes status "Q", and every other value, null included,
				// becomes "I".
				if("1".equals(regTp)){
					type = "Q";
				}else{
					type = "I";
				}
				intent.putExtra("deptname", bean.deptName);
				intent.putExtra("doctorname", bean.doctorName);
				intent.putExtra("hospname", bean.hospitalName);
				intent.putExtra("regdate", bean.startDate);
				intent.putExtra("status", type);
				intent.putExtra("memo", bean.memo);
				intent.putExtra("regid", bean.hisOrderId);
				intent.putExtra("moneyAll", bean.moneyAll);
				intent.putExtra("SerialNo", bean.myOrderId);
				// Patient details come from the current selection, not from the row.
				intent.putExtra("username", patient.get("name"));
				intent.putExtra("mobile", patient.get("mobile"));
				intent.putExtra("identity", patient.get("identity"));
				startActivity(intent);
			}
		});
	}

	private void setShiAdapterListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getContext(), RegisterInfoActivity.class);
				ShiHistory.DataBean.ListBean bean = historyList.get(position);
				intent.putExtra("deptname", bean.deptName);
				intent.putExtra("doctorname", bean.doctorName);
				intent.putExtra("hospname", bean.hospitalName);
				intent.putExtra("regdate", bean.startDate);
				// Rows of this kind always send status "S". They carry no regid or patient
				// details, unlike the Qu listener.
				intent.putExtra("status", "S");
				intent.putExtra("moneyAll", bean.moneyAll);
				intent.putExtra("memo", bean.memo);
				intent.putExtra("SerialNo", bean.myOrderId);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends a QueryOrder call with the XML from getParams. The reply is XML, which org.json's
	 * XML.toJSONObject turns into JSON under a "response" root.
	 */
	public void getRegisterHistory() {
		showLoading("正在加载...");
		RequestParams rParam = new RequestParams();
		rParam.put("function", "QueryOrder");
		rParam.put("param", getParams());
		RequestFactory.post("http://203.0.113.10:8089/HospitalServer/httpRequest.do",
				rParam, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {

						// list is cleared and RegisterHistoryAdapter is put back first. Every path
						// below, including empty and "no record" replies, then shows only this
						// reply's rows.
						list.clear();

						hideLoading();
						listView.setAdapter(adapter);
						if (content == null || content.length() == 0) {
							adapter.notifyDataSetChanged();
							ToastUtil.toast("无记录");
							return;
						}
						try {
							JSONObject result = XML.toJSONObject(content);
							result = result.getJSONObject("response");
							// A resultcode of 1 means no records; any other value goes on to read
							// orderlist.
							if (result.getInt("resultcode") == 1) {
								adapter.notifyDataSetChanged();
								ToastUtil.toast("无记录");
								return;
							}
							// XML.toJSONObject yields a single JSONObject when there is one order
							// element and a JSONArray when there are several. Both shapes are
							// handled.
							Object resp = result.getJSONObject("orderlist").get("order");
							JSONObject info = null;
							LogX.print(resp.toString());
							if (resp instanceof JSONObject) {
								info = (JSONObject) resp;
								list.add(parseJosnObject(info));

								adapter.setData(list, patient);
								adapter.notifyDataSetChanged();
								return;
							}
							JSONArray infos = (JSONArray) resp;
							if (infos.length() == 0) {
								adapter.notifyDataSetChanged();
								ToastUtil.toast("您没有预约挂号记录");
								return;
							}
							for (int i = 0; i < infos.length(); i++) {
								info = infos.getJSONObject(i);
								LogX.print(info+"---info----");
								list.add(parseJosnObject(info));
							}

							// Only the array case is sorted, newest regdate first. The list is
							// copied into an array, sorted and copied back in order.
							ContentValues[] opArray = list.toArray(new ContentValues[]{});
							Arrays.sort(opArray, orderComp);
							list.clear();
							for (int i = 0; i<opArray.length; i++) {
								list.add(opArray[i]);
							}
							adapter.setData(list, patient);
							adapter.notifyDataSetChanged();
							shuxian.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Maps one order to the keys RegisterHistoryAdapter reads. A missing required
					// key throws JSONException, which aborts the whole reply.
					private ContentValues parseJosnObject(JSONObject info)
							throws JSONException {
						ContentValues cv = new ContentValues();
						cv.put("regid", info.getString("id"));
						cv.put("hospname", info.getString("hospname"));
						cv.put("regdate", info.getString("regdate"));
						cv.put("deptname", info.getString("deptname"));
						cv.put("doctorname", info.getString("doctorname"));
						cv.put("status", info.getString("status"));
						// apptradeno is optional and becomes an empty SerialNo when absent.
						if(info.has("apptradeno")){
							cv.put("SerialNo", info.getString("apptradeno"));
						}else{
							cv.put("SerialNo", "");
						}
						cv.put("username", info.getString("username"));
						// The server's "tel" field is stored under "mobile".
						cv.put("mobile", info.getString("tel"));
						cv.put("clinictime", info.getString("clinictime"));
						return cv;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtil.toast(R.string.httpReqError);
						super.onFailure(error, content);
					}
				});
	}

	/**
	 * Descending string order on regdate, so the string that sorts later comes first. This is
	 * newest first only while the dates share one sortable format.
	 */
	Comparator<ContentValues> orderComp = new Comparator<ContentValues>() {

		@Override
		public int compare(ContentValues lhs, ContentValues rhs) {
			return rhs.getAsString("regdate").compareTo(
					lhs.getAsString("regdate"));
		}
	};

	/**
	 * A null or empty message falls back to the default loading text. Each call creates a new
	 * dialog and overwrites mProgressDialog.
	 */
	public void showLoading(String message) {
		if ("".equals(message) || null == message) {
			message = "正在加载...";
		}
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	/**
	 * Dismisses only the dialog stored last, and does nothing if none was ever shown.
	 */
	public void hideLoading() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Hides the dialog and then reads "code". On "error" it shows "msg" and returns null; any
	 * other code returns the "data" value. A missing key is caught and also yields null.
	 */
	protected Object getRespData(JSONObject response) {
		hideLoading();
		String code;
		try {
			code = response.getString("code");
			if ("error".equals(code)) {
				ToastUtil.toast(response.getString("msg"));
			} else {
				return response.get("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onResume() {
		// after a re-creation the restored choice has no patient yet: its selection loads the list
		if (mPatientSpinner.getSelectedItemPosition() > 0 && patient != null) {
			// Same branching as the spinner listener, so coming back to this screen reloads the
			// list for the patient still selected.
			if ("001".equals(PreferencesUtil.getHospitalId(getContext()))) {
				getHistory("http://203.0.113.10:8089/HospitalServer/getHistoryOrderShi.do");
			} else if ("021100031".equals(PreferencesUtil.getHospitalId(getContext()))) {
				getHistory("http://203.0.113.10:8089/HospitalServer/getHistoryOrderQu.do");
			} else {
				getRegisterHistory();
			}
		}
		super.onResume();
	}
}
