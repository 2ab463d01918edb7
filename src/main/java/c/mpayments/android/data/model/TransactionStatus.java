package c.mpayments.android.data.model;

/**
 * Status of a transaction on the server.
 */
public enum TransactionStatus {
	PENDING, COMPLETED, FAILED, NULL, BLOCKED, CANCELED, PIN_RETRY, PIN_VALIDATION, RETRYING, UNKNOWN, USED
}
