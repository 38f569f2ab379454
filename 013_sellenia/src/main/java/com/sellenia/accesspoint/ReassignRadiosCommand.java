/*
 * Undoable command around AccessPointAssigner. Execute and redo freeze every radio's measurements
 * at the stored time point, while undo replaces them with clones. After each of these, the stored
 * radio collection is set as the access point service's selected radios.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;

import java.util.Collection;
import java.util.function.Consumer;

/** Undoable reassignment of the Measurements in Radios to a timepoint.
 */
class ReassignRadiosCommand implements Command {

    /**
     * Radios whose measurements are replaced on every run of the command.
     */
    final Collection measuredRadios;
    /**
     * Set as the selected radios after each undo and redo.
     */
    final Collection radios;
    final TimePoint timePoint;
    final AccessPointAssigner assigner;

    ReassignRadiosCommand(AccessPointAssigner assigner, Collection measuredRadios, Collection radios, TimePoint timePoint ) {
        this.assigner = assigner;
        this.measuredRadios = measuredRadios;
        this.radios = radios;
        this.timePoint = timePoint;
    }

    @Override
    public void undo() {
        measuredRadios.forEach((Consumer<MeasuredRadio>) (r)->assigner.cloneMeasurements( r ));
        assigner.accessPointModel.setSelectedRadios(radios);
    }

    @Override
    public void redo() {
        measuredRadios.forEach((Consumer<MeasuredRadio>) (r)-> assigner.reassignMeasurements(r, timePoint));
        assigner.accessPointModel.setSelectedRadios(radios);
    }

    @Override
    public boolean isRedoable() {
        // Redo can be repeated, each time reassigning at the same stored time point.
        return true;
    }

    @Override
    public void execute() throws CommandException {
        redo();
    }
}
