/*
 * Parses one condition element of a response table into an input and an OutputResponse. parseXml
 * hands each input child to the subclass's parseXmlInputCondition and each output child to
 * XmlParserUtil. validateXml rejects a condition missing either part. The subclasses read the
 * input as an item type attribute, a query filter element or a purchaseToken attribute.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import org.xmlpull.v1.XmlPullParser;

abstract class ConditionResponse<T> implements XmlParserUtil.IXmlParser {

	T input;
	OutputResponse output;

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
		// Each input or output reader must leave the parser on that child's end tag so that this
		// loop stops on the condition's own end tag; a repeated input or output overwrites the
		// earlier one.
		while (xmlPullParser.next() != XmlPullParser.END_TAG) {
			if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if ("input".equals(xmlPullParser.getName())) {
				input = parseXmlInputCondition(xmlPullParser, nameSpace);
			} else if ("output".equals(xmlPullParser.getName())) {
				output = XmlParserUtil.newInstance(xmlPullParser, OutputResponse.class, nameSpace);
			}
		}
	}

	abstract T parseXmlInputCondition(XmlPullParser xmlPullParser, String nameSpace) throws Exception;

	@Override
	public void validateXml() throws Exception {
		if (input == null) {
			throw new IllegalArgumentException("Condition cannot have null input!");
		} else if (output == null) {
			throw new IllegalArgumentException("Condition cannot have null ouput!");
		}
	}

	@Override
	public String xmlTagName() {
		return "condition";
	}

	@Override
	public String toString() {
		return "INPUT CONDITION: " + input + " --> OUTPUT: " + output;
	}

	public static class IsBillingSupportedResponse extends ConditionResponse<ItemType> {

		@Override
		ItemType parseXmlInputCondition(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
			// The input element must be empty: the event after its start tag has to be its end
			// tag, so text or children inside it make require throw.
			xmlPullParser.require(XmlPullParser.START_TAG, nameSpace, "input");
			ItemType type = XmlParserUtil.getItemTypeFromAttribute(xmlPullParser, nameSpace);
			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.END_TAG, nameSpace, "input");
			return type;
		}
	}

	public static class OnQueryItemFilterResponse extends ConditionResponse<OnQueryItemFilter> {

		@Override
		OnQueryItemFilter parseXmlInputCondition(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
			return XmlParserUtil.newInstance(xmlPullParser, OnQueryItemFilter.class, nameSpace);
		}
	}

	public static class ConsumePurchaseResponse extends ConditionResponse<String> {

		@Override
		String parseXmlInputCondition(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
			xmlPullParser.require(XmlPullParser.START_TAG, nameSpace, "input");

			// A missing attribute yields a null token, which validateXml then rejects.
			String purchaseToken = xmlPullParser.getAttributeValue(nameSpace, "purchaseToken");

			xmlPullParser.next();
			xmlPullParser.require(XmlPullParser.END_TAG, nameSpace, "input");
			return purchaseToken;
		}
	}
}
