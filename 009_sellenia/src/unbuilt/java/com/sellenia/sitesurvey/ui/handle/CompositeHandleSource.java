/*
 * Handle source that combines child sources. Its policy is a CompositeHandlePolicy over the same
 * children, findAll concatenates each child's findAll in order, and any child's handlesUpdated
 * notification is re-fired to this source's own listeners.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.Elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeHandleSource extends BaseHandleSource {
    private final List<HandleSource> handleSources;

    public CompositeHandleSource(final HandleSource  ... sources) {
        super(new CompositeHandlePolicy(sources));
        this.handleSources = new ArrayList<HandleSource>(Arrays.asList(sources));
        // One listener is shared by all children; it is registered here and never removed.
        final HandleSourceListener listener = createChildSourceListener();
        for (final HandleSource source : this.handleSources) {
            source.addListener(listener);
        }
    }

    private HandleSourceListener createChildSourceListener() {
        return () -> {
            fireHandlesUpdated();
        };
    }

    /**
     * Overriding findAll makes the inherited find and findAt search the children's own findAll
     * results instead of the composite policy's allHandles.
     */
    @Override
    public Iterator<Handle> findAll() {
        final List<Handle> result = new LinkedList<Handle>();
        for (final HandleSource source : this.handleSources) {
            for (final Handle handle : Elements.of(source.findAll())) {
                result.add(handle);
            }
        }
        return result.iterator();
    }
}
