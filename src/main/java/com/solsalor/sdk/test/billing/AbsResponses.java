/*
 * Maps an input condition to the OutputResponse that a simulated billing call should return. The
 * nested subclasses fix the key to an item type, a query filter or a purchase token. The private
 * constructor means only these nested classes can extend it.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.ItemType;

import java.util.HashMap;
import java.util.Map;

abstract class AbsResponses<INPUT> extends HashMap<INPUT, OutputResponse> implements IResponses<INPUT> {

	private static final long serialVersionUID = 1L;

	private AbsResponses() {
	}

	@Override
	public OutputResponse getResponse(INPUT input) {
		return super.get(input);
	}

	/**
	 * Setting a response replaces any earlier one for the same input; an OK response uses
	 * OutputResponse's no-argument constructor and an error response carries the BillingError.
	 */
	@Override
	public void setOkResponse(INPUT input) {
		super.put(input, new OutputResponse());
	}

	@Override
	public void setErrorResponse(INPUT input, BillingError error) {
		super.put(input, new OutputResponse(error));
	}

	@Override
	public boolean removeResponse(INPUT input) {
		// Returns true only when a non-null response was stored for the input.
		return super.remove(input) != null;
	}

	@Override
	public String toString() {
		if (this.size() == 0) {
			return "{empty}";
		}

		StringBuilder output = new StringBuilder();
		for (Map.Entry<INPUT, OutputResponse> condition : this.entrySet()) {
			output.append("\n" + condition.getKey() + ": " + condition.getValue());
		}
		return output.toString();
	}

	public static class IsBillingSupportedResponses extends AbsResponses<ItemType> implements IIsBillingSupportedResponses {

		private static final long serialVersionUID = 1L;

		public IsBillingSupportedResponses() {
			super();
		}
	}

	public static class OnQueryItemFilterResponses extends
			AbsResponses<OnQueryItemFilter> implements
			IOnQueryItemFilterResponses {

		private static final long serialVersionUID = 1L;

		public OnQueryItemFilterResponses() {
			super();
		}
	}

	public static class OnConsumePurchaseResponses extends AbsResponses<String>
			implements IOnConsumePurchaseResponses {

		private static final long serialVersionUID = 1L;

		public OnConsumePurchaseResponses() {
			super();
		}
	}
}
