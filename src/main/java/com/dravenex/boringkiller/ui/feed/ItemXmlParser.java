package com.dravenex.boringkiller.ui.feed;

import com.dravenex.boringkiller.config.CachePolicy;
import com.dravenex.boringkiller.config.CachePolicyFactory;
import com.dravenex.boringkiller.config.ConfigHandler;
import com.dravenex.boringkiller.config.ContentType;

import org.xml.sax.Attributes;

/**
 * SAX handler that fills an ItemList with one FeedItem per item element, in document order.
 */
public class ItemXmlParser extends ConfigHandler {
    private FeedItem currentItem;

    @Override // com.dravenex.boringkiller.config.ConfigHandler
    protected CachePolicy buildPolicy(String str, String str2) {
        return CachePolicyFactory.createPolicyFromStrings(ContentType.MAIN_ITEMS, str, str2);
    }

    @Override // com.dravenex.boringkiller.config.ConfigHandler
    protected void onElementStart(String str, Attributes attributes) {
        if ("item".equalsIgnoreCase(str)) {
            FeedItem fromAttributes = FeedItem.fromAttributes(attributes);
            // Later end tags write into this item, so field elements must come after an item start
            // tag; before the first one, currentItem is null.
            this.currentItem = fromAttributes;
            ((ItemList) this.policy).addItem(fromAttributes);
        }
    }

    @Override // com.dravenex.boringkiller.config.ConfigHandler
    protected void onElementEnd(String str) {
        if ("contentid".equalsIgnoreCase(str)) {
            this.currentItem.setContentId(getText());
        } else if ("contenturl".equalsIgnoreCase(str)) {
            this.currentItem.setContentUrl(getText());
        } else if ("sharecount".equalsIgnoreCase(str)) {
            // Integer.valueOf throws NumberFormatException for empty or non-numeric text, such as
            // " 3" with a space.
            this.currentItem.setShareCount(Integer.valueOf(getText()).intValue());
        } else if ("favcount".equalsIgnoreCase(str)) {
            this.currentItem.setFavCount(Integer.valueOf(getText()).intValue());
        } else if ("bpic".equalsIgnoreCase(str)) {
            this.currentItem.setBigPic(getText());
        } else if ("sharetext".equalsIgnoreCase(str)) {
            this.currentItem.setShareText(getText());
        } else if ("sharepic".equalsIgnoreCase(str)) {
            this.currentItem.setSharePic(getText());
        }
    }
}
