package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Position;

import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * High level aggregator (facade) for all operations on handles (visual tools on user interface).
 *
 */
public interface HandleSystem {

    /**
     * HandleSelectionDeleteAction reads this to decide its label.
     */
    HandleSelection getHandleSelection();

    /**
     * Yields no handles when nothing is selected.
     */
    Stream<Handle> selectedHandles();

    /**
     * Used if handle is known in advance and want to select it
     */
    void select(Handle handle);

    /**
     * Select all handles that reside on given position.
     *
     * @param position position where user like to find matching handles
     */
    void selectByPosition(Position position);

    /**
     * Select all handles that reside on given position or switch type selection.
     *
     * @param position position where user like to find matching handles
     */
    void switchSelection(Position position);


    /**
     * Select all handles that reside within rectangle given by corner points.
     *
     * @param selectionStartCornerInPixelCoords   first corner point of the rectangle
     * @param selectionEndCornerPointInPixelCoords opposite corner point of the rectangle
     */
    void selectByRectangle(Point<Double> selectionStartCornerInPixelCoords, Point<Double> selectionEndCornerPointInPixelCoords);

    /**
     * Is no handle selected?
     */
    boolean isSelectionEmpty();

    /**
     * See {@link #canDelete()}.
     */
    void delete();

    /**
     * Does current selection contain deletable objects?
     */
    boolean canDelete();

    /**
     * @return true if it's possible to move current selection.
     */
    boolean canMoveCurrentSelection();

    boolean canSnapCurrentSelection();

    /**
     * Listen for possible selection changes.
     */
    void addUpdateListener(UpdateListener updateListener);

    /**
     * Must receive the same instance given to addUpdateListener. HandleSystemProxy relies on this
     * when it swaps delegates.
     */
    void removeUpdateListener(UpdateListener updateListener);

    void addToSelectionByPosition(Position position);

    /**
     * Like addToSelectionByPosition, but limited to handles the predicate accepts.
     */
    void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> handlePredicate);

    void toggleSelectionByPosition(Position position);
}
