package c.mpayments.android.data.model;

/**
 * How the user pays: the server names it in its answer.
 */
public enum PaymentType {
	PREMIUM, URL_REDIRECT, PIN, CUSTOM_PAGE, DOUBLE_OPT_IN, HANDSHAKE
}
