package c.mpayments.android.data.model;

/**
 * Status of a payment request on the server.
 */
public enum PaymentStatus {
	OK, PENDING, ERROR, INVALID_UUID
}
