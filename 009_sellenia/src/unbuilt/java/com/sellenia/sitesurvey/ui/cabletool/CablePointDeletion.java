/*
 * Deletes selected cable points as commands. Acting as a handle visitor, it gathers the selected
 * CablePointHandles. appendCommands then finds the segments at those points and narrows them to
 * runs that reach a cable end. It emits one removal command for each point whose segments all lie
 * in those runs.
 */
package com.sellenia.sitesurvey.ui.cabletool;

import com.sellenia.core.CableService;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointDeletion;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class CablePointDeletion extends SegmentPointDeletion {
    
    final CableService cableService;
    /**
     * A set, so a handle visited twice, or two equal handles, is recorded once; visit fills it,
     * appendCommands reads it, and nothing here empties it.
     */
    private HashSet<CablePointHandle> cablePointHandlesToBeDeleted;
    
    public CablePointDeletion(CableService cableService) {
        this.cableService = cableService;
        this.cablePointHandlesToBeDeleted = new HashSet<>();
    }
 
    public Command deleteSegment(final SegmentPoint point) {
        return new AbstractCommand() {

           @Override
           public void execute() throws CommandException {
              // Removing the point is delegated entirely to the cable service.
              cableService.removeCablePoint(point);
           }
           
           @Override
           public void undo() {
           }

           @Override
           public void redo() {
           }
       };
    }       

    @Override
    public void appendCommands(Collection<Command> commands) {
        // Relies on visit having run for the selected handles first; if none were collected, no
        // commands are added.
        Set<CableSegment> selectedCableSegments = findConnectedSelectedSegments(cableService);
        Set<SegmentPoint> pointsToBeDeleted = CablePointHandle.findCablePointsToBeDeleted(selectedCableSegments, cableService);
        for(SegmentPoint point : pointsToBeDeleted) {
            commands.add(deleteSegment(point));
        }
    }
    
    @Override
    public void visit(Handle handle) {
        if(handle instanceof CablePointHandle) {
            CablePointHandle cablePointHandle = (CablePointHandle) handle;
            cablePointHandlesToBeDeleted.add(cablePointHandle); 
        }
    }

    
    private Set<CableSegment> findConnectedSelectedSegments(CableService cableService) {
       Set<CableSegment> selectedSegments = CablePointHandle.findSelectedSegments(cablePointHandlesToBeDeleted, cableService);
       return CablePointHandle.findConnectedSelectedSegments(selectedSegments);
    }
}
