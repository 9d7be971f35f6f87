/*
 * Lets a user enter or scan a check number and a patient name. It then opens either a report list
 * or an assay screen for them, and keeps a short on-device history of past lookups. initView binds
 * the form, wires the clicks and loads the history list from the content provider. Each valid
 * submit starts the next screen and records the entry through insertAssayDb, and tapping a history
 * row refills the form. The report type comes from four radio buttons mapped through REPORT_TYPE,
 * the scan button returns its code through onActivityResult, and sendBarcode posts the typed
 * values to a server and opens the returned picture.
 */
package com.brivatia.hospital.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.ui.adapter.AssayHistoryAdapter;
import com.brivatia.hospital.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssayQudanActivity extends BaseActivity {
    /**
     * checkNumEdt holds the number that both submit paths require and that the history uses as its
     * key; regNumEdt is read only by sendBarcode.
     */
    private EditText checkNumEdt, patientName, regNumEdt;
    private Button submitBtn, assayBtn, BarcodeScanningBtn;
    private ListView mHistory;
    private AssayHistoryAdapter adapter;
    /**
     * Cursor over the history table, newest first; the item click listener reads from it by
     * position, so it must stay the cursor the adapter is showing.
     */
    private Cursor cursor;
    private TextView titleTx, textHyperlink;
    private RadioButton radioFirst, radioT, radioTh, radioFo;
    /**
     * Indexed by the value getCheckedReportType returns, so its order must match the radio
     * buttons: radioFirst gives "Y", radioT "N", radioTh "P" and radioFo "O".
     */
    public static final String[] REPORT_TYPE   = {"Y","N","P","O"};
    /**
     * Last selected report type; it starts at 0 and keeps its previous value when no radio button
     * is checked.
     */
    private int type = 0;

    @Override
    public void initView() {
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.assay_qudan_layout);
        titleTx = (TextView) findViewById(R.id.title_label);
        titleTx.setText("化验取单");
        checkNumEdt = (EditText) findViewById(R.id.check_number);
        regNumEdt = (EditText) findViewById(R.id.reg_num);
        submitBtn = (Button) findViewById(R.id.query_submit);
        BarcodeScanningBtn = (Button) findViewById(R.id.barcode_scanning);
        assayBtn = (Button) findViewById(R.id.SingleLaboratoryBtn);
        // Clicks on this button go to the SingleLaboratoryBtn case in onClick; the other three
        // clickable views are wired further down through listenClickOnView.
        assayBtn.setOnClickListener(this);
        patientName = (EditText) findViewById(R.id.patient_name);
        textHyperlink = (TextView) findViewById(R.id.textHyperlink);
        radioFirst = (RadioButton)findViewById(R.id.radioFirst);
        radioT = (RadioButton)findViewById(R.id.radioT);
        radioTh = (RadioButton)findViewById(R.id.radioTh);
        radioFo = (RadioButton)findViewById(R.id.radioFo);

        ArrayAdapter<String> mAdapter;
        mAdapter = new ArrayAdapter<>(AssayQudanActivity.this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.check_type));
        // Must run after checkNumEdt and patientName are bound, because its item listener writes
        // into them.
        initHistoryList();

        listenClickOnView(R.id.query_submit);
        listenClickOnView(R.id.barcode_scanning);
        listenClickOnView(R.id.textHyperlink);

        // Wrapping the text in u tags underlines it so it reads as a link; a click on it opens a
        // bundled help page in WebActivity.
        textHyperlink.setText(Html.fromHtml("<u>" + "病人登记号" + "</u>"));
    }

    private void initHistoryList() {
        mHistory = (ListView) findViewById(R.id.history);
        // Sorting by _id descending lists the most recently inserted history rows first, so list
        // position 0 is the newest entry.
        cursor = getContentResolver().query(DataModel.AssayHistory.CONTENT_URI, null, null, null, "_id desc");
        adapter = new AssayHistoryAdapter(AssayQudanActivity.this, cursor);
        mHistory.setAdapter(adapter);
        mHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions match the cursor rows one for one because the adapter is built on
                // this same cursor; tapping row 0 fills the form with the newest stored code and
                // name.
                cursor.moveToPosition(position);
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                checkNumEdt.setText(code);
                patientName.setText(name);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_submit:
                // Called only to refresh the type field; this path stores type "0" and does not
                // pass a report type on.
                getCheckedReportType();
                // Both fields are required, and an empty check number is reported first, so with
                // both empty only that prompt shows and nothing is started or stored.
                if (checkNumEdt.getText().toString().equals("")) {
                    ToastUtil.toast("请输入病人登记号");
                } else if (patientName.getText().toString().equals("")){
                    ToastUtil.toast("请输入病人姓名");
                }else {
                    Intent intentOne = new Intent();
                    intentOne.setClass(AssayQudanActivity.this, AssayQudanListActivity.class);
                    intentOne.putExtra("TakeSingle", checkNumEdt.getText().toString());
                    intentOne.putExtra("patientName", patientName.getText().toString());
                    startActivity(intentOne);
                    // The history row is written after the next screen is launched and is tagged
                    // type "0" to mark this submit path.
                    ContentValues cv = new ContentValues();
                    cv.put("code", checkNumEdt.getText().toString());
                    cv.put("type", "0");
                    cv.put("name", patientName.getText().toString());
                    insertAssayDb(cv);

                }
                break;
            case R.id.textHyperlink:
                Intent i = new Intent(this, WebActivity.class);
                String url = "file:///android_asset/yuyueguahao.html";
                String title = "预约挂号问题";
                i.putExtra("url", url);
                i.putExtra("title", title);
                startActivity(i);
                break;
            case R.id.barcode_scanning:
                Intent intent = new Intent(AssayQudanActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 0);
                break;
            // Same checks as the submit path, but this one passes the mapped report letter on:
            // with radioTh checked the index is 2, so "P" is sent as reportType and stored in
            // history with type "1".
            case R.id.SingleLaboratoryBtn:
                int reportType = getCheckedReportType();
                System.out.println("ty=" + reportType);
                Intent assintent = new Intent();
                if (checkNumEdt.getText().toString().equals("")) {
                    ToastUtil.toast("请输入病人登记号");
                } else if (patientName.getText().toString().equals("")) {
                    ToastUtil.toast("请输入病人姓名");
                } else {
                    assintent.setClass(AssayQudanActivity.this, AssayActivity.class);
                    assintent.putExtra("assayNum", checkNumEdt.getText().toString());
                    assintent.putExtra("patientName", patientName.getText().toString());
                    assintent.putExtra("reportType", REPORT_TYPE[reportType]);
                    startActivity(assintent);
                    ContentValues cvs = new ContentValues();
                    cvs.put("code", checkNumEdt.getText().toString());
                    cvs.put("reportType", REPORT_TYPE[reportType]);
                    cvs.put("name", patientName.getText().toString());
                    cvs.put("type", "1");
                    insertAssayDb(cvs);
                }
                break;
        }
    }
    /**
     * Tests the radios in order and stores the index of the first checked one in the type field,
     * then returns it; with none checked it returns the last choice, or 0 at first.
     */
    private int  getCheckedReportType() {
        if (radioFirst.isChecked()) {
            type = 0;
        } else if (radioT.isChecked()) {
            type = 1;
        } else if (radioTh.isChecked()) {
            type = 2;
        } else if (radioFo.isChecked()) {
            type = 3;
        }
        return type;
    }

    /**
     * Adds a history row only when no row with the same code exists; otherwise nothing changes,
     * even if the name or report type differs.
     */
    private void insertAssayDb(ContentValues cv) {
        Cursor repeatCursor = getContentResolver().query(DataModel.AssayHistory.CONTENT_URI, null, " code = ?", new String[]{cv.getAsString("code")}, null);
        if (repeatCursor.getCount() <= 0) {
            // Ascending _id order puts the oldest row first, so moveToFirst below lands on it.
            Cursor countCursor = getContentResolver().query(DataModel.AssayHistory.CONTENT_URI, null, null, null, "_id asc");
            // keep at most five history entries: drop the oldest one
            if (countCursor.getCount() >= 5) {
                // Only one row is removed per insert: with five stored, the oldest is deleted and
                // the new one added, which leaves five.
                countCursor.moveToFirst();
                String id = countCursor.getString(cursor.getColumnIndex("_id"));
                getContentResolver().delete(DataModel.AssayHistory.CONTENT_URI, " _id  = ?", new String[]{id});
            }
            countCursor.close();
            // The insert comes after the delete, so the count check above sees the table as it was
            // before the new row.
            getContentResolver().insert(DataModel.AssayHistory.CONTENT_URI, cv);
        }
        repeatCursor.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field changes only on a successful result that carries data; the check number is
        // replaced by the "Code" extra.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                checkNumEdt.setText(data.getStringExtra("Code"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a non-empty check number, which it posts as barcode together with the registration
     * number as name; on a match it opens HydActivity with the picture value of the first array
     * element.
     */
    public void sendBarcode() {
        RequestParams rParam = new RequestParams();
        final String barcode = checkNumEdt.getText().toString();

        final String regNum = regNumEdt.getText().toString();

        if (!barcode.equals("")) {
            // This dialog is dismissed inside getRespData on a response, or in onFailure on a
            // network error.
            showLoading("正在查询信息");
            rParam.put("name", regNum);
            rParam.put("barcode", barcode);
            RequestFactory.post("http://203.0.113.1:8089/HospitalServer/barcode.do",rParam,new JsonHttpResponseHandler() {
                @Override
                
                public void onSuccess(JSONObject content) {
                    // getRespData hides the dialog and returns the data field, or null when the
                    // server code is "error" or the JSON has no code.
                    Object obj = getRespData(content);

                    if(null != obj){
                        // The data is read as an array, and only element 0 is used, so any further
                        // matches are ignored.
                        JSONArray array = (JSONArray)obj;

                        try {
                            String jpg = array.getJSONObject(0).getString("picture");
                            Intent intent = new Intent();
                            intent.putExtra("picture",jpg);
                            intent.setClass(AssayQudanActivity.this, HydActivity.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // No data counts as no match: both input fields are cleared so the user
                        // can start over.
                        ToastUtil.toast("无匹配信息");
                        regNumEdt.setText("");
                        checkNumEdt.setText("");
                        return;
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideLoading();
                    ToastUtil.toast(R.string.httpReqError);
                }
            });

        } else {
            ToastUtil.toast("请输入病人登记号");
        }
    }
}
