/*
 * Receives a command's result collection on success, or its exception on failure.
 */
package com.sellenia.accesspoint;

import java.util.Collection;

public interface CommandCallback<T> {
    void onSuccess(Collection<T> objects);
    void onFailure(Exception e);

    void executeResult(Runnable runnable);
}
