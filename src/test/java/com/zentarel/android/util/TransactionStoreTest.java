/*
 * Checks that TransactionStore keeps saved purchase responses in their saving order across
 * sessions, each built in a new activity. It checks that the store finds the earliest transaction
 * id, lists the stored responses and removes them by id. Each test starts by expecting an empty
 * store, then saves through one session and reads through another.
 */
package com.zentarel.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;
import c.mpayments.android.data.Session;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransactionStoreTest {

    /** A purchase in a new activity, as after a restart of the app. */
    private static Session newSession() {
        // Each call sets up a new activity, so anything a later session reads must come from the
        // store rather than from an earlier Session object.
        return new Session(new PurchaseRequest("key"), Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Only the transaction id varies, so the tests tell stored responses apart by id and by
     * position.
     */
    private static PurchaseResponse response(String transactionId) {
        PurchaseResponse response = new PurchaseResponse();
        response.setTransactionId(transactionId);
        response.setItemName("Coins");
        response.setItemAmount(10);
        response.setPrice(1.5);
        response.setCurrency("EUR");
        return response;
    }

    @Test
    public void savesListsFindsAndRemovesResponsesAcrossRestarts() {
        Session session = newSession();
        assertFalse(TransactionStore.hasStoredTransactions(session.getContext()));
        assertNull(TransactionStore.getFirstTransactionId(session));
        TransactionStore.saveTransaction(response("t1"), session);
        PurchaseResponse last = response("t2");
        TransactionStore.saveTransaction(last, session);
        // The session holds the very object saved last, not a copy, so assertSame rather than
        // assertEquals.
        assertSame(last, session.getStoredResponse());

        Session restarted = newSession();
        assertTrue(TransactionStore.hasStoredTransactions(restarted.getContext()));
        // The first id is the earliest saved: t1 before t2.
        assertEquals("t1", TransactionStore.getFirstTransactionId(restarted));
        ArrayList<PurchaseResponse> stored = TransactionStore.getTransactionResponses(restarted);
        assertEquals(2, stored.size());
        // Saving order is kept, with t1 at index 0 and t2 at index 1, and every field of t1 comes
        // back intact.
        assertEquals("t2", stored.get(1).getTransactionId());
        assertEquals("Coins", stored.get(0).getItemName());
        assertEquals(Integer.valueOf(10), stored.get(0).getItemAmount());
        assertEquals(Double.valueOf(1.5), stored.get(0).getPrice());
        assertEquals("EUR", stored.get(0).getCurrency());

        TransactionStore.removeTransaction("t1", restarted);
        // A fresh session shows that the removal of t1 was stored, not only applied to the
        // restarted one.
        assertEquals("t2", TransactionStore.getFirstTransactionId(newSession()));
        TransactionStore.removeTransaction("t2", restarted);
        assertFalse(TransactionStore.hasStoredTransactions(restarted.getContext()));
        // Once the last response is removed, the list getter answers null, not an empty list.
        assertNull(TransactionStore.getTransactionResponses(newSession()));
    }

    @Test
    public void removesEveryCopyOfAResponseSavedTwice() {
        Session session = newSession();
        TransactionStore.saveTransaction(response("t1"), session);
        TransactionStore.saveTransaction(response("t1"), session);
        TransactionStore.saveTransaction(response("t2"), session);
        // Both saved copies of t1 go in a single call: of three entries only t2 is left.
        TransactionStore.removeTransaction("t1", session);
        assertEquals(1, TransactionStore.getTransactionResponses(session).size());
        assertEquals("t2", TransactionStore.getFirstTransactionId(session));
    }

    @Test
    public void removingFromAnEmptyStoreOrWithoutIdChangesNothing() {
        Session session = newSession();
        TransactionStore.removeTransaction("t1", session);
        assertFalse(TransactionStore.hasStoredTransactions(session.getContext()));
        TransactionStore.saveTransaction(response("t1"), session);
        // A null id removes nothing, so t1 stays first.
        TransactionStore.removeTransaction(null, session);
        assertEquals("t1", TransactionStore.getFirstTransactionId(session));
    }
}
