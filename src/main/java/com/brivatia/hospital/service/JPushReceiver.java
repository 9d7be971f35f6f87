/*
 * Reacts to JPush broadcasts by action. Registration ids are ignored and custom messages are
 * printed. An arriving notification is saved to the message content provider and announced to the
 * app, and opening a notification launches MessageActivity. Any other action is only logged.
 */
package com.brivatia.hospital.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brivatia.hospital.db.DataModel;
import com.brivatia.hospital.ui.MessageActivity;
import com.brivatia.hospital.utils.LogX;
import com.brivatia.hospital.utils.PreferencesUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyReceiver";
    String code = "";
    String sendTime = "";
    String msgId = "";
    String qkId = "";
    String type = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras hold the JPush payload; the branches below read them only for message and
        // notification actions.
        Bundle bundle = intent.getExtras();
        LogX.print("onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // registration id broadcasts are ignored
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {

            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String msgInfo = bundle.getString(JPushInterface.EXTRA_ALERT);

            LogX.print("title=" + title);
            LogX.print("msgInfo=" + msgInfo);

            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("content", msgInfo);
            // The timestamp is the device's local time at receipt, in yyyy-MM-dd HH:mm:ss form,
            // not a time sent with the push.
            values.put("date", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));

            // The insert runs before the notify steps, so a subscriber that reloads from the
            // provider on the showNotify event sees the new row.
            context.getContentResolver().insert(DataModel.Message.CONTENT_URI,
                    values);

            PreferencesUtil.msgNotify(context);
            EventBus.getDefault().post("showNotify");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
                .getAction())) {
            Intent i = new Intent(context, MessageActivity.class);
            // A receiver's context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            LogX.print("Unhandled intent - " + intent.getAction());
        }
    }

}
