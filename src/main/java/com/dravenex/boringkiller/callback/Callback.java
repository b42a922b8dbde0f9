/*
 * Declares a single no-argument action that callers can run.
 */
package com.dravenex.boringkiller.callback;

public interface Callback {
    public void run();
}
