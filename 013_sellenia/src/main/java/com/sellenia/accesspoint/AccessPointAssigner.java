/*
 * Links raw device measurements to access points and keeps the survey repository in step when
 * those measurements are replaced. Lookups scan every measured radio in the repository for one
 * whose isSourceOf accepts a measurement. A new access point is built by the subclass and stored
 * only when none of its measurements is already claimed. Reassigning or cloning swaps each
 * measurement of a radio for a new object and sends the old-to-new pairs to the radio technology
 * support. Reassigning also moves the entity id and status in the id cache to the new object.
 * freezeRadios runs reassignment as an undoable command, and subclasses supply creation, freezing,
 * cloning and the technology support.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.sitesurvey.model.NonBaseEntityIdCache;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericDeviceMeasurement;
import com.sellenia.sitesurvey.model.common.survey.scanning.GenericScanningUnit;
import com.sellenia.sitesurvey.model.radio.RadioTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepositoryRadioTechnologySupport;
import com.sellenia.sitesurvey.model.survey.recording.GenericTrack;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.entity.StatusUtil;
import com.sellenia.ui.util.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Provides methods manipulating the interpretation of measurements as AccessPoints and
 *  modifies the AccessPoint model to represent the new state.
 *  Type parameters
 *    ADDRESS_TYPE: type of network address
 *    SIMULATED_RADIO_TYPE: type of Radio resulting from design
 *    MEASURED_RADIO_TYPE: type of Radio built from measured radio data
 *    APM_TYPE: type of measured data
 *    MEASUREMENT_DEVICE_TYPE: type of device used to measure
 *    TRACK_TYPE: type of recorded data
 */
public abstract class AccessPointAssigner<ADDRESS_TYPE,
        SIMULATED_RADIO_TYPE extends Radio,
        MEASURED_RADIO_TYPE extends MeasuredRadio<ADDRESS_TYPE, APM_TYPE>,
        APM_TYPE extends GenericDeviceMeasurement<ADDRESS_TYPE>,
        MEASUREMENT_DEVICE_TYPE extends GenericScanningUnit,
        TRACK_TYPE extends GenericTrack>
{
    /**
     * New access points are added to this service's repository, and emptied ones are removed from
     * it; the command also sets the selected radios through it.
     */
    protected final AccessPointService accessPointModel;
    protected final RadioTypeRepository<SIMULATED_RADIO_TYPE> simulatedRadioTypes;
    /**
     * Every lookup in this class searches the radios of this repository.
     */
    protected final RadioTypeRepository<MEASURED_RADIO_TYPE> measuredRadioTypes;
    protected final SurveyRepository surveyRepository;
    /**
     * Maps each measurement object to an entity id and status; reassignMeasurements moves an entry
     * from the replaced object to its frozen replacement so that the replacement keeps the old id.
     */
    private final NonBaseEntityIdCache<APM_TYPE> idCache;
    /**
     * Executes and records the undoable command that freezeRadios builds.
     */
    private final CommandHistory commandManager;

    protected AccessPointAssigner(
            AccessPointService accessPointModel,
            RadioTypeRepository<SIMULATED_RADIO_TYPE> simulatedRadioTypes,
            RadioTypeRepository<MEASURED_RADIO_TYPE> measuredRadioTypes,
            SurveyRepository surveyRepository,
            NonBaseEntityIdCache<APM_TYPE> idCache,
            CommandHistory commandManager )
    {
        this.accessPointModel = accessPointModel;
        this.simulatedRadioTypes = simulatedRadioTypes;
        this.measuredRadioTypes = measuredRadioTypes;
        this.surveyRepository = surveyRepository;
        this.idCache = idCache;
        this.commandManager = commandManager;
    }


    /**
     * Returns the owner of the first radio, in stream order, that claims the measurement; the
     * result is empty when no radio claims it.
     */
    public Optional<AccessPoint> findAccessPoint(APM_TYPE measurement) {
        return measuredRadioTypes.radios()
                .map(MeasuredRadio.class::cast)
                .filter(r -> r.isSourceOf(measurement))
                .map(Radio::getOwner)
                .findFirst();
    }

    protected abstract AccessPoint createAccessPoint(Iterable<APM_TYPE> measuredData);

    /** Adds the AccessPoint, representing given Measurements, unless already represented */
    public AccessPoint addAccessPoint(Iterable<APM_TYPE> measuredData) {
        // One claimed measurement is enough to skip creation; e.g. with three measurements where
        // only the second is claimed, nothing is added and null is returned.
        if (hasMeasurementIn(measuredData))
            return null;
        // The access point is stored only after the check above has passed.
        AccessPoint ap = createAccessPoint(measuredData);
        accessPointModel.getAccessPointRepository().add(ap);
        return ap;
    }

    /** returns true if any one of the arguments are already represented by any Radio */
    private boolean hasMeasurementIn(Iterable<APM_TYPE> measuredData) {
        // Stops at the first claimed measurement; an empty iterable yields false.
        for (GenericDeviceMeasurement measurement : measuredData) {
            if (isMeasuredByAnyRadio((APM_TYPE) measurement)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMeasuredByAnyRadio(APM_TYPE measurement) {
        return measuredRadioTypes.radios()
                .map(MeasuredRadio.class::cast)
                .anyMatch(r -> r.isSourceOf(measurement));
    }

    /**
     * Varargs form of addAccessPoint; with no arguments the empty list passes the check and
     * createAccessPoint receives an empty list.
     */
    public AccessPoint addAccessPointFromMeasurements(APM_TYPE... measuredData) {
        return addAccessPoint(Arrays.asList(measuredData));
    }

    public void reassignRadioMeasurements(Radio radio, TimePoint time) {
        reassignMeasurements((MeasuredRadio) radio, time);
    }

    /** Replaces the measurements of a measured radio with clones; other radios are ignored */
    public void cloneRadioMeasurements(Radio radio) {
        if (radio instanceof MeasuredRadio) {
            cloneMeasurements((MeasuredRadio) radio);
        }
    }

    // replaces each measurement of the radio with a copy at the given time, keeping its id
    void reassignMeasurements(MeasuredRadio<ADDRESS_TYPE, APM_TYPE> radio, TimePoint time) {
        // Old-to-new pairs, handed to the technology support at the end so the repository can swap
        // each measurement.
        Map<APM_TYPE, APM_TYPE> replaceMap = new HashMap<>();
        List<APM_TYPE> newMeasurements = new ArrayList<>();
        // Collected into a list before the loop so that removing measurements from the radio does
        // not disturb the iteration.
        List<APM_TYPE> oldMeasurements = radio.accessPointMeasurements().collect(Collectors.toList());
        for (APM_TYPE oldMeasurement : oldMeasurements) {
            APM_TYPE newMeasurement = freezeMeasurement(oldMeasurement, time);
            // getOrCreate makes sure an id exists even for a measurement never stored before, so
            // the frozen copy always has one to inherit.
            ID id = idCache.getOrCreateIdFor(oldMeasurement);
            EntityStatus status = idCache.getStatus(oldMeasurement);
            // The old object's entry is cleared before the id is saved for the new object, so the
            // id is not left attached to the replaced measurement.
            idCache.clearIdFor(oldMeasurement);
            // The status is advanced as for an update of an existing entity rather than taken over
            // unchanged.
            EntityStatus nextStatus = StatusUtil.getNextStatusWhenUpdatedInRepo(status);
            idCache.saveIdAndStatusFor(newMeasurement, id, nextStatus);
            replaceMap.put(oldMeasurement, newMeasurement);
            radio.removeMeasurement(oldMeasurement);
            newMeasurements.add(newMeasurement);
        }
        // New measurements are added only after every old one has been removed.
        for (APM_TYPE newMeas : newMeasurements) {
            radio.addMeasurement(newMeas);
        }
        // The same replacements are applied in the survey repository.
        getRadioTechnologySupport().replaceAccessPointMeasurements(replaceMap);
    }

    // replaces each measurement of the radio with a clone
    public void cloneMeasurements(MeasuredRadio<ADDRESS_TYPE, APM_TYPE> radio) {
        Map<APM_TYPE, APM_TYPE> replaceMap = new HashMap<>();
        List<APM_TYPE> newMeasurements = new ArrayList<>();
        List<APM_TYPE> oldMeasurements = radio.accessPointMeasurements().collect(Collectors.toList());
        for (APM_TYPE oldMeasurement : oldMeasurements) {
            // Unlike reassignMeasurements, this leaves the id cache untouched, so clones get no id
            // or status from their originals.
            APM_TYPE newMeasurement = cloneMeasurement(oldMeasurement);
            replaceMap.put(oldMeasurement, newMeasurement);
            radio.removeMeasurement(oldMeasurement);
            newMeasurements.add(newMeasurement);
        }
        for (APM_TYPE newMeas : newMeasurements) {
            radio.addMeasurement(newMeas);
        }
        getRadioTechnologySupport().replaceAccessPointMeasurements(replaceMap);
    }

    /** Reassigns the measurements of each radio to the given timepoint.
     *  Registers a Command that can undo this change.
     */
    public void freezeRadios(Collection<? extends MeasuredRadio<ADDRESS_TYPE, APM_TYPE>> radios, TimePoint timePoint) {
        try {
            // The same radios seen as plain Radio values; the command sets them as the selected
            // radios after each run.
            Collection<Radio> originalRadios = radios.stream().map(Radio.class::cast).collect(Collectors.toList());
            ReassignRadiosCommand cmd = new ReassignRadiosCommand(this, radios, originalRadios, timePoint);
            // executeAndRecord runs the command, whose execute calls redo and so reassigns every
            // radio, and records it for undo.
            commandManager.executeAndRecord(cmd);
        } catch (CommandException e) {
            // Command failures are reported through the error reporter instead of reaching the
            // caller.
            ErrorReporter.INSTANCE.report(e);
        }
    }

    /**
     * Removes one measurement; once the radio has none left it is detached from its access point.
     */
    public void removeMeasurementFromRadio(MEASURED_RADIO_TYPE radio, APM_TYPE measurement) {
        radio.removeMeasurement(measurement);
        if (radio.getMeasurements().size() == 0) {
            AccessPoint accessPoint = radio.getOwner();
            // e.g. an access point with one radio loses its last measurement: the access point
            // leaves the repository, then the radio leaves it; with two radios only the radio is
            // detached.
            if (accessPoint.getNumberOfRadios() == 1) {
                accessPointModel.getAccessPointRepository().remove(accessPoint);
            }
            accessPoint.removeRadio(radio);
        }
    }
  // start abstract methods

    protected abstract APM_TYPE freezeMeasurement(APM_TYPE original, TimePoint timePoint);
    /**
     * Its result is paired with the original in the replacement map used by cloneMeasurements.
     */
    protected abstract APM_TYPE cloneMeasurement(APM_TYPE original);
    /**
     * Receives every old-to-new measurement map built in this class.
     */
    protected abstract SurveyRepositoryRadioTechnologySupport<APM_TYPE, MEASUREMENT_DEVICE_TYPE, TRACK_TYPE> getRadioTechnologySupport();

}
