/*
 * Something holding a connection that its owner closes once done with it.
 */
package com.solsalor.sdk.test.billing;

interface IConnection {

	void closeConnection();
}
