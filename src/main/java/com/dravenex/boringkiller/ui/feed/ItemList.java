/*
 * Cache policy that also holds the feed items parsed for it, in the order they were added.
 * getItems returns the list itself, not a copy.
 */
package com.dravenex.boringkiller.ui.feed;

import com.dravenex.boringkiller.config.CachePolicy;

import java.util.ArrayList;

public class ItemList extends CachePolicy {
    private ArrayList items;

    public ItemList(long durationMillis, boolean enabled) {
        super(durationMillis, enabled);
        this.items = new ArrayList();
    }

    public ArrayList getItems() {
        return this.items;
    }

    public void addItem(FeedItem feedItem) {
        this.items.add(feedItem);
    }
}
