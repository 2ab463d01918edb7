/*
 * Checks the Utils helpers: finding a price in the main or alternative price list of a
 * PaymentInfo, formatting a price label, keeping the digits of a number, validating a phone number
 * and normalising an MSISDN. Normalising reads the static BillingActivity.mcc, which each test
 * that uses it sets beforehand.
 */
package com.zentarel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import c.mpayments.android.BillingActivity;
import c.mpayments.android.data.model.PaymentInfo;
import c.mpayments.android.data.model.Price;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * mcc is static, so it is reset after each test to stop a value set in one test from reaching
     * the next.
     */
    @After
    public void clearOperator() {
        BillingActivity.mcc = null;
    }

    @Test
    public void findsPricesAndAlternativePricesAndFormatsTheirLabels() throws Exception {
        PaymentInfo info = new PaymentInfo(new JSONObject("{'prices': [{'amount': 1.0, 'currency': 'EUR'},"
                + " {'amount': 2.5, 'currency': 'EUR', 'displayCurrency': '€'}],"
                + " 'altPrices': [{'amount': 120, 'currency': 'RSD'}]}"));
        // findPriceIndex looks only in prices: 2.5 is at index 1, 120 exists only in altPrices and
        // gives -1, and null info gives -1.
        assertEquals(1, Utils.findPriceIndex(2.5, info));
        assertEquals(-1, Utils.findPriceIndex(120.0, info));
        assertEquals(-1, Utils.findPriceIndex(1.0, null));
        // findAltPriceIndex looks only in altPrices: 120 is at index 0, while 2.5 from prices
        // gives -1.
        assertEquals(0, Utils.findAltPriceIndex(120.0, info));
        assertEquals(-1, Utils.findAltPriceIndex(2.5, info));
        assertEquals("1.0 EUR", Utils.formatPriceLabel((Price) info.getPrices().get(0)));
        // When displayCurrency is set, the label shows it in place of currency.
        assertEquals("2.5 €", Utils.formatPriceLabel((Price) info.getPrices().get(1)));
    }

    @Test
    public void keepsTheDigitsOfANumberAndChecksIt() {
        // A leading plus is kept, but a plus inside the number is dropped, as "12+3" becomes
        // "123".
        assertEquals("+15550", Utils.extractDigits("+1 (55) 5-0"));
        assertEquals("123", Utils.extractDigits("12+3"));
        assertTrue(Utils.isValidPhoneNumber("+381641234567"));
        // Too few digits, a letter and too many digits all fail validation.
        assertFalse(Utils.isValidPhoneNumber("+381"));
        assertFalse(Utils.isValidPhoneNumber("38164x1234"));
        assertFalse(Utils.isValidPhoneNumber("12345678901234567890123456"));
    }

    @Test
    public void normalisesAnMsisdnWithTheDiallingCodeOfTheOperatorsCountry() {
        BillingActivity.mcc = "220";
        // With mcc 220, a trunk 0, a leading + and an 00 prefix with a trunk 0 all reduce to
        // 381641234567.
        assertEquals("381641234567", Utils.normalizeMsisdn("0641234567"));
        assertEquals("381641234567", Utils.normalizeMsisdn("+381641234567"));
        assertEquals("381641234567", Utils.normalizeMsisdn("003810641234567"));
        BillingActivity.mcc = "262";
        assertEquals("491701234567", Utils.normalizeMsisdn("01701234567"));
        BillingActivity.mcc = "999";
        // An mcc the code does not know gives null.
        assertNull(Utils.normalizeMsisdn("0641234567"));
    }
}
