/*
 * Enumerates the four activation states, two of them offline variants.
 */
package com.sellenia.accesspoint;

public enum ActivationState {
    NOT_ACTIVATED,
    ACTIVATED,
    OFFLINE,
    OFFLINE_POST_RENEWAL
}
