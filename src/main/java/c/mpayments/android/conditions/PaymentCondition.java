package c.mpayments.android.conditions;

/**
 * A state of the device that a payment needs.
 */
public interface PaymentCondition {

	boolean isMet();

	String getDescription();
}
