/*
 * Stands in for a replaceable HandleSystem: every query and selection call goes to the current
 * delegate, which starts as a NullHandleSystem. Listeners register with the proxy's own
 * UpdateSupport rather than with the delegate, and one inner listener relays each delegate update
 * to them. Subscribers therefore stay attached across delegate changes without registering again.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class HandleSystemProxy implements HandleSystem {


    private HandleSystem delegate = new NullHandleSystem();

	/**
	 * Holds the proxy's subscribers; it has package access, so other classes in this package can
	 * reach it directly.
	 */
	UpdateSupport updateSupport = new UpdateSupport();

	/**
	 * The only listener this proxy registers on a delegate; it re-fires each delegate update to
	 * the proxy's subscribers.
	 */
	private UpdateListener delegateUpdateListener = new UpdateListener() {
		@Override
		public void stateUpdated() {
			updateSupport.stateUpdated();
		}
	};
    
    /**
     * Order matters: the relay leaves the old delegate before the swap, so a replaced delegate can
     * no longer reach subscribers, and then joins the new one. No update is fired by the swap
     * itself, so subscribers learn of it only on the new delegate's next change.
     */
    public void setDelegate(final HandleSystem delegate) {
    	this.delegate.removeUpdateListener(delegateUpdateListener);
        this.delegate = delegate;
        this.delegate.addUpdateListener(delegateUpdateListener);
    }

    
	@Override
	public boolean canDelete() {
    	return this.delegate.canDelete();
    }

	@Override
	public boolean canMoveCurrentSelection() {
    	return this.delegate.canMoveCurrentSelection();
    }
	
	@Override
	public boolean canSnapCurrentSelection() {
    	return this.delegate.canSnapCurrentSelection();
    }

	@Override
	public Set<Handle> getProposedHandles() {
    	// Returns whatever set the delegate returns; with the starting NullHandleSystem that is a
    	// new empty set on each call.
    	return this.delegate.getProposedHandles();
    }
	
    @Override
    public void clearProposedHandles() {
    	this.delegate.clearProposedHandles();
    }
    
	
	@Override
    public void delete() {
        this.delegate.delete();
    }
    
	@Override
    public HandleSelection getHandleSelection() {
        // Returns the current delegate's selection object; a caller that keeps it still holds the
        // old delegate's selection after setDelegate.
        return this.delegate.getHandleSelection();
    }

	@Override
    public boolean isSelectionEmpty() {
        return this.delegate.isSelectionEmpty();
    }

	@Override
    public void select(final Handle nearestHandle) {
        this.delegate.select(nearestHandle);
    }

	@Override
    public void switchSelection(Position position) {
        this.delegate.switchSelection(position);
    }

	@Override
    public void selectByPosition(final Position position) {
        this.delegate.selectByPosition(position);
    }

	@Override
    public void proposeByPosition(final Position position) {
        this.delegate.proposeByPosition(position);
    }

	@Override
    public Iterator<Handle> findHandlesByPosition(final Position position) {
        return this.delegate.findHandlesByPosition(position);
    }
    
	@Override
    public void selectByRectangle(final Point<Double> firstUnitPoint, final Point<Double> secondUnitPoint) {
        this.delegate.selectByRectangle(firstUnitPoint, secondUnitPoint);
    }

	@Override
    public Stream<Handle> selectedHandles() {
        return this.delegate.selectedHandles();
    }
	
	@Override
	public Stream<Handle> allHandles(Specification<Handle> handleSpecification) {
		return this.delegate.allHandles(handleSpecification);
	}


	/**
	 * Not forwarded: subscribers stay on the proxy, which is why they survive setDelegate.
	 */
	@Override
	public void addUpdateListener(UpdateListener listener) {
		this.updateSupport.addUpdateListener(listener);
		
	}


	@Override
	public void removeUpdateListener(UpdateListener listener) {
		this.updateSupport.removeUpdateListener(listener);
	}


	@Override
	public Stream<Handle> proposedHandles() {
		return this.delegate.proposedHandles();
	}


	@Override
	public void addToSelectionByPosition(Position position) {
		this.delegate.addToSelectionByPosition(position);
	}


	@Override
	public void toggleSelectionByPosition(Position position) {
		this.delegate.toggleSelectionByPosition(position);
	}


	@Override
	public void toggle(Handle handle) {
		this.delegate.toggle(handle);
	}


	@Override
	public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> predicate) {
		this.delegate.addToSelectionByPositionAndPredicate(position, predicate);
	}
}
