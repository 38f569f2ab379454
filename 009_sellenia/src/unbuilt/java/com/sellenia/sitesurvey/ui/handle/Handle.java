/*
 * Contract for a positioned map handle: increment and decrement hooks for batch changes, a
 * validity check, canDelete with delete returning a Command, a start, move and complete drag
 * sequence, and snapping, solo, movability and click hooks.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.position.Positional;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.AreaPoint;

public interface Handle extends Positional {

	void incrementBatchChange();
	void decrementBatchChange();
	boolean hasValidPosition();
	boolean canDelete();
	Command delete();
	
	void startDragging();
	void moveTo(Point<Double> point);
	void completeDragging();
	
	boolean isSolo();
	
	boolean isSnappable();
	
	double getDragThreshold();

	boolean isMovable();

	void itemClicked();

	/**
	 * Defaults to null, so callers must expect no area point from handles that do not override
	 * this.
	 */
	default AreaPoint getAreaPoint() {
		return null;
	}

}
