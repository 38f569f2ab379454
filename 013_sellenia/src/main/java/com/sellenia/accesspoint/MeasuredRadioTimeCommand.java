/*
 * For every measured radio of each given access point, asks that radio's service, chosen per radio
 * by the owner's getServiceForRadio, to reassign its measurements using the stored time. It then
 * reselects the measured radios of those access points. execute and redo do the same work. undo
 * instead has each service clone the radios' measurements and then reselects in the same way.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.Collection;
import java.util.function.Consumer;

class MeasuredRadioTimeCommand implements Command {

    final Collection accessPoints;

    final TimePoint time;

    final AccessPointService owner;

    MeasuredRadioTimeCommand(AccessPointService owner, Collection accessPoints, TimePoint time) {
        super();
        this.owner = owner;
        this.accessPoints = accessPoints;
        this.time = time;
    }

    @Override
    public void undo() {
        accessPoints.forEach((Consumer<AccessPoint>) (AccessPoint p) -> {
            p.getAllMeasuredRadios().forEach((MeasuredRadio r) -> owner.getServiceForRadio(r).cloneRadioMeasurements(r));
        });
        // Reselecting after each change keeps the selection on the measured radios of the same
        // access points.
        owner.selectMeasuredRadiosOf(accessPoints);
    }

    @Override
    public void redo() {
        accessPoints.forEach((Consumer<AccessPoint>) (AccessPoint p) -> {
            p.getAllMeasuredRadios().forEach((MeasuredRadio r) -> owner.getServiceForRadio(r).reassignRadioMeasurements(r, time));
        });
        owner.selectMeasuredRadiosOf(accessPoints);
    }

    @Override
    public boolean isRedoable() {
        return true;
    }

    @Override
    public void execute() throws CommandException {
        accessPoints.forEach((Consumer<AccessPoint>) (AccessPoint p) -> {
            p.getAllMeasuredRadios().forEach((MeasuredRadio r) -> owner.getServiceForRadio(r).reassignRadioMeasurements(r, time));
        });
        owner.selectMeasuredRadiosOf(accessPoints);
    }
}
