package c.mpayments.android;

/**
 * Settings of the payment library that hold for every purchase.
 */
public class PurchaseManager {

	/**
	 * When enabled, a purchase first asks about a stored pending transaction before it starts.
	 */
	private static boolean pendingTransactionHandling = true;

	public static boolean isPendingTransactionHandlingEnabled() {
		return pendingTransactionHandling;
	}

	public static void setPendingTransactionHandlingEnabled(boolean enabled) {
		pendingTransactionHandling = enabled;
	}
}
