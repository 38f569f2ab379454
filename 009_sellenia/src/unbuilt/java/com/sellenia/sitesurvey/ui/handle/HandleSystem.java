/*
 * Contract for the handle model behind a map view. It exposes the selected and the proposed
 * handles, lets callers select, add, toggle or propose handles found at a position or inside a
 * rectangle, reports whether the selection can be deleted, moved or snapped, and registers update
 * listeners. Proposed handles are kept apart from the selection and can be cleared on their own.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public interface HandleSystem {

    HandleSelection getHandleSelection();

    Stream<Handle> selectedHandles();
    Stream<Handle> allHandles(Specification<Handle> handleSpecification);
    
    void select(Handle nearestHandle);

    void selectByPosition(Position position);

    void proposeByPosition(Position position);
    Iterator<Handle> findHandlesByPosition(Position position);

    void selectByRectangle(Point<Double> firstUnitPoint, Point<Double> secondUnitPoint);

	void switchSelection(Position pointerLocation);

    
    boolean isSelectionEmpty();
    void delete();
    boolean canDelete();

    /** Current selection can be moved. Returns <code>false</code> if there is no selection. */
    boolean canMoveCurrentSelection();

    /** Current selection can be snapped. Returns <code>false</code> if there is no selection. */
    boolean canSnapCurrentSelection();
    
    /**
     * The proposals are exposed both as a Set here and as a Stream through proposedHandles.
     */
    Set<Handle> getProposedHandles();
    void clearProposedHandles();
    
    void addUpdateListener(UpdateListener listener);
    void removeUpdateListener(UpdateListener listener);
    Stream<Handle> proposedHandles();
    void addToSelectionByPosition(Position unitPoint);
    void addToSelectionByPositionAndPredicate(Position unitPoint, Predicate<Handle> pred);
    void toggleSelectionByPosition(Position unitPoint);
    void toggle(Handle handle);
}
