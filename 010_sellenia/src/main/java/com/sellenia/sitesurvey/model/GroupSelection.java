package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;

import java.util.Set;

/**
 * Group with a separate, observable set of options beside its selection.
 */
public interface GroupSelection<T> extends Group<T> {

    Set<T> getOptions();

    Set<T> getSelection();

    void addOptionsUpdateListener(UpdateListener listener);

}
