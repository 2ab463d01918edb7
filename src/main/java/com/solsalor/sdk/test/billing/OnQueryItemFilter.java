/*
 * Serves as a map key for the query responses. Two filters match when their type and item-id set
 * are equal, so id order and duplicates don't matter. It is filled either from a call's arguments
 * or from an input XML tag.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.ItemType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * The input of a getItemDetails or getPurchases call: an item type and a set of item ids (empty for
 * all). In the XML: &lt;input type="IN_APP" itemIds="a,b"/&gt;.
 */
class OnQueryItemFilter implements XmlParserUtil.IXmlParser {

	ItemType type;
	Set<String> itemIds = new HashSet<String>();

	public OnQueryItemFilter() {
	}

	public OnQueryItemFilter(ItemType type, List<String> itemIds) {
		this.type = type;
		// itemIds must not be null, or addAll throws.
		this.itemIds.addAll(itemIds);
	}

	@Override
	public String xmlTagName() {
		return "input";
	}

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
		type = XmlParserUtil.getItemTypeFromAttribute(xmlPullParser, nameSpace);
		String ids = xmlPullParser.getAttributeValue(nameSpace, "itemIds");
		if (ids != null && ids.trim().length() > 0) {
			// Splits on commas and drops the whitespace around them: " a , b " trims to "a , b"
			// and gives {a, b}; a blank or missing attribute leaves the set empty.
			itemIds.addAll(Arrays.asList(ids.trim().split("\\s*,\\s*")));
		}
	}

	@Override
	public void validateXml() {
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OnQueryItemFilter && type == ((OnQueryItemFilter) o).type
				&& itemIds.equals(((OnQueryItemFilter) o).itemIds);
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException while type is null.
		return 31 * type.hashCode() + itemIds.hashCode();
	}

	@Override
	public String toString() {
		return "{type: " + type + ", itemIds: " + itemIds + "}";
	}
}
