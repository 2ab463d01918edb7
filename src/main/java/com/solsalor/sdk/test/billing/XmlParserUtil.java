package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

class XmlParserUtil {
	
	/**
	 * Implementations need a public no-arg constructor, because newInstance creates them through
	 * Class.newInstance.
	 */
	interface IXmlParser {
		
		String xmlTagName();
		
		/**
		 * Called with the parser on the element's START_TAG. It may stop on the element's END_TAG
		 * or one event before it.
		 */
		void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception;
		
		void validateXml() throws Exception;
		
	}
	
	static <T extends IXmlParser> T newInstance(XmlPullParser xmlPullParser, Class<T> targetClass) throws Exception {
		return newInstance(xmlPullParser, targetClass, null);
	}
	
	/**
	 * Creates new instance of {@value T} and initializes it with data from given xml.
	 * @param xmlPullParser - xml parser at START_TAG; will be set on END_TAG
	 * @param targetClass - class type to create 
	 * @param nameSpace nameSpace to use
	 * @return new initialized instance of object type {@value T}
	 * @throws Exception
	 */
	static <T extends IXmlParser> T newInstance(XmlPullParser xmlPullParser, Class<T> targetClass, String nameSpace) throws Exception {
		// Created before the try so the failure message can use its tag name. Instantiation
		// failures are therefore not wrapped.
		T obj = targetClass.newInstance();
		
		try {
			xmlPullParser.require(XmlPullParser.START_TAG, nameSpace, obj.xmlTagName());
			obj.parseXml(xmlPullParser, nameSpace);
			obj.validateXml();
			// Steps one event forward only when parseXml stopped short of the END_TAG. The require
			// call then checks that this END_TAG closes the same element.
			if (xmlPullParser.getEventType() != XmlPullParser.END_TAG) xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.END_TAG, nameSpace, obj.xmlTagName());
			return obj;
		} catch (Exception e) {
			throw new Exception("Failed to read element: " + obj.xmlTagName(), e);
		}
	}

	static <T extends IXmlParser> Set<T> readSet(XmlPullParser xmlPullParser, Class<T> targetClass, String listTagName) throws Exception {
		return readSet(xmlPullParser, targetClass, listTagName, null);
	}
	
	static <T extends IXmlParser> Set<T> readSet(XmlPullParser xmlPullParser, Class<T> targetClass, String listTagName, String nameSpace) throws Exception {
		Set<T> list = new HashSet<T>();
		
		try {
			// Required input is a set of elements
			xmlPullParser.require(XmlPullParser.START_TAG, nameSpace, listTagName);
			// Text and whitespace between children are skipped. The first END_TAG seen here
			// belongs to the list, because newInstance consumes each child's own END_TAG.
			while (xmlPullParser.next() != XmlPullParser.END_TAG) {
				if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) continue;

				T obj = newInstance(xmlPullParser, targetClass, nameSpace);
				// Duplicates are found with T's equals and hashCode. A duplicate aborts the whole
				// set with an exception.
				if (!list.contains(obj)) {
					list.add(obj);
				}
				else {
					throw new IllegalArgumentException("Duplicates of for " + obj.xmlTagName() + " are not allowed in " + listTagName + " set!");
				}
			}
			xmlPullParser.require(XmlPullParser.END_TAG, nameSpace, listTagName);
			
			return list;
		} catch (Exception e) {
			throw new Exception("Failed to read set of elements: " + listTagName, e);
		}
	}
	
	static ItemType getItemTypeFromAttribute(XmlPullParser xmlPullParser, String nameSpace) {
		String itemTypeStr = xmlPullParser.getAttributeValue(nameSpace, "type");
		ItemType itemType = ItemType.valueOf(itemTypeStr);
		if (itemType == null) {
			throw new IllegalArgumentException("Invalid item type: " + itemTypeStr);
		}
		
		return itemType;
	}
	
}
