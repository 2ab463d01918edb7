/*
 * A null error stands for OK, so isOk is just a null test, and parseXml sets the error only when
 * responseType is given.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;

import org.xmlpull.v1.XmlPullParser;

/**
 * The answer of a condition: OK, or a billing error. In the XML, &lt;output/&gt; is OK and
 * &lt;output responseType="ITEM_UNAVAILABLE" message="..."/&gt; an error.
 */
class OutputResponse implements XmlParserUtil.IXmlParser {

	private BillingError billingError;

	public OutputResponse() {
	}

	public OutputResponse(BillingError billingError) {
		this.billingError = billingError;
	}

	public boolean isOk() {
		return billingError == null;
	}

	public BillingError getBillingError() {
		return billingError;
	}

	@Override
	public String xmlTagName() {
		return "output";
	}

	@Override
	public void parseXml(XmlPullParser xmlPullParser, String nameSpace) throws Exception {
		String responseType = xmlPullParser.getAttributeValue(nameSpace, "responseType");
		if (responseType != null) {
			// valueOf is case-sensitive and throws IllegalArgumentException for any responseType
			// that is not a ResponseType name, e.g. "item_unavailable"; message may be null.
			billingError = new TestBillingErrorImpl(BillingError.ResponseType.valueOf(responseType),
					xmlPullParser.getAttributeValue(nameSpace, "message"));
		}
	}

	@Override
	public void validateXml() {
	}

	@Override
	public String toString() {
		// Logs read "OK" or the error's own form, {BillingError TYPE: message}.
		return isOk() ? "OK" : billingError.toString();
	}
}
