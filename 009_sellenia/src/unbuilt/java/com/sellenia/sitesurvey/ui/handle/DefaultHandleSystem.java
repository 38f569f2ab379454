/*
 * Ties together a handle finder, a handle selection and the map presentation model behind one
 * facade. It forwards changes from the selection and the map model to its own update listeners.
 * Position lookups are cached by position, so repeated calls for the same spot, such as proposing
 * and then selecting, query the finder only once. The full constructor registers listeners so that
 * a handle source update clears the proposed handles and that cache. The two-argument constructor
 * registers none, so there the cache is replaced only when a different position is queried.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.geometry.Rectangle;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.position.WithinRectangle;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.SnapperController;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;
import com.sellenia.survey.model.map.Position;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Default implementation of HandleSystem.
 * Also, takes care of the map handle caching.
 */

public class DefaultHandleSystem implements HandleSystem {

    final DefaultHandleSelection handleSelection;
    private final MapPresentationModel mapPresentationModel;
    private HandleFinder handleFinder;
    UpdateSupport updateSupport = new UpdateSupport();

    /**
     * Result of the last position lookup, paired with cachedPosition. Both are null after an
     * invalidation, which forces the next lookup to query the finder.
     */
    private LinkedList<Handle> cachedHandles;
    private Position cachedPosition;
    /**
     * Null when built with the two-argument constructor.
     */
    final Runnable clearCacheAction;

    /**
     * Handles under the pointer, kept apart from the selection. Replacing or clearing this set
     * fires no update event.
     */
    private Set<Handle> proposedHandles = new HashSet<>();


    public DefaultHandleSystem(MapPresentationModel mapPresentationModel
            , HandleSource handleSource
            , CommandHistory commandExecutor
            , DeleteCommandPreparingHandleVisitorFactory deleteCommandPreparingHandleVisitorFactory
            , List<HandleSelectionPreDeletePolicy> policies
            , SnapperController snapperController) {
        this.mapPresentationModel = mapPresentationModel;
        handleSelection = new DefaultHandleSelection(
                policies.iterator()
                , mapPresentationModel.getActiveMapSelection()
                , commandExecutor
                , deleteCommandPreparingHandleVisitorFactory
                , snapperController);

        handleFinder = new DefaultHandleFinder(handleSource, mapPresentationModel.getTransform());

        // Clears proposed handles and the handle cache; a selection update fires only while something is selected.
        clearCacheAction = new AtomicAwareRunnable(new Runnable() {
            @Override
            public void run() {
                clearProposedHandles();
                // With an empty selection, only the position cache is cleared and no selection
                // update is fired.
                if (handleSelection.isEmpty()) {
                    cachedHandles = null;
                    cachedPosition = null;
                    return;
                }
                // A non-empty selection may refer to handles the source just replaced, so
                // listeners are told to refresh.
                clearCacheAndFireSelectionUpdate();
            }
        });

        handleSource.addListener(new HandleSourceListener() {
            @Override
            public void handlesUpdated() {
                clearCacheAction.run();
            }
        });

        handleSelection.addListener(new HandleSelectionListener() {
            @Override
            public void selectionUpdated() {
                // Selection changes and map model changes both reach the same UpdateSupport, so
                // outside listeners cannot tell which one happened.
                updateSupport.stateUpdated();
            }
        });

        mapPresentationModel.addUpdateListener(new UpdateListener() {
            @Override
            public void stateUpdated() {
                updateSupport.stateUpdated();
            }
        });
    }

    public DefaultHandleSystem(MapPresentationModel mapPresentationModel
            , HandleFinder handleFinder) {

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
        // Goes through handles(), so only selected handles inside the active map selection are
        // considered.
        return DefaultHandleSelection.canMoveHandles(getHandleSelection()
                .handles().collect(Collectors.toSet()));
    }

    @Override
    public boolean canSnapCurrentSelection() {
        return DefaultHandleSelection.canSnapHandles(getHandleSelection()
                .handles().collect(Collectors.toSet()));
    }

    @Override
    public Set<Handle> getProposedHandles() {
        return proposedHandles;
    }

    @Override
    public void clearProposedHandles() {
        proposedHandles = new HashSet<>();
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
    public void select(final Handle handle) {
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

    @Override
    public void proposeByPosition(Position position) {
        // Replaces the proposed set with a fresh set rather than changing the old one in place, so
        // a set returned earlier by getProposedHandles does not change.
        proposedHandles = CollectionUtils.hashSetFrom(findHandlesByPosition(position));
    }

    @Override
    public Iterator<Handle> findHandlesByPosition(Position position) {
        // Cache key is position equality. The first call after an invalidation always misses,
        // because cachedPosition is then null.
        if(!position.equals(this.cachedPosition)) {
            this.cachedPosition = position;
            this.cachedHandles = CollectionUtils.addAll(
                    new LinkedList<>()
                    , handleFinder.find(position));
        }
        // Each call returns a new iterator over the cached list, so callers can consume it without
        // affecting later lookups.
        return cachedHandles.iterator();
    }

    @Override
    public void selectByRectangle(Point<Double> firstCorner, Point<Double> secondCorner) {
        final WithinRectangle<Handle> spec = createWithinRectangleSpec(firstCorner, secondCorner);
        final Iterator<Handle> result = handleFinder.find(spec);
        // Rectangle selection adds to the current selection instead of replacing it. Because the
        // finder leaves antenna handles out of specification searches, they are never picked this
        // way.
        handleSelection.add(result);
    }

    private WithinRectangle<Handle> createWithinRectangleSpec(Point<Double> firstCorner, Point<Double> secondCorner) {
        final Rectangle rectangle = Rectangle.createFromDiagonal(firstCorner, secondCorner);
        return new WithinRectangle<>(mapPresentationModel.getMap(), rectangle);
    }

    @Override
    public boolean isSelectionEmpty() {
        return handleSelection.isEmpty();
    }

    @Override
    public Stream<Handle> selectedHandles() {
        return handleSelection.handles();
    }

    @Override
    public Stream<Handle> allHandles(Specification<Handle> specification) {
        Iterator<Handle> allHandles = handleFinder.find(specification);
        // The Iterable hands out the same iterator each time, so the returned stream reads the
        // finder result once.
        return StreamSupport.stream(((Iterable<Handle>) () -> allHandles).spliterator(), false);
    }

    @Override
    public Stream<Handle> proposedHandles() {
        return proposedHandles.stream();
    }

    void clearCacheAndFireSelectionUpdate() {
        // Clears the cache unconditionally. The selection listeners then fire, which also forwards
        // an update through updateSupport.
        this.cachedHandles = null;
        this.cachedPosition = null;
        handleSelection.fireSelectionUpdated();
    }

    @Override
    public void addToSelectionByPosition(Position position) {
        handleSelection.add(findHandlesByPosition(position));
    }

    @Override
    public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> predicate) {
        for (Iterator<Handle> handleIterator = findHandlesByPosition(position); handleIterator.hasNext(); ) {
            Handle currentHandle = handleIterator.next();
            if (predicate.test(currentHandle)) {
                // Each matching handle is added separately, so listeners may be notified once per
                // newly added handle.
                handleSelection.add(currentHandle);
            }
        }
    }

    @Override
    public void toggleSelectionByPosition(Position position) {
        handleSelection.toggleHandles(findHandlesByPosition(position));
    }

    @Override
    public void toggle(Handle handle) {
        // Toggling a single wall segment also selects its associated wall point handles, as
        // toggleHandles does for any selected segment.
        handleSelection.toggleHandles(Collections.singleton(handle).iterator());
    }
}
