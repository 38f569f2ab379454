/*
 * Retimes the measurements of all measured radios on the given access points to a fixed time
 * point, then refreshes the editor's radio group for those points. execute and redo do the same
 * retiming, while undo asks each radio's simulator to refresh the radio before refreshing the
 * group.
 */
package com.sellenia.support;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.survey.command.Command;

import java.util.Collection;
import java.util.function.Consumer;

class MeasuredRadioUpdateCommand implements Command {

    final Collection accessPoints;
    final TimePoint time;
    final AccessPointEditor owner;
    
    MeasuredRadioUpdateCommand(AccessPointEditor owner, Collection accessPoints, TimePoint time) {
        this.owner = owner;
        this.accessPoints = accessPoints;
        this.time = time;
    }

    @Override
    public void undo() {
        accessPoints.forEach((Consumer<AccessPoint>) (ap) -> {
            ap.getAllMeasuredRadios().forEach((radio) -> {
                owner.getSimulatorFor(radio).refreshRadio((Radio) radio);
            });
        });
        // The group refresh runs after every radio has been handled, so it sees all the changes.
        owner.refreshRadioGroup(accessPoints);
    }

    @Override
    public void redo() {
        TimePoint timePoint = time;
        accessPoints.forEach((Consumer<AccessPoint>) (AccessPoint ap) -> {
            ap.getAllMeasuredRadios().forEach((radio) -> {
                owner.getSimulatorFor(radio).retimeMeasurements(radio, timePoint);
            });
        });
        // Redo repeats execute step for step with the same stored time point.
        owner.refreshRadioGroup(accessPoints);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() {
        TimePoint timePoint = time;
        accessPoints.forEach((Consumer<AccessPoint>) (AccessPoint ap) -> {
            ap.getAllMeasuredRadios().forEach((r) -> {
                owner.getSimulatorFor(r).retimeMeasurements(r, timePoint);
            });
        });
        owner.refreshRadioGroup(accessPoints);
    }
    
}
