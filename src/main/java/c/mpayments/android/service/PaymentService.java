package c.mpayments.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.conditions.LocationCondition;
import c.mpayments.android.conditions.NetworkCondition;
import c.mpayments.android.conditions.PaymentCondition;
import c.mpayments.android.conditions.RoamingCondition;
import c.mpayments.android.conditions.SimCondition;
import c.mpayments.android.operations.BaseOperation;
import c.mpayments.android.operations.OperationListener;
import c.mpayments.android.operations.OutcomeListener;
import c.mpayments.android.operations.dialog.PendingTransactionDialogOperation;
import c.mpayments.android.operations.dialog.ConfirmationDialogOperation;
import c.mpayments.android.operations.dialog.ProcessingDialogOperation;
import c.mpayments.android.operations.geoip.ConditionCheckOperation;
import c.mpayments.android.operations.geoip.CountryByIpOperation;
import c.mpayments.android.operations.geoip.PurchaseWaitOperation;
import c.mpayments.android.data.Session;
import c.mpayments.android.data.model.PaymentDetails;
import com.zentarel.android.util.Constants;
import com.zentarel.android.util.DeviceUtils;
import com.zentarel.android.util.Logger;
import com.zentarel.android.util.Preferences;
import com.zentarel.android.util.TransactionStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the internal payment service, responsible for managing life cycles of Activities.
 *
 */
public class PaymentService implements PaymentServiceApi {

	/**
	 * Logging tag used by cleanup().
	 */
	private static final String TAG = "CentiliPaymentService";
	
	/* CONSTANTS */
	
	// Transaction storage
	private static final String PREFS_NAME = "c.mpayments.android";
	/**
	 * The value is one string of ids joined by ';' in the order they were stored, for example
	 * "a;b;c".
	 */
	private static final String TRANSACTION_IDS_KEY = "centili.transaction.ids";
	private static final String PURCHASE_RESPONSES_KEY = "centili.transaction.purchase.responses";
	
	
	/* MEMBERS */
	
	// Weak reference to the current activity.
	WeakReference<Activity> activityRef = null;
	
	/**
	 * Held weakly, so the service does not keep the listener alive. Callers check get() for null
	 * before notifying.
	 */
	WeakReference<PurchaseListener> listenerRef = null;

	//Payment conditions checked before the purchase
	private List conditions = new ArrayList();
	
	//Current session
	Session transaction = null;
	/**
	 * The primary slot holds the main step of the flow and the additional slot holds a step that
	 * runs alongside it. Every lifecycle callback below forwards to both slots.
	 */
	BaseOperation currentOperation = null;
	/**
	 * Filled only through setOperation(..., true), for example by the SMS wait step or a result
	 * message.
	 */
	BaseOperation additionalOperation = null;

	
	/* PAYMENT FLOW HANDLERS */
	
	//Pre-payment requirement callbacks
	private OperationListener conditionsCallback = new ImpossibleStateFlowStep(this);
	/**
	 * Every step handler is created once per service and keeps a reference to it, so the same
	 * instances are reused by every purchase this service starts.
	 */
	private OperationListener pendingCheckCallback = new ContinueFlowStep(this);
	private OperationListener instructionsCallback = new InstructionsStep(this);
	private OperationListener fallbackCallback = new InstructionsStep(this);
	OperationListener paymentCallback = new InstructionsHandler(this);
	OperationListener processingCallback = new ErrorFlowStep(this);
	OperationListener paymentFlowCallback = new PinFlowStep(this);
	OperationListener pinConfirmCallback = new PinConfirmStep(this);
	OperationListener pinResultCallback = new PinResultStep(this);
	
	//Callbacks after getting instructions from the server
	OperationListener dispatchCallback = new InstructionsHandler(this);
	OperationListener pendingCallback = new SmsSendHandler(this);
	OperationListener smsWaitCallback = new ProcessingFlowStep(this);
	OperationListener smsReceivedCallback = new SmsReceivedStep(this);
	OperationListener retryWithStatusCallback = new RetryWithStatusStep(this);
	OperationListener retryCallback = new TimeoutFlowStep(this);
	OperationListener statusCallback = new FailureFlowStep(this);
	OperationListener customPageCallback = new FailureFlowStep(this);
	OperationListener restartCallback = new MobileDataFlowStep(this);
	OperationListener redirectCallback = new ManualFlowStep(this);
	OperationListener statusCheckCallback = new StatusCheckStep(this);
	
	//SMS status phase
	OutcomeListener smsStatusCallback = new PurchaseOutcomeHandler(this);
    
	//Callbacks for the result messages
	OperationListener failureCallback = new FailureHandler(this);
	OperationListener cancelInstructionsCallback = new CancelFlowStep(this);
	OperationListener resultCallback = new SuccessFlowStep(this);
	
	/* CALLBACK MAPPINGS */
	
	DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(this);
	private DialogInterface.OnCancelListener secondaryCancelListener = new CancelDialogListener(this);
	
	/**
	 * The Activity is held weakly so it can be collected after it is destroyed. Every
	 * activityRef.get() below returns null once that happens.
	 */
	public PaymentService(Activity activity) {
		this.activityRef = new WeakReference(activity);
	}
	
	/* OPERATION MANAGEMENT */
	
	/**
	 * Returns the primary {@link BaseOperation} if secondary is false, otherwise the additional {@link BaseOperation}.
	 * @param secondary Whether the additional operation is requested.
	 * @return The requested {@link BaseOperation}, or null if there is none.
	 */
	BaseOperation getOperation(boolean secondary) {
		BaseOperation ret = null;
		if (secondary == false) {
			ret = getCurrentOperation();
		} else {
			ret = additionalOperation;
		}
		return ret;
	}
	
	/**
	 * Sets the current {@link BaseOperation} associated with this {@link PaymentService}. This variable is used for resuming, stopping, and cleaning up.
	 * @param operation The operation that we are setting.
	 */
	void setCurrentOperation(BaseOperation operation) { 
		currentOperation = operation;
	}
	
	/**
	 * Stores the operation as the current one, or as the additional one if secondary is true.
	 * @param operation The operation to be stored.
	 * @param secondary Whether the operation is stored as the additional operation.
	 */
	final void setOperation(BaseOperation operation, boolean secondary) {
		if (secondary == false) {
			setCurrentOperation(operation);
		} else {
			additionalOperation = operation;
		}
	}

	/**
	 * With a mobile network the flow goes straight to processing. Without one, the country is
	 * first looked up by IP, and the flow continues in instructionsCallback.
	 */
	final void checkNetworkAndProceed() {		
		if (DeviceUtils.hasMobileNetwork(activityRef.get())) {
			// pick payment instructions
			startPaymentProcessing();
		} else {
			CountryByIpOperation netOp = new CountryByIpOperation(instructionsCallback, transaction);    
			setCurrentOperation(netOp);
			netOp.run();
		}
	}
	
	/**
	 * Used for showing progress whilst waiting for the payment server to return instructions for making payments. 
	 */
	final void startPaymentProcessing() {
		// A price exactly equal to -1 (exact Double.compare) takes the confirmation dialog path
		// and shows no progress dialog. Any other price, including 0, shows progress and runs the
		// processing step.
		if (Double.compare(transaction.getRequest().getPrice().doubleValue(), -1) != 0) {
			String progressMessage = Preferences.getString(activityRef.get(), "processing_please_wait") + "\n" + Preferences.getString(activityRef.get(), "processing1");
			// The cancel listener is attached before show(), so pressing back during processing
			// reaches CancelDialogListener.
			transaction.getProgressDialog().setOnCancelListener(cancelListener);
			transaction.setMessage(progressMessage);
			transaction.setInProgress(true);
			transaction.getProgressDialog().show();
			// The operation is stored before run(), so a lifecycle callback or cancel that arrives
			// during run() can find it.
			ProcessingDialogOperation getGateway = new ProcessingDialogOperation(processingCallback, transaction);
			setCurrentOperation(getGateway);  
			getGateway.run();
		
		} else {
			ConfirmationDialogOperation getGateway = new ConfirmationDialogOperation(fallbackCallback, transaction);
			setCurrentOperation(getGateway);
			getGateway.run();
		}
	} 

	/**
	 * Checks the device for conditions which affect the success of the payment.
	 * @return The first unmet {@link PaymentCondition}, {@link NetworkCondition} or {@link SimCondition}. If all conditions are met, null is returned.
	 */
	private PaymentCondition checkConditions() {
		// Only this purchase's conditions are checked
		conditions.clear();
		//Network conditions
		NetworkCondition netCondition = new NetworkCondition(activityRef.get());
		// The order of adding sets which unmet condition is reported: network, SIM, location,
		// roaming. Only the first one that fails is returned.
		conditions.add(netCondition);
		//SIM conditions
		SimCondition simCondition = new SimCondition(activityRef.get());
		conditions.add(simCondition);
		//Location cnditions.
		LocationCondition locCondition = new LocationCondition(activityRef.get());
		conditions.add(locCondition);
		//Roaming condition
		RoamingCondition roamCondition = new RoamingCondition(activityRef.get());
		conditions.add(roamCondition);

		Iterator itr = conditions.iterator();
		PaymentCondition pCondition = null;
		while (itr.hasNext()) {
			pCondition = (PaymentCondition) itr.next();
			if (pCondition.isMet() == false) {
				Logger.debug("Payment condition not met: " + pCondition.getDescription());
				return pCondition;
			}
		}
		return null;
	}
	
	/**
	 * Checks the device for the basic conditions which affect the success of the payment.
	 * @return The first unmet {@link PaymentCondition}, such as {@link SimCondition}. If all conditions are met, null is returned.
	 */
	private PaymentCondition checkBasicConditions() {
		conditions.clear();
		//SIM conditions
		SimCondition simCondition = new SimCondition(activityRef.get());
		// Without a mobile network only SIM and location are checked. Network and roaming are not
		// checked on this path.
		conditions.add(simCondition);
		//Location cnditions.
		LocationCondition locCondition = new LocationCondition(activityRef.get());
		conditions.add(locCondition);

		Iterator itr = conditions.iterator();
		PaymentCondition pCondition = null;
		while (itr.hasNext()) {
			pCondition = (PaymentCondition) itr.next();
			if (pCondition.isMet() == false) {
				Logger.debug("Payment condition not met: " + pCondition.getDescription());
				return pCondition;
			}
		}
		return null;
	}
	
	
	/* TRANSACTION STORAGE */
	
	/**
	 * Appends the provided transaction ID to the list of currently saved transactions.
	 * @param transactionId The ID of the transaction to be stored.
	 */
	private void storeTransactionId(String transactionId) {
		// Private preferences file shared by the store and remove methods. commit() writes
		// synchronously.
		SharedPreferences prefs = transaction.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String currentTransactions = prefs.getString(TRANSACTION_IDS_KEY, null);
		if (TextUtils.isEmpty(currentTransactions) == false) {
			// Only the last stored id is compared. Storing "c" twice in a row keeps "a;b;c", while
			// a new id "d" gives "a;b;c;d".
			String[] transactionArray = currentTransactions.split(";");
			String lastTransaction = transactionArray[transactionArray.length - 1];
			if (lastTransaction.equals(transactionId)) {
				Logger.debug("Transaction id is already stored. Continue.");
			} else {
				Logger.debug("Storing transaction id: " + transactionId);
				currentTransactions += ";" + transactionId;
			}
		} else {
			Logger.debug("Storing transaction id: " + transactionId);
			// Empty or missing value: the id becomes the whole list with no separator.
			currentTransactions = transactionId;
		}
		Logger.debug("Current transaction ids: " + currentTransactions);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(TRANSACTION_IDS_KEY, currentTransactions);
		editor.commit();
	}
	
	/**
	 * Removes the provided transaction ID from the list of currently saved transactions.
	 * @param transactionId The ID of the transaction which should be removed from the preferences.
	 */
	void removeTransactionId(String transactionId) {
		// Kept ids are collected with a trailing ';'. For "a;b;c" with "b" removed this builds
		// "a;c;", and the last character is then cut off to give "a;c".
		String ids = "";
		Logger.debug("Removing transaction id: " + transactionId);
		TransactionStore.removeTransaction(transactionId, transaction);
		SharedPreferences prefs = transaction.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String currentTransactions = prefs.getString(TRANSACTION_IDS_KEY, null);
		if (TextUtils.isEmpty(currentTransactions) == false) {
			String[] transactionArray = currentTransactions.split(";");
			for (String currentId : transactionArray) {
				if (currentId.equals(transactionId) == false) {
					ids += currentId + ";";
				}
			}
			// When every id was removed, ids stays "" and that empty string is written back.
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1); // to remove ;
				Logger.debug("Transaction ids: " + ids);
			} else {
				Logger.debug("There is no pending transactions.");
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(TRANSACTION_IDS_KEY, TextUtils.isEmpty(currentTransactions) == true ? null : ids);
			editor.commit();
		} else {
			// Nothing is stored, so the preferences are left untouched.
			Logger.debug("Transaction id not found!");
		}
	}
	
	/**
	 * Later sources overwrite earlier ones. The item name comes from the request, then the
	 * product, then the payment details, so the payment details name wins when present. Price,
	 * currency and amount are set only when both product and payment details exist.
	 */
	final PurchaseResponse buildResponse() {
		PurchaseResponse ret = new PurchaseResponse();
		if (transaction.getRequest() != null) {
			ret.setApiKey(transaction.getRequest().getApiKey());
			ret.setClientId(transaction.getRequest().getClientId());
			ret.setItemName(transaction.getRequest().getItemName());
		}
		if (transaction.getProduct() != null) {
			ret.setItemName(transaction.getProduct().getItemName());
			if (transaction.getPaymentDetails() != null) {
				PaymentDetails tmp = transaction.getPaymentDetails();
				ret.setCurrency(tmp.getCurrency());
				ret.setPrice(tmp.getPrice());
				ret.setItemAmount(tmp.getItemAmount());
				ret.setItemName(tmp.getItemName());
			}
		}
		if (transaction.getPaymentResponse() != null) {
			// The transaction id is filled only once the server has returned a payment response.
			ret.setTransactionId(transaction.getTransactionId());
		}
		if (transaction.getTransactionResponse() != null) {
			// A transaction response is expected to carry a status. The error message is copied
			// only for the failed status.
			if (transaction.getTransactionResponse().getStatus().equals(Constants.TRANSACTION_STATUS_FAILED)) {
				ret.setErrorMessage(transaction.getTransactionResponse().getErrorMessage());
			}
		}
		return ret;
	}
	
	/**
	 * Prefers the response already stored in the session. Either way the failure message from the
	 * transaction response is applied on top.
	 */
	final PurchaseResponse buildFinalResponse() {
		PurchaseResponse ret = transaction.getStoredResponse();
		if (ret == null) {
			ret = buildResponse();
		}
		if (transaction.getTransactionResponse() != null) {
			if (transaction.getTransactionResponse().getStatus().equals(Constants.TRANSACTION_STATUS_FAILED)) {
				ret.setErrorMessage(transaction.getTransactionResponse().getErrorMessage());
			}
		}
		return ret;
	}

	/**
	 * The currently active operation on this {@link PaymentService}. This field is used whenever operations have to do some cleanup, such as stopping, dismissing or destroying.
	 */
	final BaseOperation getCurrentOperation() { return currentOperation; }	
	
	/* INTERFACE IMPLEMENTATION */
	
	/**
	 * This method starts a purchase flow, provided that there are no issues with conditions on the device. Alternatively, if some conditions have not been met, a user will be informed of this.
	 * 
	 * @param request A request for the purchase, with details about things like price or item amount.
	 * @return 0 if payment flow has started properly and the conditions have been met. Return 1 if payment could not be started due to unmet conditions.
	 */
	@Override
	public long purchase(PurchaseRequest request) {	
		// Conditions are checked before the session exists. The session is still created either
		// way, so the condition dialog has one to work with.
		PaymentCondition condition = null;
		if (DeviceUtils.hasMobileNetwork(activityRef.get())) {
			condition = checkConditions();
		} else {
			condition = checkBasicConditions();
		}
		this.transaction = new Session(request, activityRef.get());
		long result = 0;
		// An unmet condition shows its dialog through conditionsCallback and returns 1. Otherwise
		// the flow starts and 0 is returned.
		if (condition != null) {
			ConditionCheckOperation conditionCheckOperation = new ConditionCheckOperation(condition, conditionsCallback, transaction);
			setCurrentOperation(conditionCheckOperation);
			conditionCheckOperation.run();
			result = 1;
			
		} else {
			// check if pending transaction handling is enabled and if there are transactions to be processed
			if (PurchaseManager.isPendingTransactionHandlingEnabled()
					&& TransactionStore.hasStoredTransactions(this.transaction.getContext())) {
				Logger.debug("There are PENDING transactions!");
				PendingTransactionDialogOperation transactionDialog = new PendingTransactionDialogOperation(pendingCheckCallback, this.transaction);
				setCurrentOperation(transactionDialog);
				transactionDialog.run();
			} else {
				checkNetworkAndProceed();
			}
			
			result = 0;
		}
		return result;
	}

	/**
	 * Resets the session and stops all operations of this {@link PaymentService}.
	 */
	@Override
	public void cleanup() {
		Logger.debug("Cleanup", TAG);
		// The session is reset even when no operation is running.
		if (transaction != null) {
			transaction.reset();
		}
		//Stop and finish all stages of the payment flow.
		if (getCurrentOperation() != null || getOperation(true) != null) {
			transaction.reset();
			if (getCurrentOperation() != null) {
				Logger.debug("Destroying current operation...");
				getCurrentOperation().stop();
				// Both slots are cleared after stop(), so later pause, resume or destroy callbacks
				// skip them.
				setCurrentOperation(null);
			}
			if (getOperation(true) != null) {
				Logger.debug("Destroying additional operation...");
				getOperation(true).stop();
				setOperation(null, true);
			}
		}
	}

	@Override
	public void setActivity(Activity activity) {
		this.activityRef = new WeakReference(activity);
	}
	
	public void setPurchaseListener(PurchaseListener purchaseListener) {
		this.listenerRef = new WeakReference(purchaseListener);
	}
		
	/**
	 * Checks the status of a previous transaction.
	 */
	public void checkPreviousTransaction() {
		//Dummy transaction just used to get context
		Logger.debug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");
		// The session is built around a placeholder request only so it has a context and a
		// progress dialog for the status check.
		this.transaction = new Session(new PurchaseRequest("dummy"), activityRef.get());
		String progressMessage = Preferences.getString(activityRef.get(), "processing_please_wait") + "\n" + Preferences.getString(activityRef.get(), "processing3");
		transaction.getProgressDialog().setOnCancelListener(cancelListener);
		transaction.setMessage(progressMessage);
		transaction.getProgressDialog().show();
		// Unlike startPaymentProcessing, the dialog is shown before the in-progress flag is set.
		transaction.setInProgress(true);
		String details = Preferences.getString(activityRef.get(), "purchase_wait");
		PurchaseWaitOperation checkPurchaseOperation = new PurchaseWaitOperation(smsStatusCallback, transaction, true, details);
		setCurrentOperation(checkPurchaseOperation);
		checkPurchaseOperation.run();
	}
	
	/**
	 * Receives the Android callback notifying the service of a configuration change. For example, the screen might be rotated while some {@link AsyncTask} or {@link Dialog} is in the process of being shown.
	 * @param activity The current {@link Activity}.
	 */
	@Override
	public void onConfigurationChanged(Activity activity) {
		Logger.debug("Centili payment service notified of configuration CHANGE.");
		this.activityRef = new WeakReference(activity);
		// The session is moved to the new Activity first. A dialog that was showing is then shown
		// again with the cancel listener reattached.
		transaction.setActivity(activity);
		if (transaction.isDialogShowing() == true) {
			transaction.getProgressDialog().setOnCancelListener(cancelListener);
			transaction.getProgressDialog().show();
		}
		//Reattach the operations so that they can carry on.
		if (currentOperation != null) {
			Logger.debug("Resuming current operation...");
			currentOperation.recreate();
		}
		if (additionalOperation != null) {
			Logger.debug("Resuming additional operation...");
			additionalOperation.recreate();
		}
	}
	
	
	public PurchaseListener getPurchaseListener() {
		// Returns null once the listener has been collected.
		return listenerRef.get();
	}
	
	
	@Override
	public void onDestroy(Activity activity) {

		//Stop and finish all stages of the payment flow.
		if (currentOperation != null || additionalOperation != null) {
			transaction.reset();
			if (currentOperation != null) {
				Logger.debug("Destroying current operation...");
				currentOperation.destroy();
			}
			if (additionalOperation != null) {
				Logger.debug("Destroying additional operation...");
				additionalOperation.destroy();
			}
		}
	}
	
	
	@Override
	public void onPause(Activity activity) {

		// Both slots are paused independently, since the primary and additional steps can run at
		// the same time.
		if (currentOperation != null || additionalOperation != null) {
			if (currentOperation != null) {
				Logger.debug("Pausing current operation...");
				currentOperation.onPause();
			}
			if (additionalOperation != null) {
				Logger.debug("Pausing additional operation...");
				additionalOperation.onPause();
			}
		}
	}
	

	@Override
	public void onResume(Activity activity) {
		Logger.debug("CentiliPaymentService.notifyOnResume() called.");
		if (currentOperation != null || additionalOperation != null) {
			if (currentOperation != null) {
				Logger.debug("Resuming current operation...");
				currentOperation.onResume();
			}
			if (additionalOperation != null) {
				Logger.debug("Resuming additional operation...");
				additionalOperation.onResume();
			}
		}
	}
	
}
