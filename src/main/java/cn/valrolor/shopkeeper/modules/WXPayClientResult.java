package cn.valrolor.shopkeeper.modules;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsed reply of the WeChat pay API: the elements of <xml><key>value</key>...</xml>, such as
 * return_code, return_msg, result_code, prepay_id or trade_state. CDATA values are read as their
 * text.
 */
public class WXPayClientResult {

    private final HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Throws when the reply is not XML.
     */
    public WXPayClientResult(String xmlResult) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlResult));
        int eventType;
        while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
            // Each child of the root is one key; its text (possibly empty) is the value.
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                String key = parser.getName();
                values.put(key, parser.nextText());
            }
        }
    }

    /**
     * The text of the element named key, "" for an empty one, or null when the reply has no such
     * element.
     */
    public String get(String key) {
        return values.get(key);
    }
}
