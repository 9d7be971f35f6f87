/*
 * Base for the app's screens. onCreate prepares a full-screen window with no title and then calls
 * the subclass's initView, where each screen sets its layout and views. Live screens are tracked
 * in GlobalVar: added on create and removed on stop or destroy, so the title bar's right action
 * can finish them all and go to MainActivity. The class also supplies a show/hide progress dialog
 * pair, a helper that unwraps the server's code/data/msg JSON, and small view helpers for title
 * bar buttons, text and clicks.
 */
package com.brivatia.hospital.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivatia.hospital.R;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序Activity的基类
 */

public abstract class BaseActivity extends Activity
        implements View.OnClickListener {

    /**
     * 错误
     */
    public static final String ERROR = "error";
    /**
     * 默认成功标识
     */
    public static final String OK = "ok";
    protected AlertDialog mDialog;
    /**
     * Holds only the most recent dialog; each showLoading call replaces it, so hideLoading can
     * dismiss only the latest one.
     */
    protected ProgressDialog mProgressDialog;

    private boolean isBackHome = true;

    public void showLoading(String text) {
        // Null and empty text both fall back to the default message; showLoading() passes null to
        // get it.
        if ("".equals(text) || text == null) {
            text = "正在加载...";
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    public void showLoading() {
        this.showLoading(null);
    }

    public void hideLoading() {
        // Skipped when nothing was shown, when the activity is finishing or when the dialog has no
        // window, so a network callback that arrives after finish() does nothing.
        if (null != mProgressDialog && !this.isFinishing() && null != mProgressDialog.getWindow()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 从返回的JSON中取得data，如果code为error，则toast msg.
     *
     * @param resp 原始JSON
     * @return JSON中data的内容
     */
    protected Object getRespData(JSONObject resp) {
        // Hiding first means the caller's dialog closes whatever the response holds.
        hideLoading();
        Object data = null;
        try {
            String code = resp.getString("code");
            // Any code other than "error" counts as success, so both "ok" and an unexpected value
            // return data; a missing data key throws and the method returns null.
            if (!ERROR.equals(code)) {
                data = resp.get("data");
            } else {
                ToastUtil.toast(resp.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void onReqFail(String msg) {
        hideLoading();
    }

    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Each newly created screen becomes the shared app context.
        GlobalVar.appContext = this;
        // requestWindowFeature has to come before setContentView, which is why initView runs after
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //无标题
        initView();

        // Registers the screen once; onStart later resets currentActivity without touching the
        // list.
        if (GlobalVar.currentActivity != this) {
            GlobalVar.currentActivity = this;
            GlobalVar.activityList.add(this);
        }
    }

    //添加一个方法实现：让左侧按钮图标为back
    public void setLeftAsBack() {
        findViewById(R.id.leftbtn).setBackgroundResource(R.drawable.title_back);
        isBackHome = false;
    }
    //添加一个方法实现：重新设置右侧按钮图标
    public void setRightIcon(int resId) {
        findViewById(R.id.rightbtn).setBackgroundResource(resId);
    }
    public void setRightListener(View.OnClickListener listener){
        findViewById(R.id.rightbtn).setOnClickListener(listener);
    }
    //添加标题的样式
    public void setTitleLabel(String labelText){
        // A layout without title_label gets a logged stack trace instead of a crash, and the title
        // is simply not set.
        if(findViewById(R.id.title_label)!=null){
            TextView titleV = (TextView)findViewById(R.id.title_label);
            titleV.setText(labelText);
        }else{
            try {
                throw new Exception("please check your layout XML, "
                        + "forget to include titlebar.xml? ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 左侧按钮统一处理，返回
     * @param view
     */
    public void onTitleLeft(View view){
        finish();
    }

    /**
     * 右侧按钮返回首页
     * @param view
     */

    public void onTitleRight(View view){
        // Finishes every screen still tracked before starting a new MainActivity.
        for(Activity act:GlobalVar.activityList){
            act.finish();
        }
        jumpToActivity(MainActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (GlobalVar.currentActivity != this) {
            GlobalVar.currentActivity = this;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the current screen clears the shared reference; it also leaves the list here, so
        // once stopped it is no longer finished by onTitleRight.
        if (GlobalVar.currentActivity == this) {
            synchronized (GlobalVar.currentActivity) {
                GlobalVar.currentActivity = null;
                GlobalVar.activityList.remove(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers screens that were not current when they stopped.
        GlobalVar.activityList.remove(this);
    }

    public void listenClickOnView(int id){
        // The view must exist in the current layout; its clicks then reach the subclass's onClick.
        findViewById(id).setOnClickListener(this);
    }

    public void jumpToActivity(Class<?> toClass) {
        Intent intent = new Intent(this, toClass);
        startActivity(intent);
    }


    /**
     * 将 info 显示到TextView中
     */
    public void setTextViewInfo(int Rid, String info) {
        TextView textView = (TextView) findViewById(Rid);
        textView.setText(info);
    }

    /**
     * 取一个布局下面的所有textView
     *
     * @param v
     * @return
     */
    public List<TextView> getAllTextViews(View v) {
        List<TextView> allchildren = new ArrayList<TextView>();
        // Walks the tree depth first: each TextView child is added before its own descendants, the
        // root itself is never included, and a view that is not a group gives an empty list.
        // TextView subclasses such as Button and EditText are included too.
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                if (viewchild instanceof TextView) {
                    allchildren.add((TextView) viewchild);
                }
                allchildren.addAll(getAllTextViews(viewchild));
            }
        }
        return allchildren;
    }

    //静态码
    public static final int MSG_CHECK_VERSION = 0x0101;
    public static final int MSG_UPDATE_PERCENT = 0x0103;
}
