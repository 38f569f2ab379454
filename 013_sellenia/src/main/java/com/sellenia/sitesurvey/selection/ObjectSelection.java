package com.sellenia.sitesurvey.selection;

import com.sellenia.commons.event.PushUpdateListener;
import com.sellenia.commons.event.PushUpdateSupport.Disposable;
import com.sellenia.commons.event.UpdateListener;

import java.util.List;

/**
 * One selected object out of a list of options (active map, heatmap type, channel set ...). Listeners hear of
 * changes of the selection and of the options; push listeners are handed the newly selected object.
 */
public interface ObjectSelection<T> {

    T getSelectedObject();

    void select(T object);

    boolean isSelected(T object);

    List<T> getOptions();

    boolean isSelectedObjectInOptions();

    void addSelectionUpdateListener(UpdateListener listener);

    void removeSelectionUpdateListener(UpdateListener listener);

    void addOptionsUpdateListener(UpdateListener listener);

    void removeOptionsUpdateListener(UpdateListener listener);

    Disposable addPushSelectionListener(PushUpdateListener<T> listener);

    void removePushUpdateListener(PushUpdateListener<T> listener);
}
