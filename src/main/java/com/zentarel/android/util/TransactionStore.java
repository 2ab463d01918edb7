/*
 * Keeps pending purchase responses in private SharedPreferences as one JSON string under a single
 * key. Every method reads that string and parses it with PurchaseResponseJson. saveTransaction and
 * removeTransaction write the whole list back with commit, so the stored order is the order of
 * saving. saveTransaction also hands the response to the Session before touching storage.
 */
package com.zentarel.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.data.PurchaseResponseJson;
import c.mpayments.android.data.Session;

import java.util.ArrayList;

import org.json.JSONException;

public class TransactionStore {

	private static final String KEY_TRANSACTION_IDS = "centili.transaction.ids";
	
	/**
	 * Holds the serialized list of all stored responses, or is absent when none remain.
	 */
	private static final String KEY_TRANSACTION_RESPONSES = "centili.transaction.purchase.responses";
	
	private static final String PREFS_NAME = "c.mpayments.android";
	
	/**
	 * Returns the id of the first list entry, the earliest saved because saveTransaction appends;
	 * with nothing stored it returns null.
	 */
	public static String getFirstTransactionId(Session session) {
		String transactionId = null;
		Logger.log("Reading transaction id...");
		String responses = session.getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(KEY_TRANSACTION_RESPONSES, null);
		ArrayList<PurchaseResponse> purchaseResponses = null;
		if (!TextUtils.isEmpty(responses)) {
			
			try {
				purchaseResponses = PurchaseResponseJson.parse(responses);
            } catch (JSONException e) {
            	e.printStackTrace();
            }

            Logger.log("Found id: " + purchaseResponses.get(0).getTransactionId());
            transactionId = purchaseResponses.get(0).getTransactionId();
        } else {
        	Logger.log("Found no ids!");
        }
        return transactionId;
	}
	
	
	public static void saveTransaction(PurchaseResponse response, Session session) {
		Logger.log("Saving transaction id: " + response.getTransactionId());
		
		session.saveResponse(response);
		
		SharedPreferences prefs = session.getContext()
				.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
		String responses = prefs.getString(KEY_TRANSACTION_RESPONSES, null);
		ArrayList<PurchaseResponse> purchaseResponses =  null;
		if (!TextUtils.isEmpty(responses)) {
			try {
				purchaseResponses = PurchaseResponseJson.parse(responses);
            } catch (JSONException e) {
            	e.printStackTrace();
            }
		} else {
			purchaseResponses = new ArrayList<PurchaseResponse>();
		}
		purchaseResponses.add(response);
		String transactions = PurchaseResponseJson.toJson(purchaseResponses);
        Logger.log("Current transaction ids: " + transactions);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(KEY_TRANSACTION_RESPONSES, transactions);
        // commit writes to disk before returning, unlike apply.
        editor.commit();
	}
	
	
	/**
	 * Removes every entry carrying the id, not just the first; with an empty id or nothing stored
	 * it writes nothing and only logs.
	 */
	public static void removeTransaction(String transactionId, Session session) {
		Logger.log("Removing transaction id: " + transactionId);
		SharedPreferences prefs = session.getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        String responses = prefs.getString(KEY_TRANSACTION_RESPONSES, null);
        ArrayList<PurchaseResponse> purchaseResponses = null;
        if (!TextUtils.isEmpty(responses) && !TextUtils.isEmpty(transactionId)) {
    		
    		try {
        		purchaseResponses = PurchaseResponseJson.parse(responses);
                } catch (JSONException e) {
                	e.printStackTrace();
                }
        	for (int i=0; i< purchaseResponses.size(); i++) {
        		if (transactionId.equals(purchaseResponses.get(i).getTransactionId())) {
        			Logger.log("Found pending transaction with id: " + transactionId);
        			// The post-decrement undoes the loop step after a removal, so the entry that
        			// shifted into slot i is checked too; with ids [A, A, B] and A removed, both A
        			// entries go.
        			purchaseResponses.remove(i--);
        		}
        	}
        		if (purchaseResponses.size() == 0) {
        			Logger.log("There is no pending transactions.");
        		}
        	responses = PurchaseResponseJson.toJson(purchaseResponses);
    	    SharedPreferences.Editor editor = prefs.edit();
    	    // putString with null removes the key, so if serialization gives an empty string,
    	    // hasStoredTransactions later reports false.
    	    editor.putString(KEY_TRANSACTION_RESPONSES, (!TextUtils.isEmpty(responses) ? responses : null));
    	    editor.commit();
        	return;
            
        }
        Logger.log("Transaction id not found!");
    }
	
	
	/**
	 * Only checks that the stored string is non-empty without parsing it, so a stored empty list
	 * such as "[]" still counts as true.
	 */
	public static boolean hasStoredTransactions(Context context) {
		String transactions =  context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(KEY_TRANSACTION_RESPONSES, null);
		if (!TextUtils.isEmpty(transactions)) {
			Logger.log("Transactions: " + transactions);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns null, not an empty list, when nothing is stored, so callers must test for null.
	 */
	public static ArrayList<PurchaseResponse> getTransactionResponses(Session session) {
		Logger.log("Reading transaction ids...");
		String responses = session.getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
					.getString(KEY_TRANSACTION_RESPONSES, null);
		ArrayList<PurchaseResponse> purchaseResponses =  null;
		if (!TextUtils.isEmpty(responses)) {
			
			try {
				purchaseResponses = PurchaseResponseJson.parse(responses);
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        }
	        Logger.log("Found ids:");
	        for (PurchaseResponse response : purchaseResponses) {
	        	Logger.log(response.getTransactionId());
	        }
	    } else {
		    	Logger.log("Found no ids!");
		}
		return purchaseResponses;
	}
	
}
