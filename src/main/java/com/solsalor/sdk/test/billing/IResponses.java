package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

/**
 * Responses set for the inputs of one kind of call; an input with no response has no condition.
 */
interface IResponses<INPUT> {

	OutputResponse getResponse(INPUT input);

	void setOkResponse(INPUT input);

	void setErrorResponse(INPUT input, BillingError error);

	boolean removeResponse(INPUT input);

	interface IIsBillingSupportedResponses extends IResponses<ItemType> {
	}

	interface IOnQueryItemFilterResponses extends IResponses<OnQueryItemFilter> {
	}

	interface IOnConsumePurchaseResponses extends IResponses<String> {
	}
}
