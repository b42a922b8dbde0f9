/*
 * Hands each message that CacheManager.deliverResult posts back to that manager's dispatchMessage,
 * on the handler's Looper thread.
 */
package com.dravenex.boringkiller.cache;

import android.os.Handler;
import android.os.Message;

class CacheHandler extends Handler {
    final CacheManager manager;

    public CacheHandler(CacheManager manager) {
        this.manager = manager;
    }

    public void handleMessage(Message msg) {
        manager.dispatchMessage(msg);
    }
}
