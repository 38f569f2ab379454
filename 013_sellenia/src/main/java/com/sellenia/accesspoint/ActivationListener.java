/*
 * Callback contract with a single method that invalidates an activation.
 */
package com.sellenia.accesspoint;

public interface ActivationListener {

    void invalidateActivation();

}
