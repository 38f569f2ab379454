/*
 * Replaces the handle selection with the handles that the factory creates for a list of items,
 * gathered in item order into one list and selected in a single call.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.ui.handle.HandleSelection;

import java.util.LinkedList;
import java.util.List;

public class HandleSelector<T> {

    private final HandleSelection handleSelection;

    private final HandleFactory<T> factory;

    public HandleSelector(HandleSelection handleSelection,
                          HandleFactory<T> factory
    ) {
        this.handleSelection = handleSelection;
        this.factory = factory;
    }

    public void selectHandles(List<T> ts) {
        // An empty input clears the selection instead of selecting an empty iterator.
        if (ts.isEmpty()) {
            handleSelection.clear();

        } else {
            List handles = new LinkedList<>();
            for (T t : ts) {
                CollectionUtils.addAll(handles, factory.create(t));
            }
            handleSelection.select(handles.iterator());
        }
    }


}
