/*
 * Reads the billing section of the descriptor XML with a pull parser. readBillingData looks for a
 * testData child, and readBillingTestData dispatches each of that element's children by tag name.
 * Each set is read through XmlParserUtil and fed to the matching BillingTestData add method, while
 * unknown tags are passed over by skip. Integrity checks run only after the whole testData element
 * is read, so sections may appear in any order, such as purchases before items.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.IOException;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class BillingXmlParser {

	/**
	 * A null namespace makes require and getAttributeValue ignore namespaces.
	 */
	private final String ns = null;
	private final DescriptorXmlParser parentParser;

	public BillingXmlParser(DescriptorXmlParser parentParser) {
		this.parentParser = parentParser;
	}

	public BillingData readBillingData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "billing");

		BillingData billingData = new BillingData();

		// Loops until the enclosing element's end tag, because a reader or skip consumes each
		// child through its own end tag; a handler that stopped early would end the loop on a
		// child's end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals("testData")) {
				billingData.setBillingTestData(readBillingTestData(parser));
			} else {
				skip(parser);
			}
		}
		return billingData;
	}

	public BillingTestData readBillingTestData(XmlPullParser parser) throws Exception {
		parser.require(XmlPullParser.START_TAG, ns, "testData");

		BillingTestData btd = new BillingTestData(shouldUseRemoteTestDataService(parser));

		Set<SimulatedItem> simulatedItems;
		Set<Item> testGpItems;
		Set<SimulatedPurchase> simulatedPurchases;
		Set<ConditionResponse.IsBillingSupportedResponse> isBillingSupportedResponses;
		Set<ConditionResponse.OnQueryItemFilterResponse> ownedItems;
		Set<ConditionResponse.OnQueryItemFilterResponse> itemDetails;
		Set<ConditionResponse.ConsumePurchaseResponse> consumeResponses;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name.equals("items")) {
				simulatedItems = XmlParserUtil.readSet(parser, SimulatedItem.class, "items");
				btd.addAllItems(simulatedItems);
			} else if (name.equals("gpItemCsvImport")) {
				GooglePlayCsvImporter gpSpec = XmlParserUtil.newInstance(parser, GooglePlayCsvImporter.class);

				// A CSV that fails to load is logged as a warning and its items are left out,
				// while the rest of testData is still read.
				testGpItems = null;
				try {
					testGpItems = gpSpec.loadGooglePlayCsvFile(parentParser);
				} catch (Exception e) {
					FSdkTestLog.warn("Could not parse Google Play CSV file " + gpSpec.getAssetFilePath() + ": " + e.getMessage());
				}
				if (testGpItems != null) {
					btd.addAllItems(testGpItems);
				}
			} else if (name.equals("purchases")) {
				simulatedPurchases = XmlParserUtil.readSet(parser, SimulatedPurchase.class, "purchases");
				btd.addPurchases(simulatedPurchases);
			} else if (name.equals("isBillingSupported")) {
				isBillingSupportedResponses = XmlParserUtil.readSet(parser, ConditionResponse.IsBillingSupportedResponse.class, "isBillingSupported");
				for (ConditionResponse<ItemType> conditionEntry : isBillingSupportedResponses) {
					btd.addBillingSupportedResponse(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("getPurchases")) {
				ownedItems = XmlParserUtil.readSet(parser, ConditionResponse.OnQueryItemFilterResponse.class, "getPurchases");
				for (ConditionResponse<OnQueryItemFilter> conditionEntry : ownedItems) {
					btd.addOwnedItem(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("getItemDetails")) {
				itemDetails = XmlParserUtil.readSet(parser, ConditionResponse.OnQueryItemFilterResponse.class, "getItemDetails");
				for (ConditionResponse<OnQueryItemFilter> conditionEntry : itemDetails) {
					btd.addItemDetails(conditionEntry.input, conditionEntry.output);
				}
			} else if (name.equals("consumePurchase")) {
				consumeResponses = XmlParserUtil.readSet(parser, ConditionResponse.ConsumePurchaseResponse.class, "consumePurchase");
				for (ConditionResponse<String> conditionEntry : consumeResponses) {
					btd.addConsumeResponses(conditionEntry.input, conditionEntry.output);
				}
			} else {
				skip(parser);
			}
		}
		// Confirms that the loop ended on testData's own end tag before the data is checked.
		parser.require(XmlPullParser.END_TAG, ns, "testData");

		btd.checkIntegrity();
		return btd;
	}

	private boolean shouldUseRemoteTestDataService(XmlPullParser parser) throws Exception {
		String useRemoteTestDataService = parser.getAttributeValue(ns, "useRemoteTestDataService");
		// The match ignores case, so "TRUE" gives true, while a missing attribute or any other
		// value, such as "yes", gives false.
		return useRemoteTestDataService == null ? false : useRemoteTestDataService.toLowerCase().equals("true");
	}

	/**
	 * Counts nesting depth so the parser is left on the end tag of the element it started on, and
	 * it must be called on a start tag. For <a><b/></a> the depth goes 1, 2, 1, 0 and stops at
	 * </a>.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
}
