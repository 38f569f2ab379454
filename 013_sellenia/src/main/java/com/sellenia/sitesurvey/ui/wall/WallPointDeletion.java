/*
 * Gathers wall point handles while hovered handles are visited, then turns them into delete
 * commands, either one segment deletion or one command per point.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointDeletion;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WallPointDeletion extends SegmentPointDeletion {

	/**
	 * Handles accumulate across visit calls and are not cleared in this class, so appendCommands
	 * sees all that were visited.
	 */
	private List<WallPointHandle> wallPointHandlesToBeDeleted = new ArrayList<>();

	@Override
	public void visit(final Handle hovered) {
		// Handles of any other type are ignored.
		if (hovered instanceof WallPointHandle) {
			final WallPointHandle handle = (WallPointHandle) hovered;
			wallPointHandlesToBeDeleted.add(handle);
		}
	}

	@Override
	public void appendCommands(final Collection<Command> commands) {
        // Copied into a list of the supertype because the inherited helpers take
        // SegmentPointHandle.
        final List<SegmentPointHandle> selectedSegmentHandles = new ArrayList<>(wallPointHandlesToBeDeleted);
        // When the inherited check finds one segment's end points selected, a single
        // segment-delete command replaces the per-point commands. Otherwise each handle adds its
        // own delete command.
        if (oneSegmentEndPointsSelected(selectedSegmentHandles)) {
            commands.add(deleteSegmentCommand(selectedSegmentHandles));
        } else {
            for (WallPointHandle handle : wallPointHandlesToBeDeleted) {
                commands.add(handle.delete());
            }
        }
	}

}
