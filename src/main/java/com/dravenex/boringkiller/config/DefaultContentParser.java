/*
 * Default ContentParser that dispatches on the request's DataType. xml is parsed by ConfigParser
 * into a CachePolicy, using the ContentType found in the request tag. An image stream is returned
 * as is and still open. A request body is read into one string, and every other type yields null.
 */
package com.dravenex.boringkiller.config;

import android.content.Context;

import com.dravenex.boringkiller.cache.RequestInfo;
import com.dravenex.boringkiller.image.NetworkHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DefaultContentParser implements ContentParser {
	
	/**
	 * Any parse failure is printed and gives null; the stream is closed in every case, even when
	 * parsing succeeds.
	 */
	private CachePolicy parseStream(Context context, InputStream is, ContentType cType) {
		CachePolicy policy = null;

		try
		{
			try {
				policy = ConfigParser.parse(is, cType);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return policy;
	}
	
	public Object parse(Context context, RequestInfo info, InputStream is) {

		Object ret = null;
		switch(info.type) {
			case xml:
				ContentType contentType = ContentType.COMMON;
				// A tag that is not a ContentType, including null, falls back to COMMON.
				if (info.tag instanceof ContentType)
					contentType = (ContentType)info.tag;
				ret = parseStream(context, is,contentType);
				break;
			case image:
				ret = is;
				break;
			case request:
				BufferedReader reader = new BufferedReader(
			          new InputStreamReader(is));
			      try {
					// An IOException leaves ret null; the reader is closed either way, which also
					// closes the underlying stream.
					ret = NetworkHelpers.readAll(reader);
				} catch (IOException e) { 
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			  break;
			// raw falls through to default and returns null.
			case raw:
				
			default:
				break;
		}
		
		return ret;
	}
}
