package c.mpayments.android.operations;

/**
 * Told the outcome of a purchase whose status is awaited.
 */
public interface OutcomeListener {

	void onSuccess();

	void onFailure();

	void onCancel();

	void onPending();
}
