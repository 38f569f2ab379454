/*
 * Presents several handle sources as a single source. findAll concatenates every child's handles
 * in constructor order. The policy passed to the base class is a CompositeHandlePolicy over the
 * same children. An update notice from any child is passed on to this source's own listeners.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.iterator.Elements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeHandleSource extends BaseHandleSource {

    private List<HandleSource> handleSources;
    private HandleSourceListener listener;

    public CompositeHandleSource(HandleSource... handleSources) {
        // The policy has to exist for the super call, before any field is set, which is why
        // createPolicy is static and works on the raw array.
        super(createPolicy(handleSources));
        this.handleSources = new ArrayList<>(Arrays.asList(handleSources));
        // One listener is shared by all children, so an update from any of them fires one
        // handlesUpdated here.
        this.listener = createChildSourceListener();
        for (HandleSource handleSource : this.handleSources) {
            handleSource.addListener(listener);
        }
    }

    private HandleSourceListener createChildSourceListener() {
        return new HandleSourceListener() {
            @Override
            public void handlesUpdated() {
                fireHandlesUpdated();
            }
        };
    }

    @Override
    public Iterator<Handle> findAll() {
        // Handles keep child order and are not deduplicated, so a handle returned by two children
        // appears twice.
        List<Handle> result = new LinkedList<>();
        for (HandleSource handleSource : handleSources) {
            for (Handle handle : Elements.of(handleSource.findAll())) {
                result.add(handle);
            }
        }
        return result.iterator();
    }

    private static HandlePolicy createPolicy(HandleSource[] handleSources) {
        List<HandlePolicy> policies = new ArrayList<>(handleSources.length);
        for (HandleSource handleSource : handleSources) {
            policies.add(handleSource.getPolicy());
        }
        return new CompositeHandlePolicy(handleSources);
    }

}
