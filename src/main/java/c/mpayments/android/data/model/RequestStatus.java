package c.mpayments.android.data.model;

/**
 * Status of a request that the server received.
 */
public enum RequestStatus {
	ACCEPTED, INVALID_REQUEST, INVALID_SERVICE, UNAUTHORIZED, BANNED, INVALID_MSISDN, INVALID_PRICE, INACTIVE, SERVER_ERROR
}
