/*
 * Contract for a readable and writable value whose changes can be observed by update listeners.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;

public interface ObservableValue2<T> {

    T getValue();
    void setValue( T newValue );
    void addUpdateListener( UpdateListener listener );
}
