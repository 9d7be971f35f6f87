/*
 * Lists the saved patients from the Constact content provider and lets the user add up to five,
 * edit or delete them, or tap a row to hand that patient back to the calling screen as a result.
 * initView builds the screen and its button listeners; onResume then runs the query, stores the
 * cursor in mCursor and binds a fresh ConstactAdapter, so initView must have run first because
 * onResume uses mListView. The same mCursor feeds the adapter, the add button's count check and
 * the long-press handler, and onDestroy closes it.
 */
package com.brivatia.hospital.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.indexableliseviewlibrary.utils.ViewHolder;
import com.brivatia.hospital.logic.PatientInfo;
import com.brivatia.hospital.utils.ToastUtil;

public class UserConstactActivity extends BaseActivity{

    ListView mListView;
    Button btn_editor;

    ConstactAdapter adapter;
    /**
     * Cursor over every contact row; replaced on each resume and shared by the adapter, the
     * five-row limit check and the long-press handler.
     */
    Cursor mCursor;
    Button contactSubmit;
    PatientInfo mInfo;
    /**
     * Read from the launching intent's "isSelect" extra; when true, long-pressing a row opens it
     * in the editor.
     */
    boolean isSelect = false;

    @Override
    protected void onResume() {
        // Re-queried on every resume so that rows added or edited in AddUserConstactActivity show
        // up when the user comes back. The last resume's cursor is closed, as the new one replaces it.
        if (mCursor != null) {
            mCursor.close();
        }
        // Null projection, selection and sort order ask for every column of every row in the
        // provider's default order.
        mCursor = getContentResolver().query(DataModel.Constact.CONTENT_URI,null,null,null,null);
        System.out.println("就诊人列表" + DataModel.Constact.CONTENT_URI);
        adapter = new ConstactAdapter(UserConstactActivity.this,mCursor,isSelect);
        mListView.setAdapter(adapter);
        super.onResume();
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_user_constact);
        // Without the extra this stays false, so no long-press listener is set.
        isSelect = getIntent().getBooleanExtra("isSelect",false);
        setTitleLabel("常用就诊人");
        contactSubmit = (Button)findViewById(R.id.contactSubmit);
        btn_editor = (Button)findViewById(R.id.btn_editor);
        btn_editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts rows in the current cursor: with 5 rows the toast says at most
                // 5 may be added, while with 4 the add screen opens.
                if(mCursor.getCount() >= 5){
                    ToastUtil.toast("最多添加5位常用联系人");
                } else {
                    Intent intent = new Intent(UserConstactActivity.this,AddUserConstactActivity.class);
                    startActivity(intent);
                }
            }
        });
        mListView = (ListView)findViewById(R.id.listView1);
        if(isSelect){
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list position is used as the cursor row, which works because the list is
                    // bound to this same cursor.
                    mCursor.moveToPosition(position);
                    PatientInfo _info = new PatientInfo();
                    // 获取字段值
                    _info.setId(mCursor.getString(mCursor.getColumnIndex("_id")));
                    _info.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    _info.setMobile(mCursor.getString(mCursor.getColumnIndex("mobile")));
                    _info.setIdentity(mCursor.getString(mCursor.getColumnIndex("identity")));
                    Intent intent = new Intent(UserConstactActivity.this,AddUserConstactActivity.class);
                    intent.putExtra("patient", _info);
                    startActivity(intent);
                    return true;
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    // 删除和修改
    class ConstactAdapter extends CursorAdapter {

        LayoutInflater mInfalter;
        Context mContext;
        boolean isSelect = false;
        CheckBox last = null;

        public ConstactAdapter(Context _context, Cursor _cursor,boolean select) {
            // Passing true for autoRequery makes CursorAdapter requery when the cursor reports a
            // change in its content.
            super(_context, _cursor, true);
            mInfalter = LayoutInflater.from(_context);
            mContext = _context;
            isSelect = select;
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            LinearLayout layout_user = ViewHolder.get(view,R.id.layout_user);
            TextView name = ViewHolder.get(view,R.id.name);
            TextView mobile = ViewHolder.get(view,R.id.mobile);
            TextView identity = ViewHolder.get(view,R.id.identity);
            TextView del = ViewHolder.get(view,R.id.del);
            TextView edit = ViewHolder.get(view,R.id.edit);

            // Kept in final locals so the click listeners made for this row carry this row's
            // values, not whatever the cursor points at later.
            final String nameStr = cursor.getString(cursor.getColumnIndex("name"));
            final String mobileStr = cursor.getString(cursor.getColumnIndex("mobile"));
            final String identityStr = cursor.getString(cursor.getColumnIndex("identity"));
            final String id = cursor.getString(cursor.getColumnIndex("_id"));

            name.setText(nameStr);
            mobile.setText("手机号码：" + mobileStr);
            identity.setText("身份证号：" + identityStr);

            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirming label sits on the negative button and runs the delete; the
                    // cancel label on the positive button only closes the dialog.
                    new AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("是否删除此常用就诊人信息？")
                            .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row's _id goes in as a bound argument to the "_id = ?" clause,
                            // so at most the one matching row is removed.
                            getContentResolver().delete(DataModel.Constact.CONTENT_URI,"_id = ?",new String[]{id});
                        }
                    }).setPositiveButton("取消",null).show();
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor gets the row as a PatientInfo under the "patient" key, the same
                    // key the long-press path uses.
                    PatientInfo _info = new PatientInfo();
                    _info.setId(id);
                    _info.setName(nameStr);
                    _info.setMobile(mobileStr);
                    _info.setIdentity(identityStr);

                    Intent intent = new Intent(UserConstactActivity.this,AddUserConstactActivity.class);
                    intent.putExtra("patient", _info);
                    startActivity(intent);
                }
            });

            // A tap on a row returns it as the result whether or not isSelect is set.
            layout_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PatientInfo _info = new PatientInfo();

                    _info.setId(id);
                    _info.setName(nameStr);
                    _info.setMobile(mobileStr);
                    _info.setIdentity(identityStr);

                    Intent intent = new Intent();
                    intent.putExtra("patient", _info);
                    // The result code comes from ChooseDocActivity, and the chosen patient rides
                    // in the "patient" extra.
                    setResult(ChooseDocActivity.PATIENT_SELECT,intent);
                    finish();
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Every row uses the same edit layout; bindView fills it and wires the delete, edit
            // and select handlers.
            return mInfalter.inflate(R.layout.adapter_user_constact_edit, null);
        }
    }

    /**
     * Left empty; the buttons on this screen use the listeners set in initView and bindView.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // 关闭cursor
        mCursor.close();
        super.onDestroy();
    }


}
