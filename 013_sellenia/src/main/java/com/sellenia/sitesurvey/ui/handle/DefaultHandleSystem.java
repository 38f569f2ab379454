/*
 * Joins the map presentation, handle lookup and DefaultHandleSelection. Position and rectangle
 * queries go through a HandleFinder, and the handles found go to the selection's select, add or
 * toggle methods. Delete and the selection queries are forwarded directly. The handles found at
 * the most recent position are cached. In the full constructor, the cache is cleared through
 * CacheClearer whenever the handle source or the map model reports a change, and selection and
 * model events are passed on to this system's update listeners. The two-argument constructor
 * registers none of these listeners.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.sitesurvey.position.WithinRectangle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class DefaultHandleSystem implements HandleSystem {

    /**
     * Package-visible so CacheClearer can check whether the selection is empty.
     */
    final DefaultHandleSelection handleSelection;
    private HandleFinder handleFinder;
    // - default scope
    @SuppressWarnings("WeakerAccess")
    UpdateSupport updateSupport = new UpdateSupport();
    private final MapPresentationModel mapPresentationModel;

    /**
     * A single-entry cache of the handles found at cachedPosition; both fields are null after
     * clearCache.
     */
    private LinkedList<Handle> cachedHandles;
    private Position cachedPosition;
    // - default scope
    @SuppressWarnings("WeakerAccess")
    final Runnable clearCacheAction;

    /**
     * Handle source changes invalidate the position cache. Selection events and map model updates
     * are forwarded to update listeners; map model updates invalidate the cache as well.
     */
    public DefaultHandleSystem(MapPresentationModel mapPresentationModel,
                               HandleSource handleSource,
                               CommandHistory commandExecutor,
                               DeleteCommandPreparingHandleVisitorFactory visitorFactory,
                               List<HandleSelectionPreDeletePolicy> policies,
                               SnapperController snapperController) {
        this.mapPresentationModel = mapPresentationModel;
        handleSelection = new DefaultHandleSelection(policies.iterator(),
                                                     mapPresentationModel.getActiveMapSelection(),
                                                     commandExecutor,
                                                     visitorFactory,
                snapperController);

        handleFinder = new DefaultHandleFinder(handleSource, mapPresentationModel.getTransform());
        // CacheClearer fires a selection update after clearing, but only when something is
        // selected.
        clearCacheAction = new AtomicAwareRunnable(new CacheClearer(this));

        handleSource.addListener(() -> clearCacheAction.run());

        handleSelection.addListener(() -> updateSupport.fireUpdate());

        // The cache is cleared before listeners are told, so a lookup they make runs against the
        // updated model.
        mapPresentationModel.addUpdateListener(() -> {
            clearCacheAction.run();
            updateSupport.fireUpdate();
        });
    }

    /**
     * Registers no listeners and leaves clearCacheAction null, so the position cache is reset only
     * by direct clearCache calls.
     */
    @SuppressWarnings("WeakerAccess")
    public DefaultHandleSystem(MapPresentationModel mapPresentationModel,
                               HandleFinder handleFinder) {
        this.mapPresentationModel = mapPresentationModel;
        handleSelection = new DefaultHandleSelection(mapPresentationModel.getActiveMapSelection());
        this.handleFinder = handleFinder;
        clearCacheAction = null;
    }

    @Override
    public HandleSelection getHandleSelection() {
        return handleSelection;
    }

    @Override
    public void delete() {
        handleSelection.delete();
    }

    @Override
    public boolean canDelete() {
        return handleSelection.canDelete();
    }

    @Override
    public boolean canMoveCurrentSelection() {
        return handleSelection.canMoveCurrentSelection();
    }

    @Override
    public boolean canSnapCurrentSelection() {
        return handleSelection.canSnapCurrentSelection();
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateSupport.addUpdateListener(updateListener);
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
        updateSupport.removeUpdateListener(updateListener);
    }

    @Override
    public void select(Handle handle) {
        handleSelection.select(handle);
    }

    @Override
    public void switchSelection(Position position) {
        selectByPosition(position);
    }

    @Override
    public void selectByPosition(Position position) {
        handleSelection.select(findHandlesByPosition(position));
    }

    private Iterator<Handle> findHandlesByPosition(Position position) {
        // The position must be non-null; a repeated query at an equal position reuses the cached
        // list without calling the finder.
        if (!position.equals(this.cachedPosition)) {
            this.cachedPosition = position;
            // Copied into a list so that each later call can hand out a fresh iterator over the
            // same handles.
            this.cachedHandles = CollectionUtils.addAll(new LinkedList<>(),
                    handleFinder.find(position));
        }
        return this.cachedHandles.iterator();
    }

    @Override
    public void selectByRectangle(Point<Double> topLeft, Point<Double> bottomRight) {
        // The rectangle adds to the selection instead of replacing it and does not use the
        // position cache.
        handleSelection.add(handleFinder.find(createWithinRectangleSpec(topLeft, bottomRight)));
    }

    private WithinRectangle<Handle> createWithinRectangleSpec(Point<Double> topLeft,
                                                              Point<Double> bottomRight) {
        // The two points are taken as opposite corners of the rectangle.
        return new WithinRectangle<>(mapPresentationModel.getMap(),
                                     Rectangle.createFromDiagonal(topLeft, bottomRight));
    }

    @Override
    public boolean isSelectionEmpty() {
        return handleSelection.isEmpty();
    }

    @Override
    public Stream<Handle> selectedHandles() {
        return handleSelection.handles();
    }

    // - default scope
    @SuppressWarnings("WeakerAccess")
    void clearCacheAndFireSelectionUpdate() {
        // CacheClearer takes this path when the selection is non-empty.
        clearCache();
        handleSelection.fireSelectionUpdated();
    }

    void clearCache() {
        this.cachedHandles = null;
        this.cachedPosition = null;
    }

    @Override
    public void addToSelectionByPosition(Position position) {
        handleSelection.add(findHandlesByPosition(position));
    }

    @Override
    public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> predicate) {
        // Each matching handle is added in its own add call, so one update can fire per newly
        // added handle.
        Iterator<Handle> iterator = findHandlesByPosition(position);
        while (iterator.hasNext()){
            Handle handle = iterator.next();
            if(predicate.test(handle)){
                handleSelection.add(handle);
            }
        }
    }

    @Override
    public void toggleSelectionByPosition(final Position position) {
        handleSelection.toggleHandles(findHandlesByPosition(position));
    }

}
