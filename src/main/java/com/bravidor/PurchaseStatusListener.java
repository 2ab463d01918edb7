/*
 * Reports a purchase outcome: not yet received, success with a RewardItem, or failure with error
 * strings.
 */
package com.bravidor;

public interface PurchaseStatusListener {
	public void purchaseDidntReceivedYet();
	public void purchaseSuccess(RewardItem rewardItem);
	public void purchaseFailure(String[] errors);
}
