/*
 * Creates component boxes for values and reports which values already have a cached box.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

public interface ComponentBoxFactory<T> {

    boolean boxInCache(T value);

    ComponentBox<T> createBox(T value);

}
