/*
 * Do-nothing HandleSystem: every query reports an empty selection and no capability, and every
 * selection, deletion and listener call is ignored. HandleSystemProxy uses it as its initial
 * delegate.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Position;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class NullHandleSystem implements HandleSystem {
    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean canMoveCurrentSelection() {
        return false;
    }

    @Override
    public boolean canSnapCurrentSelection() {
        return false;
    }

    @Override
    public void delete() {
    }

    @Override
    public HandleSelection getHandleSelection() {
        // A new NullHandleSelection is created on each call, so successive results are distinct
        // objects.
        return new NullHandleSelection();
    }

    @Override
    public boolean isSelectionEmpty() {
        return true;
    }

    @Override
    public void select(Handle handle) {
    }

    @Override
    public void selectByPosition(Position position) {
    }

    @Override
    public void selectByRectangle(Point<Double> selectionStartCornerInPixelCoords, Point<Double> selectionEndCornerPointInPixelCoords) {

    }

    @Override
    public Stream<Handle> selectedHandles() {
        // A fresh empty stream is returned on each call, so callers may consume it freely.
        return Stream.empty();
    }

    @Override
    public void switchSelection(Position position) {

    }

    /**
     * Listeners are discarded and will never be notified.
     */
    @Override
    public void addUpdateListener(UpdateListener updateListener) {
    }

    @Override
    public void removeUpdateListener(UpdateListener updateListener) {
    }

    @Override
    public void addToSelectionByPosition(Position position) {

    }

    @Override
    public void toggleSelectionByPosition(Position position) {

    }

    @Override
    public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> handlePredicate) {

    }

}
