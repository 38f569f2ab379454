/*
 * Collects the handles chosen for deletion and turns them into delete commands for a rail model.
 * Each visited handle is sorted into rail point handles or open space point handles, and the open
 * space that owns each open space point is recorded. appendCommands first adds one delete command
 * per rail point handle. For each recorded open space it then adds either one command that removes
 * the whole space and its links, or one delete command per collected point of that space. The
 * whole space is removed when the model contains it and it would be imperfect once every collected
 * point is gone. All visiting must finish before appendCommands, because that decision uses the
 * full set of collected points.
 */
package com.sellenia.sitesurvey.ui.rails.handle;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpacePoint;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.rails.OpenSpacePointHandle;
import com.sellenia.sitesurvey.ui.rails.RailPointHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RailModelHandleDeletion implements CommandPreparingHandleVisitor {
    
    final RailModel railModel;

    private ArrayList<OpenSpacePointHandle> openSpacePointHandles;
    /**
     * A set, so each open space is examined only once even when several of its points are visited.
     * HashSet order is unspecified, so the order of commands across spaces is not fixed.
     */
    private Set<OpenSpace> openSpaces;
    private ArrayList<RailPointHandle> railPointHandles;
    
    public RailModelHandleDeletion(RailModel railModel) {
        this.railModel = railModel;
        this.openSpacePointHandles = new ArrayList<>();
        this.openSpaces = new HashSet<>();
        this.railPointHandles = new ArrayList<>();
    }

    public void appendOpenSpaceCommands(Collection<Command> commands) {
        for (OpenSpace openSpace : this.openSpaces) {
            // When the whole space goes, its per-point delete commands are not added.
            if (willBeDeleted(openSpace) ) {
                appendRemoveOpenSpaceCommand(commands, openSpace);    
            } else {
                appendRemoveOpenSpacePoints(commands, openSpace);
            }
        }
    }

    private void appendRemoveOpenSpacePoints(Collection<Command> commands, OpenSpace openSpace) {
        for (OpenSpacePointHandle handle : this.openSpacePointHandles) {
            // Filters the shared handle list by owning space. With points from spaces A and B
            // collected, a call for A adds only A's point deletions.
            if (handle.getPoint().getOpenSpace().equals(openSpace)) {
                commands.add(handle.delete());
            }
        }
    }

    private void appendRemoveOpenSpaceCommand(Collection<Command> collection, final OpenSpace space) {
        collection.add(new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                // The model is changed only when the command executes, not when it is built.
                RailModelHandleDeletion.this.railModel.removeOpenSpaceAndLinks(space);
            }

            @Override
            public void redo() {}

            @Override
            public void undo() {}});
    }

    private boolean willBeDeleted(OpenSpace openSpace) {
        // The check gets every collected point, not only this space's points. A space the model
        // does not contain never qualifies, so it falls back to point-by-point deletion.
        return this.railModel.containsOpenSpace(openSpace) && openSpace.isImperfectAfter(openSpacePointsToDelete());
    }

    void prepareOpenSpaceHandle(OpenSpacePointHandle handle) {
        this.openSpacePointHandles.add(handle);
        this.openSpaces.add(handle.getPoint().getOpenSpace());
    }

    void appendRailPointAndRailSegmentCommands(Collection<Command> commands) {
        for (RailPointHandle railPointHandle : this.railPointHandles) {
            commands.add(railPointHandle.delete());
        }
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        // Rail point commands are placed before all open space commands in the collection.
        appendRailPointAndRailSegmentCommands(commands);
        appendOpenSpaceCommands(commands);
    }
    
    private List<OpenSpacePoint> openSpacePointsToDelete() {
        List<OpenSpacePoint> points = new ArrayList<>(this.openSpacePointHandles.size());
        for (OpenSpacePointHandle handle : this.openSpacePointHandles) {
            points.add(handle.getPoint());
        }
        return points;
    }

    @Override
    public void visit(Handle handle) {
        // Handles of any other type are ignored and produce no command.
        if (handle instanceof OpenSpacePointHandle) {
            OpenSpacePointHandle openSpacePointHandle = (OpenSpacePointHandle)handle;
            prepareOpenSpaceHandle(openSpacePointHandle);
        } else if (handle instanceof RailPointHandle) {
            RailPointHandle railPointHandle = (RailPointHandle)handle;
            this.railPointHandles.add(railPointHandle);
        }
    }
}
