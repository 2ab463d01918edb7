/*
 * Maps a list of PurchaseResponse to a JSON array of objects keyed by the field names and back,
 * and reads one key from a single object. toJson leaves out null fields and parse reads missing
 * keys as null, so the two are inverse for any list that is not empty.
 */
package c.mpayments.android.data;

import c.mpayments.android.PurchaseResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the purchase responses that TransactionStore keeps, and of the geo-IP answer.
 */
public class PurchaseResponseJson {

	public static ArrayList<PurchaseResponse> parse(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		ArrayList<PurchaseResponse> responses = new ArrayList<PurchaseResponse>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			PurchaseResponse response = new PurchaseResponse();
			// An absent key gives null rather than an empty string.
			response.setTransactionId(item.optString("transactionId", null));
			response.setApiKey(item.optString("apiKey", null));
			response.setClientId(item.optString("clientId", null));
			response.setItemName(item.optString("itemName", null));
			response.setCurrency(item.optString("currency", null));
			response.setErrorMessage(item.optString("errorMessage", null));
			// Checked with has, as getInt would throw on a missing key; a value that is not a
			// number still throws JSONException out of parse.
			if (item.has("itemAmount")) {
				response.setItemAmount(Integer.valueOf(item.getInt("itemAmount")));
			}
			if (item.has("price")) {
				response.setPrice(Double.valueOf(item.getDouble("price")));
			}
			responses.add(response);
		}
		return responses;
	}

	/**
	 * An empty list gives an empty string, which TransactionStore keeps as nothing stored.
	 */
	public static String toJson(ArrayList<PurchaseResponse> responses) {
		// parse cannot read this back, because a JSONArray built from an empty string throws
		// JSONException, so the caller must check for it first.
		if (responses.isEmpty()) {
			return "";
		}
		JSONArray array = new JSONArray();
		try {
			for (PurchaseResponse response : responses) {
				JSONObject item = new JSONObject();
				item.putOpt("transactionId", response.getTransactionId());
				item.putOpt("apiKey", response.getApiKey());
				item.putOpt("clientId", response.getClientId());
				item.putOpt("itemName", response.getItemName());
				// putOpt adds nothing for a null value, so an unset field leaves no key.
				item.putOpt("itemAmount", response.getItemAmount());
				item.putOpt("price", response.getPrice());
				item.putOpt("currency", response.getCurrency());
				item.putOpt("errorMessage", response.getErrorMessage());
				array.put(item);
			}
		} catch (JSONException e) {
			// putOpt throws for a price that is NaN or infinite; it is rethrown unchecked, so
			// toJson declares no exception.
			throw new IllegalArgumentException(e);
		}
		return array.toString();
	}

	/**
	 * The country code of the geo-IP answer, or null when it has none.
	 */
	public static String parseCountryCode(String json) throws JSONException {
		// A missing key gives null; text that is not a JSON object throws JSONException.
		return new JSONObject(json).optString("countryCode", null);
	}
}
