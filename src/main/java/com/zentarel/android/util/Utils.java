package com.zentarel.android.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsMessage;
import android.util.TypedValue;
import android.view.View;

import c.mpayments.android.data.model.PaymentInfo;
import c.mpayments.android.data.model.Price;

import java.lang.reflect.Method;

/**
 * Utility methods for the SDK.
 */
public final class Utils {

    public static final String LOG_TAG = "Utils";


    /**
     * Converts dp value to pixels.
     *
     * @param context
     * @param dps
     * @return
     */
    public static int dpToPx(Context context, float dps) {
        // The cast truncates toward zero. For example, 10 dp at density 1.5 gives 15.0, which
        // becomes 15 px, and 0.5 dp at density 1.0 gives 0 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    /**
     * Search in price list, and return price item's index, if it's found
     *
     * @param price
     * @param paymentInfo
     * @return
     */
    public static int findPriceIndex(Double price, PaymentInfo paymentInfo) {
        // Amounts must match exactly under Double.compare. Returns -1 when paymentInfo is null or
        // no price matches. price must not be null, because it is unboxed.
        if (paymentInfo != null) {
            for (int i = 0; i < paymentInfo.getPrices().size(); i++) {
                if (Double.compare(((Price) paymentInfo.getPrices().get(i)).getAmount(), price) == 0) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    /**
     * Create formated label from price info
     *
     * @param price
     * @return
     */
    public static String formatPriceLabel(Price price) {
        // The display currency is preferred when present. For example, amount 2.0 with currency
        // "EUR" gives "2.0 EUR".
        String c = price.getDisplayCurrency()!=null ? price.getDisplayCurrency() : price.getCurrency();
        StringBuilder sb = new StringBuilder();
        sb.append(price.getAmount()).append(" ").append(c);

        return sb.toString();
    }


    /**
     * Extracts only numeric values from MSISDN.
     *
     * @param originalMsisdn String containing digits (could be formated)
     * @return formated string containing only digits
     */
    public static String extractDigits(String originalMsisdn) {
        // Keeps the ASCII digits 0 to 9, plus a '+' only in the first position. For example, "+1
        // (55) 5-0" gives "+15550". A null input throws.
        String finalMsisdn = "";
        for (int i=0; i < originalMsisdn.length(); i++) {
            String c = originalMsisdn.substring(i,i+1);
            if (c.equals("+") && i == 0) {
                finalMsisdn += c;
            } else if ("0123456789".indexOf(c) > -1) {
                finalMsisdn += c;
            }
        }
        return finalMsisdn;
    }


    /**
     * Records an outgoing SMS to sent messages in order the user can see some activity.
     *
     * @param msisdn phone number which the SMS was sent to
     * @param text message content
     */
    public static void saveOutgoingSms(ContentResolver contentResolver, String msisdn, String text) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDRESS, msisdn);
        values.put(COLUMN_TYPE, SMS_TYPE_SENT);
        values.put(COLUMN_BODY, text);

        try {
            // A failed insert is logged and swallowed, so the caller never learns whether the
            // record was stored.
            contentResolver.insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception e) {
            Logger.log("Error while putting outgoing sms to outbox database: " + e.getLocalizedMessage(), LOG_TAG);
        }
    }


    /**
     * Records an incoming SMS to inbox messages in order the user can see some activity.
     *
     * @param messages
     * @param messageLabel
     */
    public static void saveIncomingSms(ContentResolver contentResolver, SmsMessage messages[],
                                       String messageLabel) {

        try {
            ContentValues values = new ContentValues();
            // Address, time and status come from the first PDU only. The stored body is
            // messageLabel, not the message text. An empty array throws here and ends up in the
            // catch.
            values.put(COLUMN_ADDRESS, messages[0].getOriginatingAddress()); // FROM
            values.put(COLUMN_DATE, messages[0].getTimestampMillis());
            // Both the read and seen columns are written as 0.
            values.put(COLUMN_READ, SMS_UNREAD);
            values.put(COLUMN_STATUS, messages[0].getStatus());
            values.put(COLUMN_TYPE, SMS_TYPE_INBOX);
            values.put(COLUMN_SEEN, SMS_NOT_SEEN);
            values.put(COLUMN_BODY, messageLabel); // TEXT

            contentResolver.insert(Uri.parse(SMS_CONTENT_URI), values);

        } catch (Exception e) {
            Logger.log("Error while putting incoming sms to inbox database: " + e.getLocalizedMessage(), LOG_TAG);
        }

    }

    /**
     * Displays the scroll bar on the LEFT side where the platform supports it.
     *
     * @param scrollView
     */
    public static void setScrollbarOnLeft(View scrollView) {
        try {
            // setVerticalScrollbarPosition appeared only in API level 11, so it is looked up by
            // reflection. SCROLLBAR_POSITION_LEFT is an int constant copied in at build time, so
            // referencing it does not fail on older platforms.
            Method setVerticalScrollbarPosition = scrollView.getClass().getMethod("setVerticalScrollbarPosition", int.class);
            setVerticalScrollbarPosition.invoke(scrollView, android.view.View.SCROLLBAR_POSITION_LEFT);
        } catch (Exception e) {
            Logger.log("Cannot display scroll bar on LEFT side.", LOG_TAG);
        }
    }

    /**
     * Helper method to increase readability.
     *
     * @param permission permission name
     * @param context activity context
     * @return true if permission is granted
     */
    public static boolean hasPermission(String permission, Context context) {
        // Any result other than PERMISSION_DENIED counts as granted.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_DENIED;
    }


    /**
     * This is the extras key under which SMS broadcasts carry their raw PDUs.
     */
    public static final String PDU_KEY = "pdus";
    public static final String SMS_CONTENT_URI = "content://sms";

    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PERSON = "person";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_SEEN = "seen";

    public static final int SMS_READ = 1;
    /**
     * In the platform SMS provider, type 2 means sent and type 1 means inbox.
     */
    public static final int SMS_TYPE_SENT = 2;
    public static final int SMS_TYPE_INBOX = 1;

    public static final int SMS_UNREAD = 0;
    public static final int SMS_NOT_SEEN = 0;
    public static final int SMS_SEEN = 1;
	
	/* Find price in alternative currency from PaymentInfo*/
    public static int findAltPriceIndex(Double price,
			PaymentInfo paymentInfo) {
    	// Same exact-match rule as findPriceIndex, applied to the alternative-currency list.
    	if (paymentInfo != null) {
        	for(int i=0; i<paymentInfo.getAltPrices().size(); i++) {
        		if (Double.compare(((Price) paymentInfo.getAltPrices().get(i)).getAmount(), price) == 0) {
                		return i;
        		}
        	}
        	return -1;
    	} else  {
    		return -1;
    	}
	}


    public static boolean isValidPhoneNumber(String phoneNumber) {
        // The pattern allows an optional '+', then only digits. The whole string must be 5 to 25
        // characters long. A null input throws.
        if(!phoneNumber.matches("\\+?[0-9]+") || phoneNumber.length() < 5 || phoneNumber.length() > 25) {
            return false;
        } else {
            return true;
        }
    }

    public static String normalizeMsisdn(String msisdn) {
        // Throws NumberFormatException if the MCC is not numeric. The default "0" parses.
        Integer mcc = Integer.parseInt(SimInfo.getMcc());
        // get dialing code from mcc
        String code = CountryCodes.getDialingCode(mcc);

        if(code == null){
            return null;
        } else {

            // Example with dialing code "12": "0012034" becomes "12034", then "034", then "34",
            // and is returned as "1234". Returns null when the MCC has no dialing code.
            msisdn = (msisdn.startsWith("00"))?msisdn.substring(2):msisdn;
            msisdn = msisdn.replace("+", "");

            // delete the full prefix if exists
            msisdn = (msisdn.startsWith(code))?msisdn.substring(code.length()):msisdn;

            // delete next zero that is possibly present
            msisdn = (msisdn.startsWith("0"))?msisdn.substring(1):msisdn;

            // insert code at the beginning
            return code + msisdn;
        }
    }

    public static boolean isValidLength(String s) {
        // The 25-character cap matches the upper bound in isValidPhoneNumber. A null input throws.
        return s.length() > 0 && s.length() <= 25;
    }



}
