/*
 * Answers an item-details query by combining items held by a remote test-data store with the local
 * simulated server. onSuccess takes the requested ids that the remote lacks and, if any remain,
 * asks localServer for them through OnUpdateFromLocalItemDetails; otherwise it answers straight
 * from the remote data. The inner callback merges remote and local results, makes placeholder
 * items for ids neither side knows, writes the merged set back through remoteDataGateway and then
 * answers. The answers are sent to originalCallback.
 */
package com.solsalor.sdk.test.billing;

import com.solsalor.sdk.billing.BillingError;
import com.solsalor.sdk.billing.Item;
import com.solsalor.sdk.billing.ItemType;
import com.solsalor.sdk.billing.OnQueryItemDetailsFinishedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RemoteGetItemDetailsCallbackHandler implements RemoteDataGateway.IRemoteItemsDataCallback {

    /**
     * Never null, because the constructor turns a null list into an empty one, so later copies and
     * removeAll calls need no null check.
     */
    final List<String> originalItemIds;
    final ItemType itemType;
    final OnQueryItemDetailsFinishedCallback originalCallback;
    final SimulatedFlexionServerLocal localServer;
    final RemoteDataGateway remoteDataGateway;

    public RemoteGetItemDetailsCallbackHandler(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback originalCallback, SimulatedFlexionServerLocal localServer, RemoteDataGateway remoteDataGateway) {
        this.originalItemIds = itemIds == null ? new ArrayList<String>() : itemIds;
        this.itemType = itemType;
        this.originalCallback = originalCallback;
        this.localServer = localServer;
        this.remoteDataGateway = remoteDataGateway;
    }

    @Override
    public void onSuccess(SimulatedItemsDataRemote remoteItemsData) {
        // May be null or empty. Both cases skip the subtraction below, so every requested id is
        // then fetched locally.
        final Map<String, Item> existingRemoteItems = remoteItemsData.getAll(this.itemType);

        Set<String> itemIdsToBeFetchedLocally = new HashSet<String>(originalItemIds);
        // Remote ids are taken off. Example: requested [a, b, c] and remote {a} leaves {b, c} to
        // fetch locally, and remote {a, b, c} leaves none.
        if (existingRemoteItems != null && existingRemoteItems.size() > 0) {
            Set<String> existingRemoteItemIds = existingRemoteItems.keySet();
            itemIdsToBeFetchedLocally.addAll(originalItemIds);
            itemIdsToBeFetchedLocally.removeAll(existingRemoteItemIds);
        }

        SimulatedResponses simulatedResponses = localServer.getResponses();
        // Empty when no ids were requested, or when the remote holds every requested id.
        // Example: requested [a] and remote {a} or {a, b}.
        if (itemIdsToBeFetchedLocally.size() > 0) {
            OnQueryItemDetailsFinishedCallback localCallback = new OnUpdateFromLocalItemDetails(existingRemoteItems);
            // Copied into a new list because the set is not a List. The local query may see ids in
            // a different order than requested, and duplicates are dropped.
            localServer.getItemDetails(itemType, new ArrayList<String>(itemIdsToBeFetchedLocally), localCallback);
        } else {
            // Answers the full original list, not the filtered set, using the unchanged remote
            // data.
            SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, originalItemIds, simulatedResponses.onQueryItemDetailsFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, remoteItemsData, originalCallback);
        }
    }

    @Override
    public void onError(Exception ex) {
        // The exception is only logged; the caller gets a generic REQUEST_FAILED error without it.
        FSdkTestLog.error("Failed to get item details from remote flexion test data app", ex);
        originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, "Failed to get item details from remote flexion test data app"));
    }

    /**
     * Placeholder for an id found neither remotely nor locally. The title and description are
     * built from the id, while the price, currency and numeric amount are the same fixed values
     * for every id.
     */
    private static Item createFakeItem(String itemId, ItemType itemType) {
        return new SimulatedItem(itemId, itemType, "£3.99", itemId + " title", itemId + " description", 3990000L, "GBP");
    }

    private class OnUpdateFromLocalItemDetails implements OnQueryItemDetailsFinishedCallback {

        final Map<String, Item> existingRemoteItems;

        OnUpdateFromLocalItemDetails(Map<String, Item> existingRemoteItems) {
            this.existingRemoteItems = existingRemoteItems == null ? new HashMap<String, Item>() : existingRemoteItems;
        }

        @Override
        public void onSuccess(ItemType itemType, Map<String, Item> localItemDetails) {
            // Local results are added after the remote ones, so for an id present in both, the
            // local Item wins.
            Map<String, Item> allItemDetails = new HashMap<String, Item>(existingRemoteItems);
            allItemDetails.putAll(localItemDetails);
            // Example: requested [a, b, c], remote {a}, local returns {b}. The merged keys are {a,
            // b}, so missing is [c] and c gets a placeholder.
            List<String> missingItemIds = new ArrayList<String>(originalItemIds);
            missingItemIds.removeAll(allItemDetails.keySet());
            if (missingItemIds.size() > 0) {
                Map<String, Item> fakeItems = new HashMap<String, Item>();
                for (String missingItemId : missingItemIds) {
                    Item fakeItem = createFakeItem(missingItemId, itemType);
                    fakeItems.put(missingItemId, fakeItem);
                }
                allItemDetails.putAll(fakeItems);
            }
            // Holds the remote items of this type, the local results and any placeholders.
            SimulatedItemsDataRemote remoteItemsToUpdate = new SimulatedItemsDataRemote(null);
            remoteItemsToUpdate.addAll(allItemDetails.values());
            // No callback is given for this write. The answer below is computed from
            // remoteItemsToUpdate directly, not from a reread of the remote.
            remoteDataGateway.setRemoteItemsData(remoteItemsToUpdate, null);
            SimulatedResponses simulatedResponses = localServer.getResponses();
            SimulatedFlexionServerLogic.simulateGetItemDetails(itemType, originalItemIds, simulatedResponses.onQueryItemDetailsFinishedResponses, simulatedResponses.onQueryBillingSupportedResponses, remoteItemsToUpdate, originalCallback);
        }

        @Override
        public void onError(BillingError error) {
            // The local BillingError is not forwarded; the caller receives a new REQUEST_FAILED
            // error instead.
            FSdkTestLog.error("Failed to get some item details from local storage");
            originalCallback.onError(new TestBillingErrorImpl(BillingError.ResponseType.REQUEST_FAILED, "Failed to get some item details from local storage"));
        }
    }
}
