/*
 * Content uris for the favs and offline paths that DataProvider's matcher serves.
 */
package com.dravenex.boringkiller.contentprovider;

import android.net.Uri;

public interface UriContract {
	Uri FAVS_URI = Uri.parse("content://com.dravenex.boringkiller/favs"); // 取得记录要用到的URI
	Uri OFFLINE_URI = Uri.parse("content://com.dravenex.boringkiller/offline"); // 取得记录要用到的URI
}
