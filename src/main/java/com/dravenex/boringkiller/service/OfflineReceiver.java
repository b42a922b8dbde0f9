/*
 * Responds to any broadcast it is registered for by logging it and re-arming the offline download
 * alarm through OfflineSerivice.scheduleAlarm.
 */
package com.dravenex.boringkiller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OfflineReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v("OfflineSerivice",
                "OfflineReceiver: onReceive");
        OfflineSerivice.scheduleAlarm(context);
    }
}
