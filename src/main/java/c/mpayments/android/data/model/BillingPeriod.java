package c.mpayments.android.data.model;

/**
 * Billing period of a subscription.
 */
public enum BillingPeriod {
	DAY, WEEK, MONTH, YEAR
}
