package com.solsalor.sdk.test.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.OnPurchaseFinishedCallback;

/**
 * Shows the purchase page for one item in a dialog over the activity, and carries out the option
 * tapped through the server. The pending options change the item's pending purchase and end the
 * flow with onUserCanceled, since it makes no new purchase; getPurchases then shows the change.
 */
class PurchaseOptionsUIManager {

	private final Activity activity;
	private final IFlexionBillingServer flexionServer;
	private final Item item;
	private final String developerPayload;
	private final OnPurchaseFinishedCallback callback;
	private Dialog dialog;

	PurchaseOptionsUIManager(Activity activity, IFlexionBillingServer flexionServer, Item item, String developerPayload,
			OnPurchaseFinishedCallback callback) {
		this.activity = activity;
		this.flexionServer = flexionServer;
		this.item = item;
		this.developerPayload = developerPayload;
		this.callback = callback;
	}

	/**
	 * Looks up on a thread of its own whether the item has a pending purchase, which for remote
	 * data is a remote call that the caller's thread may be holding the connection for, then shows
	 * the page on the UI thread.
	 */
	void triggerPurchase() {
		new Thread() {
			@Override
			public void run() {
				final boolean pendingItem = flexionServer.hasPendingPurchase(item);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPage(pendingItem);
					}
				});
			}
		}.start();
	}

	private void showPage(boolean pendingItem) {
		PurchaseOptionsWebView page = new PurchaseOptionsWebView(activity, item, this, pendingItem);
		page.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(PurchaseOptionsWebView.ACTION_TAG)) {
					return false;
				}
				dialog.dismiss();
				onOptionSelected(url.substring(PurchaseOptionsWebView.ACTION_TAG.length()));
				return true;
			}
		});
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(page);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				callback.onUserCanceled();
			}
		});
		dialog.show();
		screenChange();
	}

	private void onOptionSelected(String option) {
		if (PurchaseOptions.PURCHASE.equals(option)) {
			flexionServer.simulateSuccessfulPurchase(item, developerPayload, callback);
		} else if (PurchaseOptions.PENDING.equals(option)) {
			flexionServer.simulatePendingPurchase(item, developerPayload, callback);
		} else if (PurchaseOptions.ERROR.equals(option)) {
			flexionServer.simulateBillingError(BillingError.ResponseType.REQUEST_FAILED,
					"Purchase of " + item.getId() + " failed, as chosen on the purchase page", callback);
		} else {
			if (PurchaseOptions.PENDING_TO_PURCHASED.equals(option)) {
				flexionServer.pendingPurchaseToPurchased(item);
			} else if (PurchaseOptions.PENDING_TO_CANCELED.equals(option)) {
				flexionServer.pendingPurchaseToCanceled(item);
			}
			callback.onUserCanceled();
		}
	}

	/** Fits the page to the screen again, as after a rotation. */
	void screenChange() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		dialog.getWindow().setLayout(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
