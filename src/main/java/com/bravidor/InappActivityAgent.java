/*
 * Declares a single callback asking the implementer to populate its in-app list.
 */
package com.bravidor;

public interface InappActivityAgent {
	public void populateInappList();
}
