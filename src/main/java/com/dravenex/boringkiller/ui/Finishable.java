/*
 * Contract for closing a host screen; ShowImageActivity passes itself to its image view as one.
 */
package com.dravenex.boringkiller.ui;

public interface Finishable {
    public void finish();
}
