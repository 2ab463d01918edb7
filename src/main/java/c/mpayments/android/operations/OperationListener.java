package c.mpayments.android.operations;

/**
 * Told how an operation ended.
 */
public interface OperationListener {

	void onCompleted();

	void onFailed();

	void onCanceled();
}
