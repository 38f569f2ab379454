package com.sellenia.sitesurvey.ui.accesspoint.list;

/**
 * Told of the changes of a {@link BoxGroupModel}: groups and their elements added, removed and updated, and changed
 * visibilities of the elements.
 */
public interface BoxGroupModelListener<KEY, VALUE> {

    void groupAdded(BoxGroup<KEY, VALUE> group);

    void groupRemoved(BoxGroup<KEY, VALUE> group);

    void groupUpdated(BoxGroup<KEY, VALUE> group);

    void elementAdded(BoxGroup<KEY, VALUE> group, VALUE element);

    void elementRemoved(BoxGroup<KEY, VALUE> group, VALUE element);

    void elementUpdated(BoxGroup<KEY, VALUE> group, VALUE element);

    void elementVisibilitiesUpdated();
}
