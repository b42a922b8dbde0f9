/*
 * A background service that fills the offline store. An alarm set by scheduleAlarm fires
 * OfflineAlarmReceiver, which starts this service. Each start fetches the feed XML through
 * CacheManager, and the xml result queues an html download for every item whose URL is not yet
 * stored. Each stored page becomes an unread row and its file is reported to CacheCleaner. If
 * auto-download is still allowed, the feed is fetched again, so rounds repeat until a check fails.
 */
package com.dravenex.boringkiller.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.cache.LoadListener;
import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.config.ContentType;
import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.config.ErrorPolicy;
import com.dravenex.boringkiller.ui.ContentActivity;
import com.dravenex.boringkiller.ui.feed.FeedItem;
import com.dravenex.boringkiller.ui.feed.ItemList;

import java.io.File;
import java.util.ArrayList;

public class OfflineSerivice extends Service implements LoadListener
{
    /**
     * The latest feed list, replaced on each xml result; html results use their request tag
     * instead.
     */
    private ArrayList contents;

    public static void scheduleAlarm(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, OfflineAlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent, 0);
        // The same receiver intent and request code 0 give an equal PendingIntent, so cancelling
        // first leaves exactly one repeating alarm after each call.
        alarmManager.cancel(pIntent);
        // first run after one minute, then every ten minutes
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 60000L,
                600000L, pIntent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.v("OfflineSerivice", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("OfflineSerivice", "onStartCommand");
        // Service's default onStartCommand calls onStart, which is where startDownload runs.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload()
    {
        final String url = ContentActivity.buildContentUrl(this, 320);
        Log.v("OfflineSerivice", "onStart url = " + url);
        // No feed request is made when the URL is empty or more than 200 unread rows exist.
        if (!TextUtils.isEmpty(url) && !OfflineContentDao.isCacheFull(this))
        {
            final CacheManager cacheManager = CacheManager.getInstance(this);
            final RequestInfo req = new RequestInfo(
                    DataType.xml, url, 0, null, null);
            req.tag = ContentType.MAIN_ITEMS;
            cacheManager.load(0, req, this);
        }
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        startDownload();
    }

    @Override
    public void onLoaded(int requestCode, RequestInfo req, Object result)
    {
        switch (req.type)
        {
            case xml:
                if (result != null && (result instanceof ItemList))
                {
                    final ItemList itemList = (ItemList) result;
                    contents = itemList.getItems();
                    for (int i = 0; i < contents.size(); ++i)
                    {
                        // The "&base64" suffix matches what insertContent stores, so isUrlNew
                        // finds pages already saved.
                        final String url = ((FeedItem) contents.get(i))
                                .getContentUrl() + "&base64";
                        // canAutoDownload is checked for each item, so losing Wi-Fi or turning
                        // offline mode off stops queuing partway through the list.
                        if (OfflineContentDao.isUrlNew(this, url) && OfflineContentDao.canAutoDownload(this))
                        {
                            final CacheManager cacheManager = CacheManager.getInstance(this);
                            final RequestInfo itemReq = new RequestInfo(DataType.html, url, 0, null,
                                    null);
                            // The FeedItem travels on the request so the html branch can build its
                            // row.
                            itemReq.tag = contents.get(i);
                            cacheManager.load(0, itemReq, this);
                        }

                        Log.v("OfflineSerivice", "service:"
                                + ((FeedItem) contents.get(i)).getContentUrl());
                    }
                }
                break;
            case html:
                // The html result is expected as a Uri to the saved file; anything else is dropped
                // without storing. A page queued again by a later list (while its first download
                // was running) is stored only once.
                if (result != null && (result instanceof Uri)
                        && req.tag != null && req.tag instanceof FeedItem
                        && OfflineContentDao.isUrlNew(this, req.url))
                {
                    final String path = ((Uri)result).toString();
                    OfflineContentDao.insertContent(this, (FeedItem)req.tag, path);
                    // The file Uri's path names the saved file; its length joins CacheCleaner's
                    // total and may trigger a trim.
                    CacheCleaner.getInstance(this).addFile(new File(((Uri)result).getPath()));
                    // Each stored page starts another feed fetch while downloading is still
                    // allowed.
                    if (OfflineContentDao.canAutoDownload(this))
                    {
                        startDownload();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Load errors are ignored; a failed page has no row, so a later round still sees its URL as
     * new.
     */
    @Override
    public void onLoaded(int requestCode, RequestInfo req, ErrorPolicy errorPolicy)
    {
    }

}
