package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * Adds the in-app products of a Google Play product CSV file in the assets:
 * &lt;gpItemCsvImport assetFilePath="items.csv" priceCurrencyCode="GBP"/&gt;.
 * <p/>
 * The file has a header line, then one product a line in Google Play's columns: Product ID,
 * Published State, Purchase Type, Auto Translate, "Locale; Title; Description", Auto Fill Prices,
 * Price (in micros of the given currency). Fields hold no commas.
 */
class GooglePlayCsvImporter implements XmlParserUtil.IXmlParser {

	private String assetFilePath;
	private String priceCurrencyCode;

	public String getAssetFilePath() {
		return assetFilePath;
	}

	@Override
	public String xmlTagName() {
		return "gpItemCsvImport";
	}

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
		assetFilePath = xmlPullParser.getAttributeValue(nameSpace, "assetFilePath");
		priceCurrencyCode = xmlPullParser.getAttributeValue(nameSpace, "priceCurrencyCode");
	}

	@Override
	public void validateXml() {
		if (assetFilePath == null || priceCurrencyCode == null) {
			throw new IllegalArgumentException("gpItemCsvImport needs assetFilePath and priceCurrencyCode!");
		}
	}

	public Set<Item> loadGooglePlayCsvFile(DescriptorXmlParser parentParser) throws Exception {
		Set<Item> items = new HashSet<Item>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(parentParser.getAssets().open(assetFilePath), "UTF-8"));
		try {
			reader.readLine();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() == 0) {
					continue;
				}
				String[] columns = line.split(",");
				String[] localeTitleDescription = columns[4].split(";");
				long priceAmountMicros = Long.parseLong(columns[6].trim());
				String price = String.format(Locale.US, "%.2f %s", priceAmountMicros / 1000000.0, priceCurrencyCode);
				items.add(new SimulatedItem(columns[0].trim(), ItemType.IN_APP, price, localeTitleDescription[1].trim(),
						localeTitleDescription[2].trim(), priceAmountMicros, priceCurrencyCode));
			}
		} finally {
			reader.close();
		}
		return items;
	}
}
