/*
 * Turns an input stream into a result object, chosen by the request info and the context.
 */
package com.dravenex.boringkiller.config;

import android.content.Context;

import com.dravenex.boringkiller.cache.RequestInfo;

import java.io.InputStream;

public interface ContentParser {
	public Object parse(Context context, RequestInfo request, InputStream is);
}
