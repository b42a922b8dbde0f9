/*
 * Kinds of requested data; CachePolicies and DefaultContentParser switch on these values.
 */
package com.dravenex.boringkiller.config;

public enum DataType {
	xml,
	image,
	raw,
	request,
	html,
	unknow
	
}
