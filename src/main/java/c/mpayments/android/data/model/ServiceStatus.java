package c.mpayments.android.data.model;

/**
 * Status of a service for the user's operator and country.
 */
public enum ServiceStatus {
	OK, UNEXISTING, DISABLED, UNSUPORTED_MNO, UNSUPORTED_COUNTRY
}
