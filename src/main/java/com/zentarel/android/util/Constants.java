/*
 * Holds shared values for the billing library: retry tuning, server base addresses, HTTP status
 * codes, action and platform names, numeric codes, and string forms of status enums. Literal
 * primitives and strings here are compile-time constants that Java copies into the classes that
 * read them, so changing one needs those classes rebuilt. The status strings are instead computed
 * from each enum's toString() when this class is initialized, so they track the enum and are never
 * inlined.
 */
package com.zentarel.android.util;

import c.mpayments.android.data.model.BillingPeriod;
import c.mpayments.android.data.model.PaymentStatus;
import c.mpayments.android.data.model.PaymentType;
import c.mpayments.android.data.model.RequestStatus;
import c.mpayments.android.data.model.ResponseStatus;
import c.mpayments.android.data.model.ServiceStatus;
import c.mpayments.android.data.model.TransactionStatus;

/**
 * Billing library constants
 */
public class Constants {

     /**
      * A compile-time boolean, so the compiler may drop any branch guarded by it when it is set to
      * false.
      */
     public static final boolean LOGGING_ENABLED = true;

    /**
     * HTTP call retry limit before abandoning
     */
    public static final int RETRY_LIMIT = 4;

    /**
     * Time delay between retries
     */
    public static final int RETRY_DELAY_SECONDS = 5;

    /**
     * Mobile originated message type
     */
    public static final String MO_TYPE = "MO";

    /**
     * Mobile terminated message type
     */
    public static final String MT_TYPE = "MT";

    /**
     * The secure and plain base addresses differ only in scheme, HTTPS versus HTTP, and neither
     * ends with a slash, so a path joined to either needs its own leading slash.
     */
    public static final String API_URL_SECURE = "https://api.billing.example";

    public static final String API_URL = "http://api.billing.example";
    /**
     * API version
     */
    public static final String API_VERSION = "1_2";

    /**
     * HTTP call result definition for success
     */
    public static final int HTTP_OK = 200;

    /**
     * HTTP call result definition for success
     */
    public static final int HTTP_NO_CONTENT = 204;

    /**
     * HTTP call result definition for not found
     */
    public static final int HTTP_NOT_FOUND = 404;

    /**
     * Action name in lower case, like the version action below.
     */
    public static final String ACTION_GET_ALL = "getall";

    /**
     * Platform identifier in upper case, unlike the lower-case action names.
     */
    public static final String PLATFORM_ANDROID = "ANDROID";

    /**
     * Methods for API communication
     */
    public static final String ACTION_GET_VERSION = "getversion";

    /**
     * Its value, 1, equals the first result and state values, so a plain int does not show which
     * group it came from.
     */
    public static final int MODE_ONE = 1;

    public static final String LIBRARY_NAME = "mpayments-android";

    /**
     * This file name must match the font asset exactly. ListItemAdapter and CountryByIpOperation load
     * it for right-to-left text below API level 11.
     */
    public static final String ARABIC_FONT_FILE = "DroidSansArabic.ttf";

    /**
     * Each value is the same number as the digits in its field name, so changing a value without
     * renaming the field leaves the two out of step.
     */
    public static final int CODE_12301500 = 12301500;
    public static final int CODE_15001501 = 15001501;
    public static final int CODE_15001502 = 15001502;
    public static final int CODE_15001503 = 15001503;
    public static final int CODE_15001504 = 15001504;
    public static final int CODE_198001502 = 198001502;
    public static final int CODE_198001503 = 198001503;
    public static final int CODE_198001504 = 198001504;
    public static final int CODE_198001505 = 198001505;
    public static final int CODE_198001506 = 198001506;
    public static final int CODE_198001507 = 198001507;
    public static final int CODE_198001508 = 198001508;
    public static final int CODE_198001509 = 198001509;
    

    
    /**
     * Intent action text; a sender and a receiver match only when both use exactly this string,
     * letter case included.
     */
    public static final String PURCHASE_REQUEST_ACTION = "com.centili.PURCHASE_REQUEST";

    /**
     * The six results run from 1 to 6 with no zero, so 0 matches none of them.
     */
    public static final int RESULT_ONE = 1;

    public static final int RESULT_TWO = 2;

    public static final int RESULT_THREE = 3;

    public static final int RESULT_FOUR = 4;

    public static final int RESULT_FIVE = 5;

    public static final int RESULT_SIX = 6;
  

    /**
     * The three states reuse 1 to 3, overlapping the result values, so a state and a result cannot
     * be told apart by value alone.
     */
    public static final int STATE_ONE = 1;

	public static final int STATE_TWO = 2;

	public static final int STATE_THREE = 3;

    /**
     * Read from ServiceStatus at class initialization, so each string is whatever that enum's
     * toString() returns. As they are not compile-time constants, these strings cannot serve as
     * switch case labels; compare them with equals().
     */
    public static final String SUBSCRIPTION_STATUS_OK = ServiceStatus.OK.toString();
    public static final String SUBSCRIPTION_STATUS_UNEXISTING = ServiceStatus.UNEXISTING.toString();
    public static final String SUBSCRIPTION_STATUS_DISABLED = ServiceStatus.DISABLED.toString();
    public static final String SUBSCRIPTION_STATUS_UNSUPPORTED_MNO =  ServiceStatus.UNSUPORTED_MNO.toString();
    public static final String SUBSCRIPTION_STATUS_UNSUPPORTED_COUNTRY =  ServiceStatus.UNSUPORTED_COUNTRY.toString();

    /**
     * Filled from PaymentStatus the same way, so renaming an enum constant changes the text held
     * here and breaks any comparison against the old text.
     */
    public static final String PAYMENT_STATUS_OK =  PaymentStatus.OK.toString();
    public static final String PAYMENT_STATUS_PENDING =  PaymentStatus.PENDING.toString();
    public static final String PAYMENT_STATUS_ERROR =  PaymentStatus.ERROR.toString();
    public static final String PAYMENT_STATUS_INVALID_UUID =  PaymentStatus.INVALID_UUID.toString();

    /**
     * TRANSACTION_STATUS_NULL holds the text of the enum value named NULL, not a Java null.
     */
    public static final String TRANSACTION_STATUS_PENDING =  TransactionStatus.PENDING.toString();
    public static final String TRANSACTION_STATUS_COMPLETED = TransactionStatus.COMPLETED.toString();
    public static final String TRANSACTION_STATUS_FAILED = TransactionStatus.FAILED.toString();
    public static final String TRANSACTION_STATUS_NULL = TransactionStatus.NULL.toString();
    public static final String TRANSACTION_STATUS_BLOCKED = TransactionStatus.BLOCKED.toString();
    public static final String TRANSACTION_STATUS_CANCELED = TransactionStatus.CANCELED.toString();
    public static final String TRANSACTION_STATUS_PIN_RETRY = TransactionStatus.PIN_RETRY.toString();
    public static final String TRANSACTION_STATUS_PIN_VALIDATION = TransactionStatus.PIN_VALIDATION.toString();
    public static final String TRANSACTION_STATUS_RETRYING = TransactionStatus.RETRYING.toString();
    public static final String TRANSACTION_STATUS_UNKNOWN = TransactionStatus.UNKNOWN.toString();
    public static final String TRANSACTION_STATUS_USED =  TransactionStatus.USED.toString();

    /**
     * Request and response statuses share names such as ACCEPTED and BANNED but come from two
     * different enums, so a pair matches only if both enums produce the same text.
     */
    public static final String REQUEST_ACCEPTED =  RequestStatus.ACCEPTED.toString();
    public static final String REQUEST_INVALID_REQUEST = RequestStatus.INVALID_REQUEST.toString();
    public static final String REQUEST_INVALID_SERVICE =  RequestStatus.INVALID_SERVICE.toString();
    public static final String REQUEST_UNAUTHORIZED = RequestStatus.UNAUTHORIZED.toString();
    public static final String REQUEST_BANNED = RequestStatus.BANNED.toString();
    public static final String REQUEST_INVALID_MSISDN = RequestStatus.INVALID_MSISDN.toString();
    public static final String REQUEST_INVALID_PRICE = RequestStatus.INVALID_PRICE.toString();
    public static final String REQUEST_INACTIVE = RequestStatus.INACTIVE.toString();
    public static final String REQUEST_SERVER_ERROR = RequestStatus.SERVER_ERROR.toString();

    public static final String RESPONSE_ACCEPTED = ResponseStatus.ACCEPTED.toString();
    public static final String RESPONSE_INVALID_REQUEST =  ResponseStatus.INVALID_REQUEST.toString();
    public static final String RESPONSE_INVALID_SERVICE =  ResponseStatus.INVALID_SERVICE.toString();
    public static final String RESPONSE_UNAUTHORIZED = ResponseStatus.UNAUTHORIZED.toString();
    public static final String RESPONSE_BANNED = ResponseStatus.BANNED.toString();
    public static final String RESPONSE_INVALID_MSISDN = ResponseStatus.INVALID_MSISDN.toString();
    public static final String RESPONSE_INVALID_PRICE = ResponseStatus.INVALID_PRICE.toString();
    public static final String RESPONSE_INVALID_PIN = ResponseStatus.INVALID_PIN.toString();
    public static final String RESPONSE_EXISTING_SUBSCRIPTION = ResponseStatus.EXISTING_SUBSCRIPTION.toString();
    public static final String RESPONSE_NONEXISTING_SUBSCRIPTION = ResponseStatus.NONEXISTING_SUBSCRIPTION.toString();
    public static final String RESPONSE_INACTIVE = ResponseStatus.INACTIVE.toString();
    public static final String RESPONSE_SERVER_ERROR = ResponseStatus.SERVER_ERROR.toString();
    public static final String RESPONSE_OK =  ResponseStatus.OK.toString();
    /**
     * The field name and the ResponseStatus constant it reads are spelled differently, so a search
     * for one does not find the other.
     */
    public static final String RESPONSE_MSISDN_REQUIRED =  ResponseStatus.MSISDN_REQUERED.toString();


    /**
     * Billing periods from day to year, as text from BillingPeriod.
     */
    public static final String PERIOD_DAY =  BillingPeriod.DAY.toString();
    public static final String PERIOD_WEEK =  BillingPeriod.WEEK.toString();
    public static final String PERIOD_MONTH =  BillingPeriod.MONTH.toString();
    public static final String PERIOD_YEAR =  BillingPeriod.YEAR.toString();

    /**
     * Payment type strings from PaymentType, one for each of the six constants referenced here.
     */
    public static final String PAYMENT_TYPE_PREMIUM = PaymentType.PREMIUM.toString();
    public static final String PAYMENT_TYPE_URL_REDIRECT = PaymentType.URL_REDIRECT.toString();
    public static final String PAYMENT_TYPE_PIN = PaymentType.PIN.toString();
    public static final String PAYMENT_TYPE_CUSTOM_PAGE = PaymentType.CUSTOM_PAGE.toString();
    public static final String PAYMENT_TYPE_DOUBLE_OPT_IN = PaymentType.DOUBLE_OPT_IN.toString();
    public static final String PAYMENT_TYPE_HANDSHAKE = PaymentType.HANDSHAKE.toString();

    
}
