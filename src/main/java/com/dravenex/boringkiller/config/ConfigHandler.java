/*
 * SAX handler base that turns a root data element into a CachePolicy through the subclass's
 * buildPolicy. It tracks element depth and passes every nested element to the onElementStart and
 * onElementEnd hooks. Subclasses read an element's trimmed text with getText inside onElementEnd.
 * Callers read getPolicy, or getError when there is no policy. startDocument resets all state, so
 * one instance can serve parses one after another but not at the same time.
 */
package com.dravenex.boringkiller.config;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ConfigHandler extends DefaultHandler {
    /**
     * After reset this is -1, so the root element reaches depth 0 once startElement increments it;
     * in <data><item/></data>, item is at depth 1.
     */
    private int depth;
    //是否处于读取data中的数据状态
    private boolean inData;

    private boolean errorMode;
    private boolean inMsg;

    protected CachePolicy policy;
    private ErrorPolicy error;

    /**
     * Gathers character data across several characters callbacks, because SAX may split one text
     * node into pieces.
     */
    private StringBuffer text = new StringBuffer();

    protected abstract CachePolicy buildPolicy(String duration, String enabled);

    protected void reset() {
        depth = -1;
        inData = false;
        errorMode = false;
        inMsg = false;

        policy = null;
        error = null;
    }

    /**
     * No-op hook; subclasses override it to consume an element's text before the buffer is
     * cleared.
     */
    protected void onElementEnd(String localName) {

    }

    protected String getText() {
        return text.toString().trim();
    }

    protected void onElementStart(String localName, Attributes attributes) {

    }

    public final ErrorPolicy getError() {
        return error;
    }

    public final CachePolicy getPolicy() {
        return policy;
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        text.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * The root's end, at depth 0, skips the hook. Depth is decremented in every case so it matches
     * the increment in startElement.
     */
    public void endElement(String uri, String localName, String qName) {
        if (depth != 0) {
            if (!errorMode) {
                onElementEnd(localName);
                // Clearing only after the hook means onElementEnd sees the text gathered since the
                // previous element ended.
                text = text.delete(0, text.length());
            }
            if (inMsg && "msg".equalsIgnoreCase(localName)) error.setMessage(text.toString().trim());
        }
        depth--;
    }

    public void startDocument() throws SAXException {
        reset();
        super.startDocument();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;

        // Only the root element and error mode are handled here; every other element goes to the
        // subclass hook.
        if (depth == 0 || errorMode) {
            if (depth == 0 && "data".equalsIgnoreCase(localName)) {
                inData = true;
                // For a subclass that uses createPolicyFromStrings, these strings give a 1000 ms
                // policy with caching enabled.
                this.policy = buildPolicy("1000", "1");
            }
            if (errorMode && depth == 1 && "msg".equalsIgnoreCase(localName)) {
                inMsg = true;
                int code = 0;
                try {
                    // A missing or non-numeric code attribute makes parseInt throw; the exception
                    // is printed and the code stays 0.
                    code = Integer.parseInt(attributes.getValue("code"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                error.setCode(code);
            }
        } else {
            onElementStart(localName, attributes);
        }
    }
}
