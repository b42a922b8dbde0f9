/*
 * Loads stored offline content off the UI thread and hands it to ContentActivity. doInBackground
 * takes the Context passed to execute and queries OfflineContentDao with the shared
 * BaseTabActivity.readState. onPostExecute then either installs the items as pendingItems and
 * calls loadContent(false, true), or shows a toast when there is nothing left.
 */
package com.dravenex.boringkiller.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.service.OfflineContentDao;

import java.util.ArrayList;

class OfflineLoadTask extends AsyncTask
{

    final ContentActivity activity;

    OfflineLoadTask(ContentActivity activity)
    {
        super();
        this.activity = activity;
    }

    protected ArrayList loadContents(Context contexts[])
    {
        return OfflineContentDao.fetchContents(contexts[0], BaseTabActivity.readState);
    }

    protected void showOfflineList(ArrayList items)
    {
        // A null or empty result leaves pendingItems unchanged and only shows a toast.
        if (items != null && items.size() > 0){
            activity.pendingItems = items;
            activity.loadContent(false, true);
        } else{

            Toast.makeText(activity, R.string.offline_readed_all, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected Object doInBackground(Object params[])
    {
        // execute must be given a Context as its first argument; only params[0] is read, and with
        // no arguments this index fails.
        return loadContents(new Context[] { (Context) params[0] });
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        showOfflineList((ArrayList)obj);
    }
}
