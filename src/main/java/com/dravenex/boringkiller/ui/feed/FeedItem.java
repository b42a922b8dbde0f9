/*
 * Holds one feed entry's values: content id and URL, big picture, share text and picture, and
 * share and favourite counts. Strings start empty and counts start at zero. fromAttributes returns
 * a new, empty item, and ItemXmlParser then fills it in through the setters as the child elements
 * close.
 */
package com.dravenex.boringkiller.ui.feed;

import org.xml.sax.Attributes;

public class FeedItem {
    public String offlineUrl;
    private String contentId = "";
    private String contentUrl = "";
    private String bigPic = "";
    private int shareCount;
    private int favCount;
    private String shareText = "";
    private String sharePic = "";

    public static FeedItem fromAttributes(Attributes attributes) {
        return new FeedItem();
    }

    public String getContentId() {
        return this.contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    // The big picture is ignored once the share picture has been marked "0".
    public void setBigPic(String bigPic) {
        if (!this.sharePic.equals("0")) {
            this.bigPic = bigPic;
        }
    }

    public String getBigPic() {
        return this.bigPic;
    }

    public String getShareText() {
        return this.shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getSharePic() {
        return this.sharePic;
    }

    public void setSharePic(String sharePic) {
        // The value "0" is not stored, so the earlier share picture (empty at first) stays in
        // place; a null argument throws NullPointerException at equals.
        if (!sharePic.equals("0")) {
            this.sharePic = sharePic;
        }
    }

    public int getShareCount() {
        return this.shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getFavCount() {
        return this.favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }
}
