/*
 * Replaces each access point in removedPoints with a new simulated access point at the same
 * position, carrying over its notes, name and tags, as a command that can be undone. execute
 * builds the copies, records each one in createdPoints and removes its source. After that, undo
 * and redo only swap the two collections in and out of the owning AccessPointService, without
 * building anything again. Both collections come from the caller, and createdPoints must accept
 * additions because execute fills it.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;

class AccessPointCopyCommand implements Command {

    final Set createdPoints;

    final Collection removedPoints;

    final AccessPointService owner;

    AccessPointCopyCommand(AccessPointService owner, Set createdPoints, Collection removedPoints) {
        super();
        this.owner = owner;
        this.createdPoints = createdPoints;
        this.removedPoints = removedPoints;
    }

    @Override
    public void undo() {
        // The copies are removed before the originals are restored, so the service never holds
        // both at once.
        createdPoints.forEach((Consumer<AccessPoint>) (AccessPoint accessPoint) -> owner.removeAccessPoint(accessPoint));
        removedPoints.forEach((Consumer<AccessPoint>) (AccessPoint accessPoint) -> owner.addAccessPoint(accessPoint));
    }

    @Override
    public void redo() {
        removedPoints.forEach((Consumer<AccessPoint>) (AccessPoint accessPoint) -> owner.removeAccessPoint(accessPoint));
        createdPoints.forEach((Consumer<AccessPoint>) (AccessPoint accessPoint) -> owner.addAccessPoint(accessPoint));
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() throws CommandException {
        // Each original is handled fully before the next one: it is copied, the copy is recorded,
        // and then the original is removed.
        removedPoints.forEach((Object action) -> {
            AccessPoint oldcopy = (AccessPoint) action;
            Position position = oldcopy.getPosition();
            AccessPoint newcopy = owner.addSimulatedAccessPoint(position);
            newcopy.getAccessPointNote().setNotes(oldcopy.getAccessPointNote().copyNotes());
            newcopy.getAccessPointNote().setName(oldcopy.getAccessPointNote().getName());
            // Tags are carried over one key and value pair at a time through setTag on the new
            // point.
            Iterator tagiterator = oldcopy.getTags().iterator();
            while (tagiterator.hasNext()) {
                EntityTag t = (EntityTag) tagiterator.next();
                newcopy.setTag(t.getKey(), t.getValue());
            }
            // Recording the copy here is what lets undo remove it later, and the original is
            // removed only after it has been fully read.
            createdPoints.add(newcopy);
            owner.removeAccessPoint(oldcopy);
        });
    }
}
