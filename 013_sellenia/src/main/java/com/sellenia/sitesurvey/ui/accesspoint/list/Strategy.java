/*
 * Defines how values are grouped into boxes, ordered, counted for selection and titled.
 */
package com.sellenia.sitesurvey.ui.accesspoint.list;

import java.util.Comparator;

public interface Strategy<KEY, VALUE> {

    Comparator<BoxGroup<KEY, VALUE>> getGroupComparator();
    KEY groupKeyFrom(VALUE value);
    int selectionCount(VALUE value);
    Comparator<VALUE> getValueComparator();
    String titleFor(BoxGroup<KEY, VALUE> group);

}
