/*
 * Wraps an iterator of floor–map associations and converts each element lazily. On every next() it
 * rebuilds the association with its map ID translated through the service's ID lookup table. The
 * floor ID is kept unchanged.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.FloorMapAssociation;
import com.sellenia.positioning.model.filter.FloorBasedModelService;

import java.util.Iterator;

public class MappedFloorAssociationIterator implements Iterator
	{
	final Iterator delegate;
	final FloorBasedModelService service;

	public MappedFloorAssociationIterator(FloorBasedModelService service,
			Iterator delegate)
		{
		super();
		this.service = service;
		this.delegate = delegate;
		}

	public boolean hasNext()
		{
		return delegate.hasNext();
		}

	public FloorMapAssociation next()
		{
		FloorMapAssociation old = (FloorMapAssociation) delegate.next();
		long newMapId = service.mapIdLookupTable.getNewId(
				old.getMapId());
		return new FloorMapAssociation(old.getFloorId(), newMapId);
		}

	public void remove()
		{
		// Removal passes straight to the wrapped iterator, so it removes the original element, not
		// the rebuilt copy.
		delegate.remove();
		}
	}
