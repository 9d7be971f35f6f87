/*
 * Sets up process-wide services when the application starts: the image loader gets a
 * weak-reference memory cache and disk caching by default, then crash reporting, statistics, push
 * and update options are initialised. After that it may wipe stored preferences once. The wipe
 * runs only when the installed version code equals the hard-coded value and readStartState reports
 * a first start. readStartState creates its marker file as a side effect, so a later launch skips
 * the wipe unless the cache directory has been cleared.
 */
package com.brivatia.hospital;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatService;
import com.umeng.update.UpdateConfig;

import java.io.File;
import java.io.IOException;

public class HospitalApp extends Application {

    public static boolean isCheck = false;
    public static String newApkName;
    @Override
    public void onCreate() {
        super.onCreate();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        //Bugly统计
        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",false);
        //腾讯统计
        StatService.trackCustomEvent(this,"onCreate","");
        //JPush
        JPushInterface.init(this);

        UpdateConfig.setDebug(false);
        UpdateConfig.setDeltaUpdate(false);
        // Only a build whose version code equals this value can run the wipe; any other version
        // skips it, even on its first launch.
        int versionCode = 126; // 清除用户数据时版本号修改
        if (getVersionCode() == versionCode) {
            // readStartState both reads and sets the marker, so calling it a second time in the
            // same launch would already return false.
            boolean isFirstStart = readStartState();
            if (isFirstStart) {
                cleanUserData();// 清除用户登录缓存信息
            }
        }
    }

    /**
     * 读取应用启动状态
     */
    private boolean readStartState() {
        // The marker lives in the cache directory, so clearing the cache makes the next launch
        // count as a first start again.
        File startState = new File(getCacheDir().getAbsolutePath() + "/appStarted.ini");
        if (startState.exists()) {
            return false;
        } else {
            try {
                // The method returns true even when creating the file fails, so such a launch and
                // the next ones are all treated as first starts.
                startState.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * 清空用户信息
     */
    private void cleanUserData() {
        String packageName = this.getPackageName();
        File sharefs = new File("/data/data/" + packageName + "/shared_prefs");
        // Only the entries directly inside shared_prefs are deleted; the directory itself stays.
        deleteFilesByDirectory(sharefs);
    }

    /**
     * Returns 0 when the package lookup throws, and 0 never equals the trigger value in onCreate,
     * so no wipe follows.
     */
    public int getVersionCode() {
        int verCode = 0;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            verCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * 删除目录下的文件
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

}
