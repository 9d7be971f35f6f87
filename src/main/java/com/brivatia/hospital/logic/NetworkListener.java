/*
 * Keeps GlobalVar.isNetworkConnected in step with the device's active network each time this
 * receiver gets a broadcast, and logs the new value.
 */
package com.brivatia.hospital.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivatia.hospital.utils.GlobalVar;
import com.brivatia.hospital.utils.LogX;

public class NetworkListener extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network stores false instead of dereferencing null.
        GlobalVar.isNetworkConnected = (activeNetInfo == null) ? false : activeNetInfo.isConnected();

        LogX.print("NetWork changed: " + GlobalVar.isNetworkConnected);
    }


}
