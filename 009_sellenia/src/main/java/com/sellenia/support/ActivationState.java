/*
 * Four activation states: not activated, activated, offline, and offline after renewal.
 */
package com.sellenia.support;

public enum ActivationState {
	NOT_ACTIVATED, ACTIVATED, OFFLINE, OFFLINE_POST_RENEWAL
}
