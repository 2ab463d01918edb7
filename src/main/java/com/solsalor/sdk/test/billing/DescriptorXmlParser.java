package com.solsalor.sdk.test.billing;

import android.content.res.AssetManager;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the descriptor XML: &lt;flexion&gt;&lt;billing&gt;...&lt;/billing&gt;&lt;/flexion&gt;. Files that
 * it names, such as a CSV import, are read from the same assets.
 */
class DescriptorXmlParser {

	private final AssetManager assets;

	DescriptorXmlParser(AssetManager assets) {
		this.assets = assets;
	}

	AssetManager getAssets() {
		return assets;
	}

	FlexionDescriptor parseXml(InputStream in) throws Exception {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "flexion");
			parser.nextTag();
			return new FlexionDescriptor(new BillingXmlParser(this).readBillingData(parser));
		} finally {
			in.close();
		}
	}
}
