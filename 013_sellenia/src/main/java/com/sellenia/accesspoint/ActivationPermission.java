/*
 * Asks whether an activation may be consumed and delivers the answer through a callback, so it can
 * arrive later.
 */
package com.sellenia.accesspoint;

import java.util.function.Consumer;

public interface ActivationPermission {
    void allowConsumeActivation(Consumer<Boolean> consumer);
}
