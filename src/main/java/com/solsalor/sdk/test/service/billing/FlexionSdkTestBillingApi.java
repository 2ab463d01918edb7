/*
 * Defines a binder interface for reading and replacing per-package purchase and item lists held by
 * another process. Stub is the service side: onTransact reads the transaction code, unpacks the
 * arguments and calls the abstract methods that a subclass implements. Proxy is the client side:
 * each method writes the interface token and arguments into a Parcel, makes a blocking transact
 * call and unpacks the reply. Both sides must agree on DESCRIPTOR, the transaction numbers and the
 * order in which each argument and result is written and read.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * API to the Flexion Simulation Service. 
 * 
 * The service allows clients to:
 * 
 * <li>Retrieve purchase and item data for their packages
 * <li>Update purchase and item data for their packages
 * <li>Manage data for multiple packages
 * 
 * <b>Important!</b> The {@link FlexionSdkTestBillingApi} exposes sensitive information, such as item 
 * prices and information on purchases.
 */
public interface FlexionSdkTestBillingApi extends IInterface {
	
	/**
	 * Retrieves package IDs for which the Service has purchase data.
	 * @throws RemoteException
	 */
    public List<String> getAppsWithPurchases() throws RemoteException;
    
    /**
     * Retrieves all purchases for a package
     * 
     * @param packId package id 
     * @return list of {@value ParcelablePurchase}s, each representing a recorded purchase
     * @throws RemoteException
     */
    public List<ParcelablePurchase> getPurchases(String packId) throws RemoteException;

    /**
     * Updates purchase data for a package.
     * @param packId         package id 
     * @param purchaseList   list of purchases
     * @throws RemoteException
     */
    public void setPurchases(String packId, List<ParcelablePurchase> purchaseList) throws RemoteException;

    /**
     * Retrieves package IDs for which the Service has item data.
     * @throws RemoteException
     */
    public List<String> getAppsWithItems() throws RemoteException;
    
    /**
     * Updates the complete list of items and their data (price, description, etc.)
     * for a package.
     * Required arguments are listed as:
     * <li><b>packId</b> = the package ID
     * <li><b>itemList</b> = the list of items 
     * 
     * @throws RemoteException
     */
    public void setItems(final String packId, final List<ParcelableItem> itemList) throws RemoteException;
    
    /**
     * Retrieves items and their data (price, description, etc.) for a package.
     * Required arguments are listed as:
     * <li><b>packId</b> = the package ID
     * @throws RemoteException
     */
    public List<ParcelableItem> getItems(final String packId) throws RemoteException;
    
    /**
     * Binder-side implementation base of the API; {@code Proxy} forwards calls to a remote binder.
     */
    public abstract static class Stub extends Binder implements FlexionSdkTestBillingApi {
        /**
         * Interface token: Proxy writes it first in every request, Stub checks it with
         * enforceInterface, and Stub returns it in answer to INTERFACE_TRANSACTION, so both
         * processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi";

        /**
         * Transaction codes run consecutively from FIRST_CALL_TRANSACTION (+0 to +5). A client and
         * a service built with different numbering would dispatch calls to the wrong method.
         */
        static final int TRANSACTION_getAppsWithPurchases 	= IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getPurchases 			= IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setPurchases 			= IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getAppsWithItems  		= IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setItems 				= IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getItems 				= IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it when client
         * and service share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder is local, and
         * otherwise a Proxy, so callers use one type whether or not the call crosses processes.
         */
        public static FlexionSdkTestBillingApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof FlexionSdkTestBillingApi) {
                return (FlexionSdkTestBillingApi) iInterface;
            }
            
            return new Stub.Proxy(obj);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Dispatches one incoming call. Each case first enforces the interface token, reads
         * arguments in the order Proxy wrote them and runs the implementation. It then writes the
         * no-exception marker ahead of any result, so that Proxy's readException() passes.
         * Returning true marks the code as handled, and unknown codes fall through to Binder's
         * default handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with DESCRIPTOR, without a token check.
                case INTERFACE_TRANSACTION:
                	reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAppsWithPurchases:
                {
                    // enforceInterface throws SecurityException if the request's token is not
                    // DESCRIPTOR, so the implementation never runs for a mismatched caller.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getAppsWithPurchases();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true; 
                }
                case TRANSACTION_getPurchases:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String packId = data.readString();
                    List<ParcelablePurchase> result = getPurchases(packId);
                    reply.writeNoException();
                    // writeTypedList writes a count and then each element through its
                    // writeToParcel. A null list is written as a marker that createTypedArrayList
                    // reads back as null.
                    reply.writeTypedList(result);
                    return true; 
                }
                case TRANSACTION_setPurchases: 
                {
                    data.enforceInterface(DESCRIPTOR);
                    String packId = data.readString();
					// The purchase list is rebuilt through ParcelablePurchase.CREATOR, which reads
					// the fields in the order writeToParcel wrote them.
					List<ParcelablePurchase> purchases = data.createTypedArrayList(ParcelablePurchase.CREATOR);
					setPurchases(packId, purchases);
                    reply.writeNoException();
                    return true; 
                }
                case TRANSACTION_getAppsWithItems: 
                {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> result = getAppsWithItems();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true; 
                }
                case TRANSACTION_setItems: 
                {
                    data.enforceInterface(DESCRIPTOR);
                    String packId = data.readString();
					List<ParcelableItem> items = data.createTypedArrayList(ParcelableItem.CREATOR);
					setItems(packId, items);
                    reply.writeNoException();
                    return true; 
                }
                case TRANSACTION_getItems:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String packId = data.readString();
                    List<ParcelableItem> result = getItems(packId);
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true; 
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Client side of the interface: forwards each call to mRemote, the binder passed to
         * asInterface.
         */
        private static class Proxy implements FlexionSdkTestBillingApi {
            private IBinder mRemote;

            Proxy(IBinder remote) { 
            	this.mRemote = remote; 
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            
            /**
             * Not declared by the interface; it reports the token this proxy writes into every
             * request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public List<String> getAppsWithPurchases() throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it in the finally block,
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call: transact returns only after the service
                    // has written the reply.
                    mRemote.transact(TRANSACTION_getAppsWithPurchases, _data, _reply, 0);
                    // Rethrows any exception the service recorded in the reply; the result is read
                    // only if there is none.
                    _reply.readException();
                    // Reads the list written by writeStringList on the Stub side, where a null
                    // list comes back as null.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public List<ParcelablePurchase> getPurchases(String packId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ParcelablePurchase> _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // packId is written after the token and before anything else, matching the
                    // read order in onTransact.
                    _data.writeString(packId);
                    mRemote.transact(TRANSACTION_getPurchases, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ParcelablePurchase.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
            
            @Override
            public void setPurchases(String packId, List<ParcelablePurchase> purchases) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packId);
                    // The purchases follow packId, and writeTypedList calls
                    // ParcelablePurchase.writeToParcel for each element.
                    _data.writeTypedList(purchases);
                    mRemote.transact(TRANSACTION_setPurchases, _data, _reply, 0);
                    // Even a void call reads the reply, so that a service-side exception reaches
                    // the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getAppsWithItems() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getAppsWithItems, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
            
            @Override
            public void setItems(String packId, List<ParcelableItem> items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packId);
                    _data.writeTypedList(items);
                    mRemote.transact(TRANSACTION_setItems, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            
			@Override
			public List<ParcelableItem> getItems(
					String packId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                
                List<ParcelableItem> _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packId);
                    mRemote.transact(TRANSACTION_getItems, _data, _reply, 0);
                    _reply.readException();
                    // Items are rebuilt through ParcelableItem.CREATOR, mirroring writeTypedList
                    // on the Stub side.
                    _result = _reply.createTypedArrayList(ParcelableItem.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

        }
    }
}
