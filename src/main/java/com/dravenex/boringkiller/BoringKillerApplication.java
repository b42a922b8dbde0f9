/*
 * Runs once when the app process starts: it gets the shared CacheManager for this context and
 * gives it a DefaultContentParser, which handles the content that manager receives.
 */
package com.dravenex.boringkiller;

import android.app.Application;

import com.dravenex.boringkiller.cache.CacheManager;
import com.dravenex.boringkiller.config.DefaultContentParser;

public class BoringKillerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		
		//注入内容后期解析器
		CacheManager manager = CacheManager.getInstance(this);
		manager.setParser(new DefaultContentParser());
	}
}
