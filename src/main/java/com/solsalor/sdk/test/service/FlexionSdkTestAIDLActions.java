package com.solsalor.sdk.test.service;

/**
 * Intent actions of the services that the test data app offers.
 */
public class FlexionSdkTestAIDLActions {

	/** Binds FlexionSdkTestBillingApi, the test data app's items and purchases. */
	public static final String REMOTE_TEST_BILLING_SERVICE = "com.solsalor.sdk.test.service.REMOTE_TEST_BILLING_SERVICE";
}
