/*
 * SAX handler that builds the list of feed items: each item start tag creates a FeedItem and
 * appends it to the policy, and the end tag of each known child element copies getText() into the
 * latest item. Element names match regardless of case, and unknown elements are skipped. The
 * policy is built by CachePolicyFactory for ContentType.MAIN_ITEMS from the duration and enabled
 * strings.
 */
package com.dravenex.boringkiller.ui.feed;

import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.CachePolicyFactory;
import com.dravenex.boringkiller.config.ConfigHandler;
import com.dravenex.boringkiller.config.ContentType;

import org.xml.sax.Attributes;

public class ItemXmlParser extends ConfigHandler {
    /**
     * The item that later child elements fill in; it stays null until the first item tag, so a
     * child element before any item throws NullPointerException.
     */
    private FeedItem currentItem;

    @Override
    protected CachePolicy buildPolicy(String duration, String enabled) {
        return CachePolicyFactory.createPolicyFromStrings(ContentType.MAIN_ITEMS, duration, enabled);
    }

    @Override
    protected void onElementStart(String localName, Attributes attributes) {
        if ("item".equalsIgnoreCase(localName)) {
            // The policy must be an ItemList for the cast below, or adding the item throws
            // ClassCastException.
            FeedItem item = FeedItem.fromAttributes(attributes);
            this.currentItem = item;
            ((ItemList) this.policy).addItem(item);
        }
    }

    @Override
    protected void onElementEnd(String localName) {
        if ("contentid".equalsIgnoreCase(localName)) {
            this.currentItem.setContentId(getText());
        } else if ("contenturl".equalsIgnoreCase(localName)) {
            this.currentItem.setContentUrl(getText());
        } else if ("sharecount".equalsIgnoreCase(localName)) {
            // Integer.valueOf throws NumberFormatException on text that is not a plain decimal
            // integer, for example " 12" with a leading space, and the exception leaves this
            // handler; favcount below behaves the same way.
            this.currentItem.setShareCount(Integer.valueOf(getText()).intValue());
        } else if ("favcount".equalsIgnoreCase(localName)) {
            this.currentItem.setFavCount(Integer.valueOf(getText()).intValue());
        } else if ("bpic".equalsIgnoreCase(localName)) {
            this.currentItem.setBigPic(getText());
        } else if ("sharetext".equalsIgnoreCase(localName)) {
            this.currentItem.setShareText(getText());
        } else if ("sharepic".equalsIgnoreCase(localName)) {
            this.currentItem.setSharePic(getText());
        }
    }
}
