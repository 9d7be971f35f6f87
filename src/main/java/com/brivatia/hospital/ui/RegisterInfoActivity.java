/*
 * Shows the details of one booked registration, which arrive as intent extras, and lets the user
 * cancel it. onCreate reads the Bundle and takes payType from the leading capitals of SerialNo. It
 * derives hospId from keywords in the hospital name, then setData fills the views and wires the
 * cancel dialog, and setStatus turns the status letter into a label. On confirm, payType selects
 * one of seven cancel requests: the plain one sends an XML body, and the other six send
 * getCancelParams built from the same data, hospId and mobile fields. The fee and attendance
 * number come either from the memo extra or from a server lookup, depending on the stored hospital
 * id.
 */
package com.brivatia.hospital.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class RegisterInfoActivity extends BaseActivity {

	/**
	 * Intent extras. They are read throughout, and status is overwritten with "X" when a cancel is
	 * confirmed.
	 */
	private Bundle data;
	private TextView docname;
	private TextView depname, date;
	private TextView reg_price, textDate;
	private TextView hospitalName;
	private TextView info, title_label;
	private TextView cancel_register_tv;
	private TextView statusTxt;
	private TextView reg_date;
	private TextView textAttendanceId;
	private Context context;
	private String reason, hospNameStr;
	/**
	 * hospId is set only by the keyword checks in onCreate, and stays null when none of them
	 * matches.
	 */
	private String identity, hospId;
	/**
	 * Single-letter status code from the extras, which setStatus maps to a label.
	 */
	private String status;
	/**
	 * Reassigned on every getCancelParams call.
	 */
	RequestParams params;
	/**
	 * Leading run of capital letters in SerialNo, or "" when SerialNo is empty. It decides which
	 * cancel endpoint is used.
	 */
	private String payType;
	private String username;
	private String mobile;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info);

        this.context = this;
        data = getIntent().getExtras();
        // Views must be bound before setData and setStatus touch them below.
        initView();
        // equals is called on status directly here, so the status extra has to be present;
        // setStatus has its own null branch.
        status = data.getString("status");
        // 已取消、已就诊等状态的订单不可再取消
        if (status.equals("X") || status.equals("A") ||status.equals("S") || status.equals("Q") ){

            // INVISIBLE rather than GONE, so the layout keeps the button's space.
            cancel_register_tv.setVisibility(View.INVISIBLE);
        }
        if (data.getString("SerialNo").equals("")){
            payType = "";
        }else {
            // 订单号开头的大写字母表示支付方式
            Pattern pattern = Pattern.compile("^[A-Z]*");
            Matcher matcher = pattern.matcher(data.getString("SerialNo"));
            if (matcher.find()){
                payType = matcher.group(0);
            }
        }
        hospNameStr = data.getString("hospname");
        // The checks run in order and the first keyword found wins, so a name containing two
        // keywords gets the earlier one's id.
        if (hospNameStr.contains("心脑")){
            hospId = "02";
        }else if (hospNameStr.contains("肿瘤")){
            hospId = "03";
        }else if (hospNameStr.contains("总医院")){
            hospId = "01";
        }else if (hospNameStr.contains("市第一")){
            hospId = "001";
        }else if (hospNameStr.contains("自治区")){
            hospId = "021100031";
        }else if (hospNameStr.contains("口腔")){
            hospId = "06";
        }
        username = data.getString("username");

        mobile = data.getString("mobile");
        identity = data.getString("identity");
        // setData runs after hospNameStr and payType are set, because the cancel dialog and the
        // hospital label rely on them.
        setData();
        setStatus();

    }

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void initView() {
		depname = (TextView) findViewById(R.id.departmentName);
		docname = (TextView) findViewById(R.id.reg_info);
		textDate = (TextView) findViewById(R.id.textDate);
		reg_date = (TextView) findViewById(R.id.reg_date);
		reg_price = (TextView) findViewById(R.id.reg_price);
		hospitalName = (TextView) findViewById(R.id.hosp_name);
		statusTxt = (TextView) findViewById(R.id.statusTxt);
		info = (TextView) findViewById(R.id.register_info);
		cancel_register_tv = (TextView) findViewById(R.id.cancel_register_tv);
		title_label = (TextView) findViewById(R.id.title_label);
		textAttendanceId = (TextView) findViewById(R.id.text_attendance_id);
	}

	/**
	 * Letters with no branch here leave the current label unchanged, while null, "S" and "Q" clear
	 * it.
	 */
	public void setStatus() {
		if (status != null) {
			if (status.equals("X")) {
				statusTxt.setText("已取消");
			} else if (status.equals("I")) {
				statusTxt.setText("已预约");
			} else if (status.equals("A")) {
				statusTxt.setText("已就诊");
			} else if (status.equals("M")) {
				statusTxt.setText("已付款");
			} else if (status.equals("S")) {
				statusTxt.setText("");
			}else if (status.equals("Q")){
                statusTxt.setText("");
            }
		} else {

			statusTxt.setText("");
		}
	}

	public void setData() {
		title_label.setText("预约详情");
		if (data != null) {
			if (data.getString("deptname") != null) {
				depname.setText(data.getString("deptname"));
			}
			docname.setText(data.getString("doctorname"));
			hospitalName.setText(hospNameStr);
			// Shows regdate followed by the "预约" suffix; reg_date shows the bare value.
			textDate.setText(data.getString("regdate") + "预约");
			reg_date.setText(data.getString("regdate"));
			reg_price.setText( data.getString("moneyAll"));
			cancel_register_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Prefilled with a default reason, so confirming without typing passes the
					// empty check.
					final EditText reasonInput = new EditText(context);
					reasonInput.setText("临时有事");
					new AlertDialog.Builder(context)
							.setTitle("请填写取消的原因")
							.setView(reasonInput)
							.setNegativeButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Updates both the bundle and the field, so setStatus
											// called from a success handler shows "已取消".
											data.putString("status", "X");
											status = "X";

											reason = reasonInput.getText()
													.toString().trim();
											if (reason.length() == 0) {
												ToastUtil.toast("原因不能为空");
											} else {
												// An empty payType uses the HIS XML cancel, and each
												// known prefix maps to exactly one payment endpoint.
												// Any other prefix sends nothing, yet the activity
												// still finishes.
												if ("".equals(payType)){
													sendCancelOrder(
															data.getString("regid"), reason);
												}else if ("CMJ".equals(payType)){
													backIntegral();
												}else if ("CMH".equals(payType)){
													sendCancelHeOrder();
												}else if ("CMYA".equals(payType)){
													sendCancelUnionOrder();
												}else if ("CMA".equals(payType)){
													sendCancelAlipayOrder();
												}else if ("CMZ".equals(payType)){
														sendCancelAccountOrder();
												}else if ("CMWX".equals(payType)){
													sendCancelWeChatOrder();
												}
												// Runs as soon as the request is queued, without
												// waiting for its response.
												finish();
											}
										}
									}).setPositiveButton("取消", null).show();

				}
			});

			// The decision uses the hospital id saved in preferences, not the hospId derived from
			// the name.
			if ("001".equals(PreferencesUtil.getHospitalId(this)) || "021100031".equals(PreferencesUtil.getHospitalId(this))) {
				// 这两家医院的费用与就诊序号直接取自订单备注
				reg_price.setText(data.getString("moneyAll"));
				String memo = data.getString("memo");
				// For example, memo "序号:12" gives group(0) "序号:12", and the split on ":" leaves
				// "12", shown as "就诊序号：12". With several matches, the last one wins.
				if (memo.contains("序号:")){
					Pattern p = Pattern.compile("(序号:)(\\d+)");
					Matcher m = p.matcher(memo);
					while (m.find()){
						String num = m.group(0).split(":")[1];
						textAttendanceId.setText("就诊序号：" + num);
					}
				}else {
					textAttendanceId.setVisibility(View.GONE);
				}
				info.setText(memo);
			}else {
				// For other hospitals, the order message is fetched from the server by HIS order
				// id.
				RequestParams param = new RequestParams();
				param.put("hisOrderId",data.getString("regid"));
				RequestFactory.post("http://203.0.113.1:8089/HospitalServer/getOrderMessage.do", param, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(Throwable throwable, JSONObject jData) {
						super.onFailure(throwable, jData);
					}

					@Override
					public void onSuccess(JSONObject jData) {
						super.onSuccess(jData);
						try {
							String msg = jData.getString("msg");
							// Only digits are captured, so "费用:25.5" shows "25". Without a match,
							// reg_price keeps the moneyAll value set earlier.
							if (msg.contains("费用:")){
								Pattern p = Pattern.compile("(费用:)(\\d+)");
								Matcher m = p.matcher(msg);
								while (m.find()){
									String price = m.group(0).split(":")[1];
									reg_price.setText(price);
								}
							}
							if (msg.contains("序号:")){
								Pattern p = Pattern.compile("(序号:)(\\d+)");
								Matcher m = p.matcher(msg);
								while (m.find()){
									String num = m.group(0).split(":")[1];
									textAttendanceId.setText("就诊序号：" + num);
								}
							}else {
								textAttendanceId.setVisibility(View.GONE);
							}
							info.setText(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}

		}
	}


	/**
	 * Counts as success only when code is "ok". Any other code, or a body that is not JSON, shows
	 * the failure toast.
	 */
	private void sendCancelAccountOrder() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/account/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						super.onFailure(throwable, responseBody);
						ToastUtil.toast("取消失败!");
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						super.onSuccess(statusCode, responseBody);
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							if("ok".equals(jsonObject.getString("code"))){
								ToastUtil.toast("已成功取消");
								// Shows the "X" status set by the dialog before the activity
								// closes.
								setStatus();
								finish();
							} else {
								ToastUtil.toast("取消失败!");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.toast("取消失败!");
						}
					}
				});
	}

	/**
	 * Only an "ok" code gives feedback, and any other result or a parse error is silent.
	 */
	private void sendCancelWeChatOrder() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/wx/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						super.onFailure(throwable, responseBody);
						ToastUtil.toast("取消失败!");
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						super.onSuccess(statusCode, responseBody);
						try {
							JSONObject jsonObject = new JSONObject(responseBody);
							if("ok".equals(jsonObject.get("code"))){
								ToastUtil.toast("取消成功");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void sendCancelAlipayOrder() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/alipay/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						ToastUtil.toast("取消失败!");
						super.onFailure(throwable, responseBody);
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						// code and msg default to "", so an unparseable body matches neither
						// branch and shows nothing.
						String code="";
						String msg="";
						try {
							JSONObject obj = new JSONObject(responseBody);
							code = obj.getString("code");
							msg = obj.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("ok".equals(code)) {
							ToastUtil.toast(msg);
							setStatus();
							finish();
						} else if("error".equals(code)){
							ToastUtil.toast(msg);
						}
						super.onSuccess(statusCode, responseBody);
					}
				});
	}

	/**
	 * Same reply handling as the Alipay cancel, with a different endpoint.
	 */
	private void sendCancelUnionOrder() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/unionapp/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						ToastUtil.toast("取消失败!");
						super.onFailure(throwable, responseBody);
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						String code="";
						String msg="";
						try {
							JSONObject obj = new JSONObject(responseBody);
							code = obj.getString("code");
							msg = obj.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("ok".equals(code)) {
							ToastUtil.toast(msg);
							setStatus();
							finish();
						} else if("error".equals(code)){
							ToastUtil.toast(msg);
						}
						super.onSuccess(statusCode, responseBody);
					}
				});
	}

	/**
	 * Same reply handling as the Alipay cancel, with a different endpoint.
	 */
	private void sendCancelHeOrder() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/hepay/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						ToastUtil.toast("取消失败!");
						super.onFailure(throwable, responseBody);
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						String code="";
						String msg="";
						try {
							JSONObject obj = new JSONObject(responseBody);
							code = obj.getString("code");
							msg = obj.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("ok".equals(code)) {
							ToastUtil.toast(msg);
							setStatus();
							finish();
						} else if("error".equals(code)){
							ToastUtil.toast(msg);
						}
						super.onSuccess(statusCode, responseBody);
					}
				});
	}

	/**
	 * Wraps the XML from getXMLParam in the "CancelOrder" function call. The XML reply is
	 * converted to JSON and read from its "response" element.
	 */
	private void sendCancelOrder(String regid, String reason) {

		RequestParams params = new RequestParams();
		params.put("function", "CancelOrder");
		params.put("param", getXMLParam(regid, reason));

		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/httpRequest.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String rep) {
						try {
							JSONObject respObj = XML.toJSONObject(rep)
									.getJSONObject("response");

							int resultcode = respObj.getInt("resultcode");
							// resultcode 0 reports msg and closes the screen, and 1 reports
							// codedesc as a failure. Both notify removeUserOrder, while any other
							// code does nothing.
							if(resultcode == 0){

								RequestParams params = new RequestParams();
								params.put("idCardNo", identity);
								String msg = respObj.getString("msg");
								params.put("orderId", regid);
								params.put("msg", msg);
								RequestFactory.post(
										"http://203.0.113.1:8089/HospitalServer/removeUserOrder.do", params, new AsyncHttpResponseHandler());

								ToastUtil.toast(msg);
								setStatus();
								finish();


							} else if (resultcode == 1){
								RequestParams params = new RequestParams();
								params.put("idCardNo", identity);
								String msg = respObj.getString("codedesc");
								params.put("orderId", regid);
								params.put("msg", msg);
								RequestFactory.post(
										"http://203.0.113.1:8089/HospitalServer/removeUserOrder.do", params, new AsyncHttpResponseHandler());
								ToastUtil.toast("订单取消失败！");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Like the Alipay cancel, except that any code other than "ok", including one left empty by a
	 * parse error, shows the failure toast.
	 */
	protected void backIntegral() {
		RequestParams params = getCancelParams();
		RequestFactory.post("http://203.0.113.1:8089/HospitalServer/page/integral/cancel.do", params,
				new AsyncHttpResponseHandler(){
					@Override
					public void onFailure(Throwable throwable, String responseBody) {
						ToastUtil.toast("取消失败!");
						super.onFailure(throwable, responseBody);
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						String code="";
						String msg="";
						try {
							JSONObject obj = new JSONObject(responseBody);
							code = obj.getString("code");
							msg = obj.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if ("ok".equals(code)) {
							ToastUtil.toast(msg);
							setStatus();
							finish();
						} else {
							ToastUtil.toast("取消失败!");
						}
						super.onSuccess(statusCode, responseBody);
					}
				});
	}

	private String getXMLParam(String regid, String reason) {

		// Builds <Request> with orderid, mobile, cancelreason and UserId children. Only the root
		// element is serialized, without an XML declaration.
		Document doc = DocumentHelper.createDocument();
		Element req = doc.addElement("Request");

		Element orderId = req.addElement("orderid");
		orderId.setText(regid);

		Element mobileElement = req.addElement("mobile");
		mobileElement.setText(mobile);

		Element cancelreason = req.addElement("cancelreason");
		cancelreason.setText(reason);

		Element userId = req.addElement("UserId");
		// hospIds "02" and "03" get their own UserId, and every other id falls back to "CMCC".
		// hospId must be non-null here.
		if (hospId.equals("02")) {
			userId.setText("CMCCXN");
		} else if (hospId.equals("03")) {
			userId.setText("CMCCZL");
		} else {
			userId.setText("CMCC");
		}

		return doc.getRootElement().asXML();
	}

	/**
	 * 获取取消订单请求参数
	 */
	private RequestParams getCancelParams() {
		// A fresh set is built on each call and also stored in the field. hisOrderNo is the HIS
		// regid, and orderId is the full SerialNo with its prefix. userMobile comes from
		// preferences, while patientMobile comes from the extras.
		params = new RequestParams();
		params.put("hisOrderNo", data.getString("regid"));
		params.put("orderId", data.getString("SerialNo"));
		params.put("userMobile", PreferencesUtil.getMobile(this));
		params.put("patientMobile", mobile);
		params.put("hospitalId", hospId);
		return params;
	}
}
