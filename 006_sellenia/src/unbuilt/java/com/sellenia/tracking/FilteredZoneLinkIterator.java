/*
 * Wraps an iterator of ZoneLink objects and rewrites each link's point id through the service's
 * link point id map, so callers see compact ids.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.ZoneLink;
import com.sellenia.positioning.model.filter.FilteredModelService;

import java.util.Iterator;

public class FilteredZoneLinkIterator implements Iterator {
    final Iterator inner;
    final FilteredModelService service;

    public FilteredZoneLinkIterator(FilteredModelService service, Iterator iter) {
        this.service = service;
        this.inner = iter;
    }

    @Override
    public boolean hasNext() {
        return this.inner.hasNext();
    }

    @Override
    public ZoneLink next() {
        ZoneLink link = (ZoneLink)this.inner.next();
        // Every link point id needs an entry in the map; a missing one unboxes null and throws
        // NullPointerException.
        long compactId = (Long)FilteredModelService.linkPointIdMap(this.service).get(link.getLinkPointId());
        // An unchanged id returns the original link object; any other id gets a new ZoneLink with
        // the same zone id.
        if (compactId == link.getLinkPointId()) {
            return link;
        }
        return new ZoneLink(link.getZoneId(), compactId);
    }

    @Override
    public void remove() {
        this.inner.remove();
    }
}
