/*
 * XmlPullParser helpers: readText returns an element's text and leaves the parser on an end tag,
 * and readAttribute finds an attribute by case-insensitive name.
 */
package com.fennora.faridlatrach;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {
	public static String readText(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		String text = parser.nextText();
		// The extra nextTag runs only when nextText did not already stop on END_TAG.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return text;
	}

	public static String readAttribute(XmlPullParser parser, String attrName) {
		String value = "";
		// A null or empty name, or no match, gives an empty string; with duplicate names, the
		// first match wins.
		if (attrName == null || "".equals(attrName)) return value;
		int size = parser.getAttributeCount();
		for (int i = 0; i < size; i++) {
			if (attrName.equalsIgnoreCase(parser.getAttributeName(i))) {
				value = parser.getAttributeValue(i);
				break;
			}
		}
		return value;
	}
}
