/*
 * Two callbacks report whether the user sent or cancelled a purchase.
 */
package com.bravidor;

public interface PurchaseActionListener {
	public void userSentPurchase();
	public void userCancelPurchase();
}
