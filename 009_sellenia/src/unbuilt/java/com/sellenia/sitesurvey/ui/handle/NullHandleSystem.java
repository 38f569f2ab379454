/*
 * Handle system that has no handles. Every selection, proposal, toggle and delete call is ignored,
 * every query reports an empty result, and deletion, moving and snapping are never allowed.
 * Listener registration is ignored too, so no listener is ever notified. HandleSystemProxy starts
 * with one as its delegate.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.Specification;
import com.sellenia.survey.model.map.Position;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class NullHandleSystem implements HandleSystem {

	/**
	 * The listener is dropped because nothing in this object ever changes, so there is never an
	 * update to report.
	 */
	@Override
	public void addUpdateListener(UpdateListener updateListener) {

	}

	/**
	 * False, consistent with isSelectionEmpty always returning true.
	 */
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

	/**
	 * A new mutable set on each call, so a caller that adds to it changes nothing here and later
	 * calls still return an empty set.
	 */
	@Override
	public Set<Handle> getProposedHandles() {
		return new HashSet<>();
	}

	@Override
	public void clearProposedHandles() {
	}

	@Override
	public void delete() {
	}

	@Override
	public HandleSelection getHandleSelection() {
		// A new NullHandleSelection on each call, so identity comparisons between two calls fail.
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
	public void proposeByPosition(final Position position) {
	}

	@Override
	public Iterator<Handle> findHandlesByPosition(Position position) {
		// An iterator over a new empty list; hasNext is false from the start.
		return new LinkedList<Handle>().iterator();
	}

	@Override
	public void selectByRectangle(Point<Double> firstUnitPoint, Point<Double> secondUnitPoint) {

	}

	@Override
	public Stream<Handle> selectedHandles() {
		return Stream.empty();
	}

	@Override
	public Stream<Handle> allHandles(Specification<Handle> specification) {
		// The specification is never consulted, since there are no handles to filter.
		return Stream.<Handle> empty();
	}

	@Override
	public void switchSelection(Position hitPosition) {
	}

	@Override
	public void removeUpdateListener(UpdateListener listener) {
	}

	@Override
	public Stream<Handle> proposedHandles() {
		return Stream.empty();
	}

	@Override
	public void addToSelectionByPosition(Position position) {
	}

	@Override
	public void toggleSelectionByPosition(Position position) {
	}

	@Override
	public void toggle(Handle handle) {
	}

	@Override
	public void addToSelectionByPositionAndPredicate(Position position, Predicate<Handle> predicate) {
	}

}
