/*
 * Home screen that routes the user to the app's features. initView registers with EventBus, sets
 * the push alias, loads holiday dates into the static dateList, checks for a newer app build,
 * builds the image banner and wires the click listeners. onClick sends each tile to its screen:
 * most tiles first require GlobalVar.hasSelectHospital, and several also require a stored user
 * name, sending the user to UserInfoActivity when it is missing. The chosen hospital comes back
 * through onActivityResult, which saves it to preferences and sets the global flag. The
 * unread-message badge is set from preferences at start and then switched by string events that
 * arrive in onEvent.
 */
package com.brivatia.hospital.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.brivatia.hospital.R;
import com.brivatia.hospital.http.RequestFactory;
import com.brivatia.hospital.hululibrary.MainActivity_;
import com.brivatia.hospital.model.OnlineAppInfo;
import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.ManifestUtils;
import com.brivatia.hospital.utils.PreferencesUtil;
import com.brivatia.hospital.utils.ShowUpdateDialog;
import com.brivatia.hospital.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.bugly.crashreport.CrashReport;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity {
    /**
     * Time of the last back press that showed the exit toast; zero means none yet, so the first
     * press always falls outside the 2000 ms window.
     */
    private long mExitTime = 0;
    TextView hospName;
    private View badge;
    private ConvenientBanner mConvenientBanner; //顶部广告栏控件
    private ArrayList<Integer> imgList;

    /**
     * Passed to SwitchHospitalActivity by both hospital-picker entry points; onActivityResult
     * never compares it.
     */
    private int SWITCH_HOSPITAL_REQUEST_CODE = 2001;
    /**
     * The result code onActivityResult checks before reading the chosen hospital's name and id.
     */
    private int SWITCH_HOSPITAL_RESPONSE_CODE = 2002;

    /**
     * Static and shared across screens; getDate replaces the whole list on success, so a caller
     * still holding the old reference keeps the old entries. Each entry maps "item" to a holiday
     * name and "value" to its value.
     */
    public static ArrayList<Map<String, String>> dateList = new ArrayList<Map<String, String>>();

    @Override
    public void onClick(View v) {
        // Only used by the branches that build their own intent; the others go through
        // jumpToActivity.
        Intent i = null;
        switch (v.getId()) {

            case R.id.HospitalLayout:
                i = new Intent(this, SwitchHospitalActivity.class);
                startActivityForResult(i, SWITCH_HOSPITAL_REQUEST_CODE);
                break;
            case R.id.linMoreNumble:// 余号查询
                // Each hospital-bound tile stops here with a toast until a hospital has been
                // chosen in this or an earlier session.
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                // The constants come first, so a null stored id simply fails both tests; for these
                // two hospital ids the remaining-number screen is not opened.
                if ("001".equals(PreferencesUtil.getHospitalId(MainActivity.this)) || "06".equals(PreferencesUtil.getHospitalId(MainActivity.this))) {
                    ToastUtil.toast("该医院暂无余号信息！");
                    return;
                }

                jumpToActivity(DoctorListActivity.class);
                break;
            case R.id.linHospitalIntr:
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                jumpToActivity(HospitalInfoActivity.class);
                break;
            case R.id.relRegistrationRecord:
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                jumpToActivity(RegisterHistoryActivity.class);
                break;
            // Registration, meal, inspection report and personal center all check for a stored
            // name first; with none, the user is sent to UserInfoActivity instead.
            case R.id.linRegistration: // 轻松挂号
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                LogX.print("PreferencesUtil.getName(this) is ---->" + PreferencesUtil.getName(MainActivity.this));
                if (TextUtils.isEmpty(PreferencesUtil.getName(MainActivity.this))) {
                    jumpToActivity(UserInfoActivity.class);
                } else {
                    jumpToActivity(ChooseDocActivity.class);
                }
                break;
            case R.id.meal:
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                LogX.print("PreferencesUtil.getName(this) is ---->" + PreferencesUtil.getName(MainActivity.this));
                if (TextUtils.isEmpty(PreferencesUtil.getName(MainActivity.this))) {
                    jumpToActivity(UserInfoActivity.class);
                } else {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    String url = null;
                    try {
                        // Mobile, name and card number are URL-encoded into the positional %1$s to
                        // %3$s slots; the hospital id fills %4$s as stored.
                        url = String
                                .format("http://203.0.113.10:8089/HospitalServer/"
                                                + "zcwap/meal.do?userMobile=%1$s&userName=%2$s&userCard=%3$s&hospitalId=%4$s",
                                        URLEncoder.encode(PreferencesUtil.getMobile(this), "UTF-8"),
                                        URLEncoder.encode(PreferencesUtil.getName(this), "UTF-8"),
                                        URLEncoder.encode(PreferencesUtil.getCardNo(this), "UTF-8"),
                                        PreferencesUtil.getHospitalId(this));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    i = new Intent(this, MealWebActivity.class);
                    i.putExtra("title", "餐饮预订");
                    i.putExtra("url", url);
                    startActivity(i);
                }

                break;
            case R.id.relInspectionReport:
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                if (TextUtils.isEmpty(PreferencesUtil.getName(MainActivity.this))) {
                    jumpToActivity(UserInfoActivity.class);
                } else {
                    jumpToActivity(AssayQudanActivity.class);
                }
                break;
            case R.id.linMessage:
                // Opening messages marks them read in preferences and posts "hideMsgNotify", which
                // this activity's onEvent receives to hide the badge.
                i = new Intent(this, MessageActivity.class);
                PreferencesUtil.msgRead(this);
                EventBus.getDefault().post("hideMsgNotify");
                startActivity(i);
                break;
            case R.id.linScheduling: // 医生排班
                if (!GlobalVar.hasSelectHospital) {
                    ToastUtil.toast("请选择医院！");
                    return;
                }
                // Mobile and hospital id are inserted into the schedule page URL without URL
                // encoding.
                String url = String.format("http://203.0.113.10:8089/HospitalServer/"
                                + "hospital/ScheduleList.do?userMobile=%1$s&hospitalId=%2$s",
                        PreferencesUtil.getMobile(MainActivity.this),
                        PreferencesUtil.getHospitalId(MainActivity.this));

                // 跳转到网页
                i = new Intent(this, WebActivity.class);
                i.putExtra("url", url);
                startActivity(i);
                break;
            // This tile and the messages tile open without the hospital check.
            case R.id.linHulu:
                jumpToActivity(MainActivity_.class);
                break;
            case R.id.personCentrer:
                if (TextUtils.isEmpty(PreferencesUtil.getName(MainActivity.this))) {
                    jumpToActivity(UserInfoActivity.class);
                } else {
                    jumpToActivity(UserMainActivity.class);
                }

                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        // Registered here and unregistered in onDestroy; while registered, every String posted to
        // the default bus reaches onEvent.
        EventBus.getDefault().register(this);
        //初始化推送
        if (PreferencesUtil.getMobile(this) != null) {
            JPushInit();
        }

        getDate();
        checkUpDate();
        //设置用户唯一标记
        CrashReport.setUserId(PreferencesUtil.getMobile(this) != null ? PreferencesUtil.getMobile(this) : "user does not register");

        hospName = (TextView) findViewById(R.id.HospitalBtn);
        badge = findViewById(R.id.badge);

        // imgList must be filled before loadConvenientBanner receives it, and mConvenientBanner
        // must be found before onResume starts turning.
        initImgList();
        mConvenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner); //广告栏
        loadConvenientBanner(imgList);
        listener();

        findViewById(R.id.switch_hospital).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(MainActivity.this,
                                SwitchHospitalActivity.class);
                        startActivityForResult(intent, SWITCH_HOSPITAL_REQUEST_CODE);

                    }
                });

        // Initial badge state from preferences; later changes arrive through onEvent.
        if (PreferencesUtil.hasNewMsg(this)) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取假期
     */
    private void getDate() {

        // Sent with no parameters. Only a response whose "code" is "OK" replaces dateList; for
        // example data [{"name":"A","value":"B"}] becomes one map {"item":"A","value":"B"}.
        RequestFactory.post("http://203.0.113.10:8089/HospitalServer/getHolidayDateInfo.do", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject resp) {
                try {
                    if ("OK".equals(resp.getString("code"))) {
                        JSONArray jsonArray = resp.getJSONArray("data");

                        if (jsonArray != null) {
                            // The new list is assigned before parsing, so readers see it fill up,
                            // and a parse error part way leaves only the entries read before it.
                            dateList = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Map<String, String> value = new HashMap<String, String>();
                                value.put("item", obj.getString("name"));
                                value.put("value", obj.getString("value"));
                                dateList.add(value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // On failure dateList keeps its previous contents and a network-error toast is
                // shown.
                hideLoading();
                ToastUtil.toast("网络异常，请重试！");
                super.onFailure(throwable, s);
            }
        });

    }

    private void checkUpDate() {
        // The response body is parsed with Gson into OnlineAppInfo; a syntax error or empty body
        // leaves appInfo null and nothing more happens.
        RequestFactory.get("http://api.fir.im/apps/latest/YOUR_APP_ID?api_token=YOUR_API_TOKEN", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {

                Gson gson = new Gson();
                OnlineAppInfo appInfo = null;
                try {
                    appInfo = gson.fromJson(response, OnlineAppInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (appInfo == null) {
                    return;
                }
                int versionCode = appInfo.getVersion();
                // Compares the online build number with the installed one: online 12 against
                // installed 11 saves the update details and shows the dialog, while an equal or
                // lower number does nothing.
                if (versionCode > ManifestUtils.getVersionCode(MainActivity.this)) {
                    String changeLog = appInfo.getChangelog();
                    String installUrl = appInfo.getInstall_url();

                    PreferencesUtil.saveUpdate(MainActivity.this, versionCode, changeLog, installUrl);
                    ShowUpdateDialog.needUpdate(MainActivity.this, changeLog, installUrl, ManifestUtils.getAppName(MainActivity.this));
                }
            }

            // A failed update check is ignored without any message.
            @Override
            public void onFailure(Throwable throwable, String s) {

            }
        });
    }

    //初始化广告栏
    private void loadConvenientBanner(List<Integer> convenientBanners) {

        // Each banner page is built by a LocalImageHolderView from one drawable id in the list;
        // the two indicator drawables mark unfocused and focused pages, aligned to the right.
        mConvenientBanner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, convenientBanners)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}) //设置两个点图片作为翻页指示器
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    // 设置点击事件
    private void listener() {

        // Every id registered here is handled by the switch in onClick; an id missing here never
        // reaches its case.
        listenClickOnView(R.id.HospitalLayout);
        listenClickOnView(R.id.linMoreNumble);
        listenClickOnView(R.id.linHulu);
        listenClickOnView(R.id.linHospitalIntr);
        listenClickOnView(R.id.relRegistrationRecord);
        listenClickOnView(R.id.linRegistration);
        listenClickOnView(R.id.meal);
        listenClickOnView(R.id.relInspectionReport);
        listenClickOnView(R.id.linScheduling);
        listenClickOnView(R.id.linMessage);
        listenClickOnView(R.id.personCentrer);
    }

    // 初始化广告栏图片
    private void initImgList() {
        // Six local drawables, shown in this order as banner pages.
        imgList = new ArrayList<>();
        imgList.add(R.drawable.one_picture);
        imgList.add(R.drawable.two_picture);
        imgList.add(R.drawable.three_picture);
        imgList.add(R.drawable.for_picture);
        imgList.add(R.drawable.five_picture);
        imgList.add(R.drawable.six_picture);
    }

    private void JPushInit() {

        // A non-zero response code from the push service is only logged; the alias is not retried.
        JPushInterface.setAlias(this, PreferencesUtil.getMobile(this), new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                if (responseCode != 0) {
                    LogX.print("JPUSH ALIAS IS SET ERROR ,ERRORCODE  = " + responseCode);
                }
            }


        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected matches to exit.
        menu.add(0, 1, 1, "退出");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == 1){
            MainActivity.this.finish();
            // finish alone would close only this screen; System.exit then ends the whole process.
            System.exit(0);
        }
        // Returns true for every item, so no selection is passed on to the superclass.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two-press exit: a back press with t at 0 shows the toast and records the time, a
            // second press at 1500 ms kills the process, and a second press at 2500 ms only shows
            // the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                return super.onKeyDown(keyCode, event);
            }
        }
        // Other keys and the first back press return false, so the first back press does not close
        // the screen.
        return false;
    }

    //开始自动翻页
    @Override
    protected void onResume() {
        // The hospital name is refreshed on every resume once a hospital has been chosen, so a
        // name saved elsewhere shows up here.
        if (GlobalVar.hasSelectHospital) {
            hospName.setText(PreferencesUtil.getHospitalName(this));
        }

        // Pages turn every 3500 ms while the screen is visible; onPause stops turning.
        mConvenientBanner.startTurning(3500);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        mConvenientBanner.stopTurning();
    }

    //更换医院
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so data is read whenever the code matches; the id and
        // name are saved to preferences and the global flag unlocks the hospital-bound tiles.
        if (resultCode == SWITCH_HOSPITAL_RESPONSE_CODE) {
            String name = data.getStringExtra("name");
            String id = data.getStringExtra("id");
            hospName.setText(name);
            PreferencesUtil.setHospitalInfo(this, id, name);
            GlobalVar.hasSelectHospital = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //---------------------handle push message to show the red view-----------------------------
    public void onEvent(String action) {
        // The string "showNotify" shows the badge, "hideMsgNotify" hides it, and any other posted
        // string is ignored.
        if (action.equals("showNotify")) {
            badge.setVisibility(View.VISIBLE);
        } else if (action.equals("hideMsgNotify")) {
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 广告栏本地图片
     */
    class LocalImageHolderView implements Holder<Integer> {
        /**
         * Created in createView and reused by UpdateUI, so createView must run for a holder before
         * its first update.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer imgId) {
            ImageLoader.getInstance().displayImage(
                    "drawable://" + imgId, imageView);
        }
    }
}
