package com.dravenex.boringkiller.config;

import com.dravenex.boringkiller.ui.feed.ItemXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ConfigParser {
    /**
     * There is one handler instance per content type, shared by all calls, and it holds per-parse
     * state, so parse is synchronized (downloads run on several threads).
     */
    private static HashMap handlers = new HashMap();

    private static SAXParserFactory saxFactory;

    public static synchronized CachePolicy parse(InputStream content, ContentType cType) throws IOException, ParserConfigurationException, SAXException {
        InputSource is = new InputSource(content);
        XMLReader reader = saxFactory.newSAXParser().getXMLReader();
        try {
            // Turns off external entities; parsers lacking these features keep their defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            // 解析器不支持时保持默认设置
        }

        // Only null and MAIN_ITEMS have registered handlers.
        ConfigHandler handler = (ConfigHandler)handlers.get(cType);

        reader.setContentHandler(handler);
        reader.parse(is);

        CachePolicy p = handler.getPolicy();

        if (p != null) return p;

        // When no policy was built, the error policy is returned, which may be null.
        return handler.getError();
    }

    static {
        // HashMap accepts a null key, which holds the default handler.
        handlers.put(null, new DefaultConfigHandler());
        handlers.put(ContentType.MAIN_ITEMS, new ItemXmlParser());

        saxFactory = SAXParserFactory.newInstance();
        // The handlers match on localName, which SAX fills only with namespaces on.
        saxFactory.setNamespaceAware(true);
    }
}
