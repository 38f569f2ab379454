/*
 * Represents a wall point as a handle whose delete command removes the point from the wall point
 * repository and adds it back on undo. equals and hashCode extend the inherited ones with the
 * wrapped point. Two handles are equal only when the inherited check passes, their classes are
 * identical, and their points are equal.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.UndoableCommand;

public class WallPointHandle extends SegmentPointHandle {

    final WallService wallService;
    final SegmentPoint wallPoint;

    public WallPointHandle(WallService wallService, SegmentPoint wallPoint) {
        super(wallService, wallPoint);
		this.wallService = wallService;
		this.wallPoint = wallPoint;
	}
	
	@Override
	public boolean canDelete() {
		return false;
	}

	@Override
	public Command delete() {
		// The command captures this handle's point, so undo adds back the same instance that was
		// removed.
		return new UndoableCommand() {

			@Override
			protected void doExecute() {
				wallService.getWallPointRepository().remove(wallPoint);
			}

			@Override
			protected void undoExecute() {
				wallService.getWallPointRepository().add(wallPoint);
			}
		};
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// 31 × inherited hash + point hash, with a null point counting as 0. For example, an
		// inherited hash of 7 and a point hash of 5 give 31 × 7 + 5 = 222.
		result = prime * result + ((wallPoint == null) ? 0 : wallPoint.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class comparison, so an instance of a subclass is never equal to this handle.
		if (getClass() != obj.getClass())
			return false;
		WallPointHandle other = (WallPointHandle) obj;
		// Two null points count as equal, so null-safe comparison mirrors the hashCode above.
		if (wallPoint == null) {
            return other.wallPoint == null;
        } else return wallPoint.equals(other.wallPoint);
	}
}
