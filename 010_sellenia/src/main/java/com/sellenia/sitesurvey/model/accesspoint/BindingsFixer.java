/*
 * Declares one operation that lets implementers reset their bindings.
 */
package com.sellenia.sitesurvey.model.accesspoint;

public interface BindingsFixer {

    void resetBindings();

}
