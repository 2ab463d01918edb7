package c.mpayments.android.operations;

import android.os.Handler;
import android.os.Looper;

import c.mpayments.android.data.Session;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.HttpClient;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.SimInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An operation that asks the payment API once, on a thread of its own, and takes the answer on the
 * main thread. stop() ends the request, and the listener hears onCanceled.
 */
public abstract class RequestOperation extends BaseOperation {

	private Thread thread = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	protected RequestOperation(OperationListener listener, Session session) {
		super(listener, session);
	}

	/**
	 * The address that is asked.
	 */
	protected abstract String url();

	/**
	 * Takes the answer on the main thread, and tells the listener through report().
	 */
	protected abstract void answered(JSONObject answer) throws JSONException;

	@Override
	public void run() {
		final String url = url();
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				boolean interrupted = false;
				try {
					body = new HttpClient(getSession().getContext(), url).execute();
				} catch (InterruptedIOException e) {
					interrupted = true;
				} catch (IOException e) {
					Logger.log("Request failed: " + e.getMessage(), "RequestOperation");
				}
				final String answer = body;
				final boolean canceled = Thread.interrupted() || interrupted;
				handler.post(new Runnable() {
					@Override
					public void run() {
						end(answer, canceled);
					}
				});
			}
		});
		thread.start();
	}

	private void end(String body, boolean canceled) {
		if (getListener() == null) {
			return;
		}
		if (canceled) {
			getListener().onCanceled();
			return;
		}
		try {
			if (body != null) {
				answered(new JSONObject(body));
				return;
			}
		} catch (JSONException e) {
			Logger.log("Cannot read the answer: " + e.getMessage(), "RequestOperation");
		}
		report(false);
	}

	/**
	 * Tells the listener, if it is still there, whether the flow goes on.
	 */
	protected void report(boolean completed) {
		if (getListener() != null) {
			if (completed) {
				getListener().onCompleted();
			} else {
				getListener().onFailed();
			}
		}
	}

	@Override
	public void stop() {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void recreate() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	/**
	 * The address of an action of the payment API.
	 */
	public static String api(String action) {
		return Constants.API_URL + "/api/payment/" + Constants.API_VERSION + "/" + action;
	}

	/**
	 * The query that names the app and the user's operator (from the SIM), or the country that the
	 * geo-IP lookup gave.
	 */
	public static String offerQuery(Session session) {
		String query = "apikey=" + encode(session.getRequest().getApiKey());
		if (session.getCountry() != null) {
			return query + "&country=" + encode(session.getCountry());
		}
		new SimInfo().updateOperatorFromSim(session.getContext());
		return query + "&mcc=" + encode(SimInfo.getMcc()) + "&mnc=" + encode(SimInfo.getMnc());
	}

	public static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
