/*
 * Contract for a value that can be read, replaced and watched for changes through update
 * listeners.
 */
package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.UpdateListener;

public interface ObservableValue<T> {

    public T getValue();

    public void setValue(T newValue);

    public void addUpdateListener(UpdateListener listener);

    public void removeUpdateListener(UpdateListener listener);
}
