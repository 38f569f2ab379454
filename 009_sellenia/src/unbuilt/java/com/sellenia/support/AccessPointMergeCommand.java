/*
 * Replaces a collection of access points with new simulated ones at the same positions, carrying
 * over note name, images, color and tags, and makes the swap undoable through the editor's access
 * point repository. execute fills addedAccessPoints while it removes each original, so undo and
 * redo only move the two prepared collections out of and into the repository. undo relies on the
 * added set that execute collects, so execute has to run first.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.model.map.Position;

import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;

class AccessPointMergeCommand implements Command {

    final Set addedAccessPoints;
    final Collection removedAccessPoints;
    final boolean replaceTags;
    final AccessPointEditor owner;
    
    AccessPointMergeCommand(AccessPointEditor owner, Set addedAccessPoints, Collection removedAccessPoints, boolean replaceTags) {
        this.owner = owner;
        this.addedAccessPoints = addedAccessPoints;
        this.removedAccessPoints = removedAccessPoints;
        this.replaceTags = replaceTags;
    }

    @Override
    public void undo() {
        owner.clearRadioGroup();
        // Added points are removed first and the originals put back afterwards, the reverse of
        // redo's order.
        addedAccessPoints.forEach((Consumer<AccessPoint>) owner.accessPointRepository::remove);
        removedAccessPoints.forEach((Consumer<AccessPoint>) owner.accessPointRepository::add);
    }

    @Override
    public void redo() {
        owner.clearRadioGroup();
        removedAccessPoints.forEach((Consumer<AccessPoint>) owner.accessPointRepository::remove);
        addedAccessPoints.forEach((Consumer<AccessPoint>) owner.accessPointRepository::add);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() {
        owner.clearRadioGroup();
        // The raw collections are cast to Consumer<AccessPoint> so each lambda receives an
        // AccessPoint.
        removedAccessPoints.forEach((Consumer<AccessPoint>) (ap)->{
            Position position = ap.getPosition();
            AccessPoint addedAp = owner.addSimulatedAccessPoint(position);
            owner.mergeImages(ap.getAccessPointNote(), addedAp.getAccessPointNote());
            addedAp.getAccessPointNote().setName(ap.getAccessPointNote().getName());
            addedAp.setColor(ap.getColor());
            ap.getTags().forEach((tag) -> {
                addedAp.setTag(tag.getKey(), tag.getValue());
            });
            // When replaceTags is set, the editor's mergeAccessPoints also runs on the old and new
            // point after the tags have been copied.
            if(replaceTags) {
                owner.mergeAccessPoints(ap, addedAp);
            }
            addedAccessPoints.add(addedAp);
            // The original leaves the repository only after its replacement has been built from
            // it.
            owner.accessPointRepository.remove(ap);
        });
    }
    
}
