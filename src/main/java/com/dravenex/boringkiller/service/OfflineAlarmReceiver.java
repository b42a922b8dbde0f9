/*
 * Handles the repeating alarm broadcast: it logs it, then starts the offline download service only
 * when OfflineContentDao.canAutoDownload allows it.
 */
package com.dravenex.boringkiller.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OfflineAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.v("OfflineSerivice",
                "OfflineAlarmReceiver: onReceive");
        if (OfflineContentDao.canAutoDownload(context))
        {
            context.startService(new Intent(context, OfflineSerivice.class));
        }
    }
}
