/*
 * Static helpers around the offline-content provider table at OFFLINE_URI and the preferences that
 * govern automatic downloads. After a page download, a row is inserted as unread. fetchContents
 * flips each row to read as it hands it out. Rows are also looked up by content URL, by file path
 * or by read state, and CacheCleaner uses isPathRead and deleteByPath to drop files already seen.
 * canAutoDownload combines a count check, the offline-mode preference, network availability, and
 * either Wi-Fi or the chosen category.
 */
package com.dravenex.boringkiller.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import net.youmi.android.appoffers.ap;

import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.ui.feed.FeedItem;
import com.dravenex.boringkiller.image.NetworkHelpers;

public class OfflineContentDao implements UriContract
{
    /**
     * Stores the item as an unread row stamped with the current time. The URL gets "&base64"
     * appended, matching the form OfflineSerivice later checks with isUrlNew.
     */
    public static void insertContent(Context context, FeedItem item, String path){
        final long time = System.currentTimeMillis();

        final ContentValues values = new ContentValues();
        values.put("contentid", item.getContentId());
        values.put("contenturl", item.getContentUrl()+"&base64");
        values.put("bpic", item.getBigPic());
        values.put("favcount", item.getFavCount());
        values.put("sharecount", item.getShareCount());
        values.put("sharepic", item.getSharePic());
        values.put("sharetext", item.getShareText());
        values.put("create_time", time);
        values.put("path", path);
        values.put("read", 0);
        context.getContentResolver().insert(OFFLINE_URI, values);
    }

    /**
     * Changes every row with the given contentid; a value above zero later lets isPathRead treat
     * the file as deletable.
     */
    public static void updateReadStatus(Context context, String contentId, int read){
        final ContentValues values = new ContentValues();
        values.put("read", read);
        final String where = "contentid = ?";
        context.getContentResolver().update(OFFLINE_URI, values, where, new String[] { contentId });
    }

    public static boolean isWifiConnected(Context context){
        final ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState();

        // Only a fully CONNECTED state counts; CONNECTING or any other state returns false.
        if (wifi == NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * A non-zero unreadOnly limits the check to unread rows; zero counts every row.
     */
    public static boolean hasContent(Context context, int unreadOnly){
        Cursor cursor = null;
        try{
            String selection = null;
            if (unreadOnly != 0){
                selection = "read = 0";
            }
            // True when the query yields at least one row; a null cursor counts as no content.
            cursor = context.getContentResolver().query(OFFLINE_URI, null, selection, null, null);
            if (cursor != null){
                if (cursor.getCount() > 0){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isUrlNew(Context context, String contentUrl){
        // An empty or null URL is reported as not new, so callers never queue it.
        if (TextUtils.isEmpty(contentUrl)){
            return false;
        }
        try{
            final String where = "contenturl = ?";
            final Cursor cursor = context.getContentResolver().query(OFFLINE_URI, null, where, new String[] { contentUrl }, null);
            if (cursor != null){
                try{
                    // Any matching row means the page was already stored.
                    if (cursor.moveToFirst()){
                        return false;
                    }
                } finally {
                    cursor.close();
                }
            }
            return true;
        } catch (Exception e){
            return true;
        }
    }

    /**
     * Returns null rather than an empty list when nothing matches. Each returned row is marked
     * read as it is read, so calling again with a non-zero unreadOnly skips those rows.
     */
    public static ArrayList fetchContents(Context context, int unreadOnly){
        Cursor cursor = null;
        try{
            String selection = null;
            if (unreadOnly != 0){
                selection = "read = 0";
            }
            cursor = context.getContentResolver().query(OFFLINE_URI, null, selection, null, null);
            if (cursor != null && cursor.getCount() > 0){
                final ArrayList items = new ArrayList<FeedItem>();
                while (cursor.moveToNext()){
                    // Relies on fixed column positions: 1 contentid, 2 path, 4 contenturl, 5
                    // sharecount, 6 favcount, 7 bpic, 8 sharetext.
                    final String contentId = cursor.getString(1);
                    final String contentUrl = cursor.getString(4);
                    final int shareCount = cursor.getInt(5);
                    final int favCount = cursor.getInt(6);
                    final String path = cursor.getString(2);
                    final String shareText = cursor.getString(8);
                    final String bigPic = cursor.getString(7);
                    final FeedItem item = new FeedItem();
                    item.setContentId(contentId);
                    item.setContentUrl(contentUrl);
                    item.setShareCount(shareCount);
                    item.setFavCount(favCount);
                    item.setBigPic(bigPic);
                    item.setShareText(shareText);
                    item.offlineUrl = path;
                    OfflineContentDao.updateReadStatus(context, contentId, 1);
                    items.add(item);
                }
                return items;
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public static boolean isOfflineModeEnabled(Context context){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            final boolean enabled = prefs.getBoolean("Offline_Mode", false);
            return enabled;
        } catch (Exception e){
            return false;
        }
    }

    public static boolean isPathRead(Context context, String path){
        Cursor cursor = null;
        try{
            // Only rows for this exact path with read above zero count; an unread file is never
            // reported as read.
            final String where = "path = ? AND read > 0";
            cursor = context.getContentResolver().query(OFFLINE_URI, null, where, new String[] { path }, "_id ASC");
            if (cursor != null){
                if (cursor.getCount() > 0){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }

    public static int getOfflineCategory(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try{
            // Defaults to 1, which is also what a failed read gives; canAutoDownload requires
            // Wi-Fi only while this is 1.
            return prefs.getInt("Offline_Mode_Category", 1);
        } catch (Exception e){
            return 1;
        }
    }

    public static void deleteByPath(Context context, String path)
    {
        // Removes all rows stored with this exact path string.
        final String where = "path = ?";
        context.getContentResolver().delete(OFFLINE_URI, where, new String[] { path });
    }

    public static boolean canAutoDownload(Context context){
        // Checks run in order: ap.a below 200, offline mode off, or no network each return false.
        // After that, Wi-Fi or any category other than 1 allows the download. For example, mobile
        // data with category 1 gives false, and with category 2 gives true.
        if (ap.a(context) < 200)
        {
            return false;
        }
        if (!OfflineContentDao.isOfflineModeEnabled(context) || !NetworkHelpers.isNetworkAvailable(context))
        {
            return false;
        }
        else
        {
            if (OfflineContentDao.isWifiConnected(context) || OfflineContentDao.getOfflineCategory(context) != 1)
            {
                return true;
            }
            return false;
        }
    }

    public static boolean isCacheFull(Context context){
        Cursor cursor = null;
        try{
            cursor = context.getContentResolver().query(OFFLINE_URI, null, "read = 0", null, "_id ASC");
            if (cursor != null){
                // Full means more than 200 unread rows; exactly 200 still allows another feed
                // request.
                if (cursor.getCount() > 200){
                    return true;
                }
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return false;
    }

}
