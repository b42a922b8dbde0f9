/*
 * Performs the network fetches for Downloader. fetchAsFile writes the GET body to the file
 * FileNamer picks for the type and url. fetchStream hands the open response body to the caller,
 * who reads and closes it.
 */
package com.dravenex.boringkiller.cache;

import android.content.Context;

import com.dravenex.boringkiller.config.DataType;
import com.dravenex.boringkiller.image.NetworkHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Blocking HTTP GET helpers used on download pool threads. Both return null when no network is
 * available or on any exception; fetchAsFile also on an answer outside 2xx.
 */
public class Fetcher {

    public static File fetchAsFile(Context context, String url,
                                   DataType type, List params) {
        File file = null;
        // The network check comes before any connection, so with no network nothing is attempted.
        if (NetworkHelpers.isNetworkAvailable(context)) {
            file = downloadToFile(context, url, type, params);
        }
        return file;
    }

    public static InputStream fetchStream(Context context, String url,
                                          DataType type, List params) {
        InputStream is = null;
        if (NetworkHelpers.isNetworkAvailable(context)) {
            is = openStream(context, url, type, params);
        }
        return is;
    }

    private static File downloadToFile(Context context, String url, DataType type, List params) {
        File file = null;
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            // 30 * 1000 gives a 30000 ms limit on connecting only; reads use the client's default.
            HttpConnectionParams.setConnectionTimeout(
                    httpclient.getParams(), 30 * 1000);
            // Only a 2xx answer is content; an error page is not saved.
            HttpResponse response = httpclient.execute(request);
            // Integer division groups codes by hundreds: 204 gives 2 and is read, while 301 gives
            // 3, so nothing is saved and the method returns null.
            InputStream inputStream = response.getStatusLine().getStatusCode() / 100 == 2
                    ? response.getEntity().getContent() : null;
            if (inputStream != null) {
                File outFile = FileNamer.fileFor(context, type, url);
                // FileOutputStream truncates, so an earlier file at the same path is replaced.
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                byte buffer[] = new byte[1024];
                int byteCount;
                // Copies in 1024-byte chunks until read returns -1 at the end of the body.
                while ((byteCount = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteCount);
                }

                fileOutputStream.close();
                inputStream.close();
                return outFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    private static InputStream openStream(Context context, String url,
                                          DataType type, List params) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpConnectionParams.setConnectionTimeout(
                    httpclient.getParams(), 30 * 1000);
            // Unlike downloadToFile, the status is not checked here, so the body of a 404 answer
            // comes back like any other.
            inputStream = httpclient.execute(request).getEntity()
                    .getContent();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
