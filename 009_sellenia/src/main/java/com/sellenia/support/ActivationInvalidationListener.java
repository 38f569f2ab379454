/*
 * Single-method callback interface whose implementers are told to invalidate activation.
 */
package com.sellenia.support;

public interface ActivationInvalidationListener {
	void invalidateActivation();
}
