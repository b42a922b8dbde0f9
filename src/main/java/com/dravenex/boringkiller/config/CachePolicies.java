/*
 * Maps a DataType to one of three shared CachePolicy constants: xml is not cached, image is kept
 * for a week, and raw gets a negative duration. Any other type yields null.
 */
package com.dravenex.boringkiller.config;

public class CachePolicies {
	/**
	 * 86400000 ms is one day, so this is 604800000 ms, which still fits in an int before it widens
	 * to long.
	 */
	public static final CachePolicy ONE_WEEK = new CachePolicy(86400000 * 7, true);
	
	public static final CachePolicy EXPIRED = new CachePolicy(-4480, true);
	
	public static final CachePolicy NO_CACHE = new CachePolicy(0, true);
	
	public static CachePolicy policyFor(DataType type) {
		CachePolicy policy = null;
		switch(type) {
			case xml:
				policy = NO_CACHE;
				break;
			case image:
				policy = ONE_WEEK;
				break;
			case raw:
				policy = EXPIRED;
				break;
			default:
				break;
		}
		return policy;
	}
}
