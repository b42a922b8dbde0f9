/*
 * Tracks the byte total of files directly inside the cache directory. Once that total passes 30
 * MB, it deletes the least recently modified files that the offline table marks as read, and
 * removes their rows too. The single instance measures the directory and trims as soon as it is
 * created. After that, addFile adds each new file's length and trims again.
 */
package com.dravenex.boringkiller.service;

import android.content.Context;
import android.net.Uri;

import com.dravenex.boringkiller.cache.FileNamer;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CacheCleaner implements Comparator
{
    /**
     * Built once with the first Context passed in; later calls ignore their argument.
     */
    private static CacheCleaner instance;

    static public CacheCleaner getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CacheCleaner(context);
        }
        return instance;
    }

    private Context context;

    private long cacheSize;

    private File cacheDir;

    private CacheCleaner(Context context)
    {
        this.context = context;
        this.cacheDir = FileNamer.getCacheDir(context);
        for (File f : this.cacheDir.listFiles())
        {
            if (f.isFile())
            {
                this.cacheSize += f.length();
            }
        }
        trimCache();
    }

    // Above 30 MB, delete the oldest already-read files until under 25 MB.
    private void trimCache()
    {
        if (cacheSize - 31457280L > 0)
        {
            File[] files = cacheDir.listFiles();
            Arrays.sort(files, this);
            for (File f : files)
            {
                if (cacheSize < 26214400L)
                {
                    break;
                }
                if (f.isFile())
                {
                    // Unread files are skipped even when they are the oldest, so the total can
                    // stay above 25 MB if too few read files exist.
                    if (OfflineContentDao.isPathRead(context, Uri.fromFile(f).toString()))
                    {
                        cacheSize -= f.length();
                        f.delete();
                        OfflineContentDao.deleteByPath(context, Uri.fromFile(f).toString());
                    }
                }
            }
        }
    }

    public int compareByModified(File f, File s)
    {
        long ft = f.lastModified();
        long ss = s.lastModified();
        // Returns the sign of the difference instead of casting the long difference to int, which
        // could overflow for far-apart times. For example, 1000 against 400 gives 1, so older
        // files sort first.
        return ft - ss > 0? 1 : ft - ss < 0? -1 : 0;
    }

    public void addFile(File file)
    {
        if (file != null && !file.isDirectory())
        {
            cacheSize += file.length();
            trimCache();
        }
    }

    @Override
    public int compare(Object f, Object s)
    {
        return compareByModified((File) f, (File) s);
    }

}
