/*
 * Holds backend endpoint addresses, each formed by appending a path to one shared base URL, plus
 * an integer code for sending a payment.
 */
package com.bravidor;

public class Constants {
	
	//rest api links - backend
	public static final String HOME_URL = "http://client.payments.example/";
	public static final String GET_INAPPS_URL = HOME_URL+"json.php";
	public static final String PAYMENT_URL = HOME_URL+"order.php";	
	public static final String CHECK_REWARD_URL = HOME_URL+"reward.php";
	public static final String PICTURE_URL = HOME_URL+"uploads/";
	
	public static final int SEND_BTC_PAYMENT = 1;
}
