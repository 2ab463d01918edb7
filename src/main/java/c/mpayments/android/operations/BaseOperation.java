package c.mpayments.android.operations;

import c.mpayments.android.data.Session;

/**
 * One step of the purchase flow. It works on the session and tells its listener how it ended.
 */
public abstract class BaseOperation {

	private OperationListener listener;

	protected Session session;

	public BaseOperation(OperationListener listener, Session session) {
		this.listener = listener;
		this.session = session;
	}

	public OperationListener getListener() {
		return listener;
	}

	public void setListener(OperationListener listener) {
		this.listener = listener;
	}

	public Session getSession() {
		return session;
	}

	public abstract void run();

	public abstract void stop();

	/**
	 * Dismisses what the operation shows.
	 */
	public abstract void destroy();

	/**
	 * Shows again, in a new activity, what the operation showed.
	 */
	public abstract void recreate();

	public abstract void onPause();

	public abstract void onResume();

	/**
	 * Ends the operation without telling its listener.
	 */
	public void cancel() {
		stop();
		destroy();
	}
}
