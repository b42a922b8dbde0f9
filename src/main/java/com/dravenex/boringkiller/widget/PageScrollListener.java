package com.dravenex.boringkiller.widget;

/**
 * Page events of TouchPageView: loadMore when the last pages come near, onPageChanged after each
 * page change.
 */
public interface PageScrollListener {
    public void loadMore();

    public void onPageChanged();
}
