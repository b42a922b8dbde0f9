package com.dravenex.boringkiller.cache;

import android.content.Context;

import com.dravenex.boringkiller.config.DataType;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names the offline cache files: one folder, a file per url named by its MD5.
 */
public class FileNamer {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "offline");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File fileFor(Context context, DataType type, String url) {
        String ext = type == DataType.html ? ".html" : ".dat";
        return new File(getCacheDir(context), md5(url) + ext);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            // MD5 and UTF-8 are always present; kept only for the checked exceptions.
            return Integer.toHexString(s.hashCode());
        }
    }
}
