package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;

/**
 * A set of items that can be joined and left, e.g. the selected radios. Listeners hear of every
 * change of membership.
 */
public interface Group<T> {

    void add(T item);

    boolean contains(T item);

    void remove(T item);

    void addUpdateListener(UpdateListener listener);

    void removeUpdateListener(UpdateListener listener);
}
