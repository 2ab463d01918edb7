/*
 * Declares an empty public class, with no fields or methods.
 */
package com.bravidor;

public class RewardItem {
}
