/*
 * Stable HandleSystem front that forwards every selection and deletion call to a swappable
 * delegate, starting from a NullHandleSystem. Listeners register with the proxy's own
 * UpdateSupport, not with the delegate. A single relay listener attached to the current delegate
 * re-fires its updates to them, so registered listeners stay in place when the delegate changes.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Position;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class HandleSystemProxy implements HandleSystem {

    private HandleSystem delegate;

    /**
     * Assigned in the constructor after the field initialisers run; the relay listener below reads
     * it only when it fires, so it is set by then.
     */
    UpdateSupport updateSupport;

    /**
     * Kept as one instance so that exactly this object can be removed from the old delegate in
     * setDelegate.
     */
    private UpdateListener delegateUpdateListener = new UpdateListener() {
        @Override
        public void stateUpdated() {
            updateSupport.fireUpdate();
        }
    };

    /**
     * A null-object delegate lets the first setDelegate remove the relay listener without a null
     * check.
     */
    public HandleSystemProxy() {
        delegate = new NullHandleSystem();
        updateSupport = new UpdateSupport();
    }

    /**
     * The new delegate must be non-null, because the listener is added to it. No update is fired
     * on a swap, so listeners hear only what the new delegate fires afterwards.
     */
    public void setDelegate(HandleSystem delegate) {

        // First remove update-listener from old delegate:
        this.delegate.removeUpdateListener(delegateUpdateListener);

        // Then change delegate
        this.delegate = delegate;

        // And finally add updateListener to new delegate
        this.delegate.addUpdateListener(delegateUpdateListener);
    }


    @Override
    public boolean canDelete() {
        return delegate.canDelete();
    }

    @Override
    public boolean canMoveCurrentSelection() {
        return delegate.canMoveCurrentSelection();
    }

    @Override
    public boolean canSnapCurrentSelection() {
        return delegate.canSnapCurrentSelection();
    }

    @Override
    public void delete() {
        delegate.delete();
    }

    @Override
    public HandleSelection getHandleSelection() {
        return delegate.getHandleSelection();
    }

    @Override
    public boolean isSelectionEmpty() {
        return delegate.isSelectionEmpty();
    }

    @Override
    public void select(Handle handle) {
        delegate.select(handle);
    }

    @Override
    public void switchSelection(Position position){
        delegate.switchSelection(position);
    }

    @Override
    public void selectByPosition(Position position) {
        delegate.selectByPosition(position);
    }

    @Override
    public void selectByRectangle(Point<Double> selectionStartCornerInPixelCoords, Point<Double> selectionEndCornerPointInPixelCoords) {
        delegate.selectByRectangle(selectionStartCornerInPixelCoords, selectionEndCornerPointInPixelCoords);
    }

    @Override
    public Stream<Handle> selectedHandles() {
        return delegate.selectedHandles();
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        // Registration goes to the proxy's own support, so a listener stays registered across
        // delegate swaps.
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

    @Override
    public void addToSelectionByPosition(Position position) {
        delegate.addToSelectionByPosition(position);
    }

    @Override
    public void toggleSelectionByPosition(Position position) {
        delegate.toggleSelectionByPosition(position);
    }

    @Override
    public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> handlePredicate) {
        delegate.addToSelectionByPositionAndPredicate(position, handlePredicate);
    }

}
