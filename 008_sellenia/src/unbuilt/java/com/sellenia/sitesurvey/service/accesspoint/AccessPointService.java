/*
 * Maintains the survey's composite access points, their radios and measurements, and the
 * selections the user interface works with. New simulated and composite access points are copied
 * from two prototypes, which the antenna type and access point type selections update. Incoming
 * measurements go to the measured radio that already holds them, else to a radio the grouper
 * suggests, else to a new access point. Join, ungroup, freeze and remove operations edit the
 * shared repository and the "my access points" group, while one filter specification drives both a
 * filtered radio selection and a filtered repository proxy. The constructor builds the prototype
 * radio before the antenna type selection that wraps it, and only then hands this service to its
 * helpers.
 */
package com.sellenia.sitesurvey.service.accesspoint;

import com.domainlanguage.time.TimePoint;
import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointBssIdComparator;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.NonUndoableRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.DefaultMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.GroupingLogicFactory;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.selection.AbstractObjectSelection;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.MeasurementSelection;
import com.sellenia.sitesurvey.selection.MutableOptionsObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.selection.RadioGroupMeasurementSelection;
import com.sellenia.sitesurvey.selection.RepositorySelectionOptionsUpdater;
import com.sellenia.sitesurvey.ui.accesspoint.WlanBandOption;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.Repository;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.WlanBand;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AccessPointService {
    
    /**
     * Codes for listUsedAccessPointTypes: simulated radios map to SIMULATED and measured radios to
     * MEASURED. Sorting a list of them follows declaration order, so MEASURED comes first, while
     * toString gives the localized display text.
     */
    public enum AccessPointTypeCode {
        MEASURED(Messages.getString("AccessPointService.Measured")), //$NON-NLS-1$
        SIMULATED(Messages.getString("AccessPointService.Simulated")); //$NON-NLS-1$
        
        AccessPointTypeCode(String name) {
            accessPointTypeName = name;
        }
        
        @Override
        public String toString() {
            return accessPointTypeName;
        }

        private final String accessPointTypeName;
    }

    /**
     * Always placed first in the option list by setAccessPointTypes, ahead of the types supplied
     * by the caller.
     */
    public static final CustomAccessPointType CUSTOM_ACCESSPOINT_TYPE = new CustomAccessPointType();
    /**
     * Type of the prototype composite until a type is chosen in the access point type selection.
     */
    private static final AccessPointType TWO_BAND_OMNIDIRECTIONAL = AccessPointType.twoBandOmnidirectional();

    @SuppressWarnings("resource")
    public AccessPointService(CompositeAccessPointRepository compositeAccessPointRepository, 
            AntennaTypeRepository antennaTypeRepository, AccessPointsGroup myAccessPointsGroup, 
            SurveyRepository surveyRepository) {
        this.compositeAccessPointRepository = compositeAccessPointRepository;
        this.antennaTypeRepository = antennaTypeRepository;
		this.myAccessPointsGroup = myAccessPointsGroup;
        this.surveyRepository = surveyRepository;
        
        // Wraps the same repository as the service. Its filter is set only by setFilter, and
        // listeners are added through addFilteredAccessPointRepositoryListener.
        filteredAccessPointRepository = new FilteredRepositoryProxy<CompositeAccessPoint>(compositeAccessPointRepository);
        prototypeSimulatedAccessPoint = new DefaultSimulatedRadio();
        prototypeCompositeAccessPoint = CompositeAccessPoint.withAccessPointType(TWO_BAND_OMNIDIRECTIONAL);
        // The prototype radio must exist before this point, because the selection reads and writes
        // its antenna and registers an event context on it during construction.
        antennaTypeSelection = createAntennaTypeSelection(prototypeSimulatedAccessPoint);
        // The updater gets the antenna repository, the selection, the repository's current default
        // antenna type and a name comparator. It is started at once and no reference to it is
        // kept.
        RepositorySelectionOptionsUpdater<AntennaType> antennaTypesUpdater =
                new RepositorySelectionOptionsUpdater<AntennaType>(
                        antennaTypeRepository, antennaTypeSelection,
                        antennaTypeRepository.getDefaultAntennaType(),
                        new AntennaTypeNameComparator());
        antennaTypesUpdater.start();

        // Has no options until setAccessPointTypes is called.
        accessPointTypeSelection = createAcccessPointTypeSelection();
        
        myAccessPointSelection = 
                new AccessPointGroupMeasurementSelection(
                        myAccessPointsGroup, 
                        Messages.getString("AccessPointService.MyAccessPointsSelectionName"),  //$NON-NLS-1$
                        Messages.getString("AccessPointService.MyAccessPointsHtmlDescription")); //$NON-NLS-1$
        
        // Holds the radios the user has selected. select, replaceSelectionByMatchingAccessPoints,
        // resetSelectionToFilteredAccessPoints and clearSelection all change this one group.
        selectedAccessPointsGroup = new NonUndoableRadioGroup(compositeAccessPointRepository);
        // Receives this service while it is still being built; its specification is what getFilter
        // returns.
        filteredAccessPointsSelection = new FilteredAccessPointsSelection(this);
        
        selectedRadiosSelection = new RadioGroupMeasurementSelection(
                selectedAccessPointsGroup,
                Messages.getString("AccessPointService.SelectedAccessPointsSelectionName"),  //$NON-NLS-1$
                Messages.getString("AccessPointService.SelectedAccessPointsHtmlDescription")); //$NON-NLS-1$
        
        // Used only by assignToAccessPoint to suggest an existing measured radio for a new
        // measurement.
        measurementGrouper = new DefaultMeasurementGrouper(compositeAccessPointRepository, new GroupingLogicFactory());
        // Built last and given this service once all other fields are set; start() returns the
        // controller itself, which is then stored.
        prototypeAccessPointController = new PrototypeAccessPointController(this).start();
    }

    /**
     * The selection keeps no value of its own. The selected antenna is whatever the prototype
     * radio currently holds, so changes made to the prototype by other code also show up here.
     */
    private MutableOptionsObjectSelection<AntennaType> createAntennaTypeSelection(
            final SimulatedRadio prototypeSimulatedAccessPoint) {
        return new AbstractObjectSelection<AntennaType>() {
            
            {
                // Marks the selection dirty after every finished update of the prototype radio,
                // whatever code made the change.
                prototypeSimulatedAccessPoint.setEventContext(new UpdateContext() {
                    public void updateStarted() {
                    }
                    
                    public void updateFinished() {
                        setDirty();
                    }
                });
            }

            public AntennaType getSelectedObject() {
                return prototypeSimulatedAccessPoint.getAntennaType();
            }
            
            // Sets the antenna on the prototype radio and on every radio of the current prototype
            // composite. The cast requires all of those radios to be SimulatedRadio, otherwise it
            // throws ClassCastException.
            public void select(AntennaType newSelection) {
                prototypeSimulatedAccessPoint.setAntenna(newSelection);
                // The prototype composite is read at call time. If the type selection later
                // replaces it, the new prototype does not get this antenna until select is called
                // again.
                for (Radio each : prototypeCompositeAccessPoint.getRadios()) {
                    ((SimulatedRadio)each).setAntenna(newSelection);
                }
            }
        };
    }
    
    /**
     * Choosing a non-null type stores it and replaces the prototype composite with a fresh one of
     * that type. A null selection is stored but keeps the previous prototype.
     */
    private MutableOptionsObjectSelection<AccessPointType> createAcccessPointTypeSelection() {
        return new BaseObjectSelection<AccessPointType>() {
            @Override
            public void select(AccessPointType newSelection) {
                super.select(newSelection);
                if (newSelection != null) {
                    prototypeCompositeAccessPoint = CompositeAccessPoint.withAccessPointType(newSelection);
                }
            }
        };
    }

    public SimulatedRadio newSimulatedAccessPoint() {
        return newSimulatedAccessPoint(NullPosition.INSTANCE);
    }
    
    /**
     * Copies the prototype radio into a new composite with an empty description, then adds that
     * composite to the repository and to "my access points". It returns the radio, and callers
     * reach the composite through getOwner.
     */
    public SimulatedRadio newSimulatedAccessPoint(Position position) {
        SimulatedRadio radio = (SimulatedRadio) prototypeSimulatedAccessPoint.copy();
        CompositeAccessPoint accessPoint = CompositeAccessPoint.withRadio(radio);
        accessPoint.setDescription(""); //$NON-NLS-1$
        accessPoint.setPosition(position);
        compositeAccessPointRepository.add(accessPoint);
		myAccessPointsGroup.add(accessPoint);
        return radio;
    }
    
    /**
     * Copies the prototype composite, places and registers it, then makes it the prototype
     * controller's source. A unique name is set only when a type is selected. The name is computed
     * from all composites, which by now include the new one.
     */
    public CompositeAccessPoint newCompositeAccessPoint(Position position) {
        CompositeAccessPoint accessPoint = prototypeCompositeAccessPoint.copy();
        accessPoint.setPosition(position);
        compositeAccessPointRepository.add(accessPoint);
        myAccessPointsGroup.add(accessPoint);
        prototypeAccessPointController.setProtoSource(accessPoint);
        // With no type selected, the copy keeps whatever name the prototype had.
        AccessPointType selectedApType = getAccessPointTypeSelection().getSelectedObject();
        if (selectedApType != null) {
            accessPoint.setName(CompositeAccessPointRepository.getUniqueAccessPointName(selectedApType, 
                    compositeAccessPointRepository.findAll()));
        }
        return accessPoint;
    }
    
    /**
     * Returns null, and changes nothing, when any given measurement already belongs to a measured
     * radio. Otherwise the new access point is added to both the repository and "my access
     * points", and its measured radio is returned.
     */
    public DefaultRadio newDefaultAccessPoint(AccessPointMeasurement... measurements) {
        if (containsAssignedMeasurements(measurements)) {
            return null;
        }
        CompositeAccessPoint accessPoint = CompositeAccessPoint.withMeasurements(measurements);
        compositeAccessPointRepository.add(accessPoint);
		myAccessPointsGroup.add(accessPoint);
        return accessPoint.getMeasuredRadio();
    }

    public void addAntenna(AntennaType antenna) {
       antennaTypeRepository.add(antenna);
    }
    
    public List<AntennaType> listAntennas() {
        return antennaTypeRepository.listAll();
    }

    public SimulatedRadio getPrototypeSimulatedAccessPoint() {
        return prototypeSimulatedAccessPoint;
    }
    
    public CompositeAccessPoint getPrototypeCompositeAccessPoint() {
        return prototypeCompositeAccessPoint;
    }
    
    public MeasurementSelection getMyAccessPointSelection() {
        return myAccessPointSelection;
    }
    
    public MeasurementSelection getSelectedAccessPointSelection() {
        return selectedRadiosSelection;
    }

    /**
     * A single specification feeds both filters. The radio selection uses it directly, while the
     * proxy keeps a composite if any one of its radios matches. Each call replaces the previous
     * filter.
     */
    public void setFilter(final Specification<Radio> specification) {
        filteredAccessPointsSelection.setFilteringSpecification(specification);
        filteredAccessPointRepository.setFilter(new Specification<CompositeAccessPoint>() {
            public boolean matches(CompositeAccessPoint accessPoint) {
                return accessPoint.hasRadio(specification);
            }
        });
    }

    public void addFilteredAccessPointRepositoryListener(RepositoryListener<CompositeAccessPoint> listener) {
        filteredAccessPointRepository.addRepositoryListener(listener);
    }
    
    /**
     * Counts the distinct owners of the radios that pass the filter against all composites.
     * Example: 3 matching radios on 2 composites, with 5 composites in the repository, gives (2,
     * 5).
     */
    public FilteredCardinality getFilteredCardinality() {
        List<Radio> radios = getAccessPoints();
        Set<CompositeAccessPoint> visibleAccessPoints = new HashSet<CompositeAccessPoint>();
        for (Radio each : radios) {
            visibleAccessPoints.add(each.getOwner());
        }
            
        return new FilteredCardinality(visibleAccessPoints.size(), compositeAccessPointRepository.size());

    }

    private Specification<Radio> getFilter() {
        return filteredAccessPointsSelection.getAccessPointSpecification();
    }
    
    /**
     * Builds a new list of the radios that pass the current filter, sorted by BSSID, on every
     * call.
     */
    public List<Radio> getAccessPoints() { 
        List<Radio> accessPoints = CollectionUtils.listFrom(compositeAccessPointRepository.findAllRadios(getFilter()));
        Collections.sort(accessPoints, AccessPointBssIdComparator.INSTANCE);
        return accessPoints;
    }

    /**
     * Adds to the selection without clearing what is already selected.
     */
    public void select(Radio accessPoint) {
        selectedAccessPointsGroup.add(accessPoint);
    }

    public AccessPointsGroup getMyAccessPointsGroup() {
        return myAccessPointsGroup;
    }
    
    public RadioGroup getSelectedAccessPointsGroup() {
        return selectedAccessPointsGroup;
    }
    
    /**
     * Returns the owner that already holds the measurement, if any. Failing that, the measurement
     * is added to the grouper's suggested radio. Failing both, a new access point is made, and
     * newDefaultAccessPoint cannot return null here because the measurement was just found to be
     * unassigned. Example: a measurement with no holder and no suggestion becomes the only
     * measurement of a new access point in "my access points".
     */
    public CompositeAccessPoint assignToAccessPoint(AccessPointMeasurement measurement) {
        CompositeAccessPoint assignedAccessPoint = getAssignedAccessPoint(measurement);
        if (assignedAccessPoint != null) return assignedAccessPoint;
        
        // The cast assumes the grouper only suggests measured radios.
        DefaultRadio suggestedRadio = (DefaultRadio) measurementGrouper.suggestGroup(measurement);
        if (suggestedRadio != null) {
            suggestedRadio.addMeasurement(measurement);
            return suggestedRadio.getOwner();
        }

        return newDefaultAccessPoint(measurement).getOwner();
    }
    
    /**
     * Scans every measured radio one by one, so the cost grows with the number of measured radios.
     * The result is the same as testing getAssignedAccessPoint for non-null.
     */
    public boolean isMeasurementAssigned(AccessPointMeasurement measurement) {
        Iterator<DefaultRadio> iter = compositeAccessPointRepository.findAllMeasuredRadios();
        while (iter.hasNext()) {
            DefaultRadio accessPoint = iter.next();
            if (accessPoint.isSourceOf(measurement)) {
                return true;
            }
        }
        return false;
    }

    private CompositeAccessPoint getAssignedAccessPoint(AccessPointMeasurement measurement) {
        for (Iterator<DefaultRadio> iter = compositeAccessPointRepository.findAllMeasuredRadios(); iter.hasNext(); ) {
            DefaultRadio accessPoint = iter.next();
            if (accessPoint.isSourceOf(measurement)) {
                return accessPoint.getOwner();
            }
        }
        return null;
    }

    /**
     * True as soon as any one measurement is assigned; an empty array gives false.
     */
    private boolean containsAssignedMeasurements(AccessPointMeasurement[] measurements) {
        for (AccessPointMeasurement measurement : measurements) {
            if (isMeasurementAssigned(measurement)) {
                return true;
            }
        }
        return false;
    }

    public GroupingLogicFactory getGroupingLogicFactory() {
        return (GroupingLogicFactory) measurementGrouper.getGroupingLogicFactory();
    }
    
    /**
     * True when any measured radio holds more than one measurement, that is, when grouping has
     * joined at least two measurements.
     */
    public boolean nonTrivialGroupingsExist() {
        for (DefaultRadio ap : Elements.of(compositeAccessPointRepository.findAllMeasuredRadios())) {
            if (ap.measurementCount() > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the measurements with the given MAC out to a new access point. If they are all of the
     * radio's measurements, nothing happens, so the radio never ends up empty. They are removed
     * before newDefaultAccessPoint is called, so its already-assigned check passes. Example: 3
     * measurements, 2 with this MAC, leaves 1 behind and moves 2.
     */
    public void ungroup(DefaultRadio accessPoint, MACAddress macAddress) {
        List<AccessPointMeasurement> measurements = accessPoint.findMeasurementsByMac(macAddress);
        if (measurements.size() == accessPoint.measurementCount()) {
            return;
        }
        
        for (AccessPointMeasurement accessPointMeasurement : measurements) {
            accessPoint.removeMeasurement(accessPointMeasurement);
        }
        newDefaultAccessPoint(measurements.toArray(new AccessPointMeasurement[measurements.size()]));
    }
    
    /**
     * Ownership in "my access points" and the position are read before any radio is removed,
     * because removing a radio can drop its owner from the repository. Measurements are collected
     * first for the same reason.
     */
    public void joinSelectedAccessPoints() {
        if (! isJoinPossibleOnSelection())
            return;
        
        List<Radio> selectedRadios = selectedAccessPointsGroup.listMembers();
        boolean newAccessPointMy = containsMyAccessPoint(selectedRadios);
        Position position = positionFrom(selectedRadios);
        
        List<AccessPointMeasurement> groupedMeasurements = new ArrayList<AccessPointMeasurement>();
        for (Radio accessPoint : selectedRadios) {
            groupedMeasurements.addAll(accessPoint.listAccessPointMeasurements());
        }
        for (Radio accessPoint : selectedRadios) {
            removeRadio(accessPoint);
        }

        DefaultRadio newAccessPoint = newDefaultAccessPoint(groupedMeasurements.toArray(new AccessPointMeasurement[groupedMeasurements.size()]));
        CompositeAccessPoint ap = newAccessPoint.getOwner();
        ap.setPosition(position);

        // newDefaultAccessPoint always adds the new point to "my access points", so the else
        // branch takes it out again when none of the joined radios were "mine".
        if (newAccessPointMy) {
            myAccessPointsGroup.add(ap);
        } else {
            myAccessPointsGroup.remove(ap);
        }
        
    }

    /**
     * Detaches the radio from its owner. When the radio was the owner's only radio, the owner is
     * first removed from the repository as a whole.
     */
    private void removeRadio(Radio accessPoint) {
        CompositeAccessPoint owner = accessPoint.getOwner();
        if (owner.getRadios().size() == 1) {
            compositeAccessPointRepository.remove(owner);
        }
        owner.removeRadio(accessPoint);
    }

    /**
     * A join needs at least two selected radios, all of them measured, and may not mix frozen with
     * unfrozen radios.
     */
    public boolean isJoinPossibleOnSelection() {
        if (selectedAccessPointsGroup.size() < 2) return false;
        if (! selectionContainsDefaultAccessPointsOnly()) return false;
        if (selectionContainsBothFrozenAndUnFrozenAccessPoints()) return false;
        return true;
    }

    /**
     * A freeze needs at least one selected radio, every one measured and none already frozen.
     */
    public boolean isFreezePossibleOnSelection() {
        if (selectedAccessPointsGroup.size() == 0) return false;
        for (Radio accessPoint : selectedAccessPointsGroup.listMembers()) {
            if (!(accessPoint instanceof DefaultRadio))
                return false;
            
            DefaultRadio dap = (DefaultRadio) accessPoint;
            if (dap.isFrozen())
                return false;
        }
        return true;
    }

    /**
     * Returns false on a radio that is not measured. isJoinPossibleOnSelection rules that case out
     * before calling this.
     */
    private boolean selectionContainsBothFrozenAndUnFrozenAccessPoints() {
        boolean containsFrozenOnes = false;
        boolean containsUnFrozenOnes = false;
        for (Radio accessPoint : selectedAccessPointsGroup.listMembers()) {
            if (!(accessPoint instanceof DefaultRadio))
                return false;
            
            DefaultRadio dap = (DefaultRadio) accessPoint;
            if (dap.isFrozen()) {
                containsFrozenOnes = true;
            } else {
                containsUnFrozenOnes = true;
            }
        }
        return containsFrozenOnes && containsUnFrozenOnes;
    }

    private boolean selectionContainsDefaultAccessPointsOnly() {
        for (Radio accessPoint : selectedAccessPointsGroup.listMembers()) {
            if (! (accessPoint instanceof DefaultRadio))
                return false;
        }
        return true;
    }

    /**
     * Returns the position of the last radio in the list that is in "my access points" and has a
     * known position, and NullPosition when none qualify. Example: A is mine at P1, B is not mine
     * at P2, C is mine with an unknown position, so the result is P1.
     */
    private Position positionFrom(List<Radio> accessPoints) {
        Position position = NullPosition.INSTANCE;
        for (Radio accessPoint : accessPoints) {
            if (myAccessPointsGroup.listRadios().contains(accessPoint) && ! accessPoint.getOwner().getPosition().isUnknown())
                position = accessPoint.getOwner().getPosition();
        }
        return position;
    }

    private boolean containsMyAccessPoint(List<Radio> radios) {
        List<Radio> myRadios = myAccessPointsGroup.listRadios();
        for (Radio each : radios) {
            if (myRadios.contains(each)) {
                return true;
            }
        }
        return false;
    }

    public void addAntennaUpdateListener(UpdateListener updateListener) {
        antennaUpdateSupport.addUpdateListener(updateListener);
    }

    /**
     * Listeners registered here are notified only by setDefaultAntennaType.
     */
    private final UpdateSupport antennaUpdateSupport = new UpdateSupport();

    /**
     * The order is: the prototype radio and prototype composite radios get the antenna first, the
     * repository default is updated next, and listeners are notified last, so they see both
     * changes.
     */
    public void setDefaultAntennaType(AntennaType defaultAntennaType) {
        antennaTypeSelection.select(defaultAntennaType);
        antennaTypeRepository.setDefaultAntennaType(defaultAntennaType);
        antennaUpdateSupport.stateUpdated();
    }

    public AntennaType getDefaultAntennaType() {
        return antennaTypeRepository.getDefaultAntennaType();
    }

    /**
     * Simulated radios are skipped. Any measured radio clears the composite's position and keeps
     * the composite in the repository, still holding its simulated radios. Only a composite with
     * nothing but simulated radios is removed. Any other radio kind throws, possibly after the
     * position was already cleared.
     */
    public void deleteCompositeAccessPointFromMap(CompositeAccessPoint accessPoint) {
        boolean shouldKeepAccessPoint = false;
        for (Radio each : accessPoint.getRadios()) {
            if (each instanceof SimulatedRadio)
                continue;

            if (each instanceof DefaultRadio) {
                accessPoint.clearPosition();
                shouldKeepAccessPoint = true;
                continue;
            }
            
            throw new IllegalArgumentException("unsupported access point subclass"); //$NON-NLS-1$
        }
        
        if (! shouldKeepAccessPoint) {
            compositeAccessPointRepository.remove(accessPoint);
        }
    }

    /**
     * Unfiltered and unsorted, unlike getAccessPoints.
     */
    public List<Radio> getAllAccessPoints() {
        return CollectionUtils.listFrom(compositeAccessPointRepository.findAllRadios());
    }
    
    public List<CompositeAccessPoint> getAllCompositeAccessPoints() {
        return compositeAccessPointRepository.listAll();
    }

    /**
     * The selection becomes exactly the radios the current filter shows.
     */
    public void resetSelectionToFilteredAccessPoints() {
        selectedAccessPointsGroup.replaceMembers(getAccessPoints());
    }

    public ObjectSelection<AntennaType> getAntennaTypeSelection() {
        return antennaTypeSelection;
    }

    public void clearSelection() {
        selectedAccessPointsGroup.removeAll();
    }

    /**
     * Replaces each measurement with a frozen copy. The copies are added only after every old one
     * has been removed, so the radio never holds an old measurement and its frozen copy at the
     * same time. The old-to-frozen map is then passed to the survey repository.
     */
    public void freezeAccessPoint(DefaultRadio accessPoint, TimePoint freezeTime) {
        Map<AccessPointMeasurement, AccessPointMeasurement> oldToFrozen = new HashMap<AccessPointMeasurement, AccessPointMeasurement>();
        List<AccessPointMeasurement> measurementsToAdd = new ArrayList<AccessPointMeasurement>();
        for (AccessPointMeasurement oldMeasurement : accessPoint.listAccessPointMeasurements()) {
            AccessPointMeasurement frozenMeasurement = oldMeasurement.freeze(freezeTime);
            oldToFrozen.put(oldMeasurement, frozenMeasurement);
            accessPoint.removeMeasurement(oldMeasurement);
            measurementsToAdd.add(frozenMeasurement);
        }

        for (AccessPointMeasurement frozenAccessPointMeasurement : measurementsToAdd) {
            accessPoint.addMeasurement(frozenAccessPointMeasurement);
        }
        
        surveyRepository.replaceAccessPointMeasurements(oldToFrozen);
    }

    /**
     * Editing is allowed only when at least one radio is selected and every selected radio is
     * simulated.
     */
    public boolean isEditingPossibleOnSelection() {
        if (selectedAccessPointsGroup.size() == 0)
            return false;
        
        return selectionContainsSimulatedAccessPointsOnly();
    }

    private boolean selectionContainsSimulatedAccessPointsOnly() {
        for (Radio ap : selectedAccessPointsGroup.listMembers()) {
            if (!(ap instanceof SimulatedRadio)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches against all radios and ignores the current filter.
     */
    public void replaceSelectionByMatchingAccessPoints(Specification<Radio> spec) {
        List<Radio> newSelection = CollectionUtils.listFrom(compositeAccessPointRepository.findAllRadios(spec));
        selectedAccessPointsGroup.replaceMembers(newSelection);
    }

    /**
     * The TreeSet removes duplicate channels and sorts the rest in Channel's natural order; each
     * radio adds its own channels to it.
     */
    public List<Channel> listUsedChannels() {
        Set<Channel> resultsSet = new TreeSet<Channel>();
        for (Radio each : Elements.of(compositeAccessPointRepository.findAllRadios())) {
            each.appendChannels(resultsSet);
        }
        return new ArrayList<Channel>(resultsSet);
    }

    /**
     * Gathers the networks of every measurement on all radios, ignoring the filter. Duplicates are
     * removed and the rest are sorted by their text with the locale Collator.
     */
    public List<Network> listAllNetworks() {
        Set<Network> resultsSet = new HashSet<Network>();
        for (Radio accessPoint : getAllAccessPoints()) {
            for (AccessPointMeasurement apm : accessPoint.listAccessPointMeasurements()) {
                resultsSet.add(apm.getNetwork());
            }
        }
        List<Network> result = new ArrayList<Network>(resultsSet);
        Collections.sort(result, new Comparator<Network>() {
            public int compare(Network o1, Network o2) {
                return Collator.getInstance().compare(o1.toString(), o2.toString());
            }
        });
        return result;
    }

    /**
     * The list comes from a HashSet, so its order is not defined.
     */
    public List<WlanBand> listUsedBands() {
        Set<WlanBand> resultsSet = new HashSet<WlanBand>();
        for (Radio accessPoint : getAllAccessPoints()) {
            for (AccessPointMeasurement apm : accessPoint.listAccessPointMeasurements()) {
                resultsSet.add(apm.getWlanBand());
            }
        }
        return new ArrayList<WlanBand>(resultsSet);
    }
    
    /**
     * Measurements on band N are split by channel: a channel in BG_CHANNELS gives 802.11n at 2.4
     * GHz, one in A_CHANNELS gives 802.11n at 5 GHz, and any other gives plain N. Other bands map
     * directly. The options are sorted by their text with the locale Collator.
     */
    public List<WlanBandOption> listUsedBandOptions() {
        Set<WlanBandOption> result = new HashSet<WlanBandOption>();
        for (Radio eachAp : getAllAccessPoints()) {
            for (AccessPointMeasurement eachApm : eachAp.listAccessPointMeasurements()) {
                if (eachApm.getWlanBand().equals(WlanBand.N)) {
                    if (ChannelSet.BG_CHANNELS.contains(eachApm.getChannel())) {
                        result.add(WlanBandOption.technology80211nWith(NamedChannelSet.TWO_POINT_FOUR_GHZ));
                    } else if (ChannelSet.A_CHANNELS.contains(eachApm.getChannel())) {
                        result.add(WlanBandOption.technology80211nWith(NamedChannelSet.FIVE_GHZ));
                    } else {
                        result.add(new WlanBandOption(WlanBand.N));
                    }
                } else {
                    result.add(new WlanBandOption(eachApm.getWlanBand()));
                }
            }
        }
        ArrayList<WlanBandOption> resultList = new ArrayList<WlanBandOption>(result);
        Collections.sort(resultList, new Comparator<WlanBandOption>() {
            public int compare(WlanBandOption o1, WlanBandOption o2) {
                return Collator.getInstance().compare(o1.toString(), o2.toString());
            }
        });
        return resultList;
    }
    
    /**
     * Radios that are neither simulated nor measured add no code.
     */
    public List<AccessPointTypeCode> listUsedAccessPointTypes() {
        Set<AccessPointTypeCode> accessPointTypes = new HashSet<AccessPointTypeCode>();
        for (Radio accessPoint : getAllAccessPoints()) {
            if (accessPoint instanceof SimulatedRadio) {
                accessPointTypes.add(AccessPointTypeCode.SIMULATED);
            } else if (accessPoint instanceof DefaultRadio) {
                accessPointTypes.add(AccessPointTypeCode.MEASURED);
            }
        }
        List<AccessPointTypeCode> list = new ArrayList<AccessPointTypeCode>(accessPointTypes);
        Collections.sort(list);
        return list;
    }

    /**
     * Clears positions only; no composite is removed.
     */
    public void resetAllAccessPointLocations() {
        for (CompositeAccessPoint accessPoint : compositeAccessPointRepository.listAll()) {
            accessPoint.clearPosition();
        }
    }

    /**
     * Replaces all options with the custom type followed by the given types. Example: two given
     * types give three options, with the custom one first.
     */
    public void setAccessPointTypes(List<AccessPointType> accessPointTypes) {
        List<AccessPointType> types = new ArrayList<AccessPointType>();
        types.add(CUSTOM_ACCESSPOINT_TYPE);
        types.addAll(accessPointTypes);
        accessPointTypeSelection.setOptions(types);
    }

    public List<AccessPointType> listAccessPointTypes() {
        return accessPointTypeSelection.getOptions();
    }

    public ObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return accessPointTypeSelection;
    }

    /**
     * Throws on the first radio whose owner is null.
     */
    public void ensureAllRadiosHaveAccessPoints() {
        for (Radio radio : Elements.of(compositeAccessPointRepository.findAllRadios())) {
            if (radio.getOwner() == null) {
                throw new IllegalStateException("radio " + radio + " does not belong to AP");
            }
        }
    }

    /**
     * Consumes the iterator fully, assigning each measurement in turn.
     */
    public void assignToAccessPoints(Iterator<AccessPointMeasurement> iter) {
        while (iter.hasNext()) {
            assignToAccessPoint(iter.next());
        }
    }
    
    /**
     * For each composite on the map, simulated radios are detached, and each other radio clears
     * the composite's position. The composite leaves the repository only when no radios remain, so
     * one with measured radios stays, without a position.
     */
    public void removeAccessPoints(com.sellenia.survey.model.map.Map map) {
        List<CompositeAccessPoint> toBeRemoved = 
                CollectionUtils.listFrom(compositeAccessPointRepository.findAll(
                        new CompositeAccessPointOnMapSpecification(map)));
        for (CompositeAccessPoint accessPoint : toBeRemoved) {
            List<Radio> allRadios = accessPoint.getRadios();
            for (Radio radio : allRadios) {
                if (radio instanceof SimulatedRadio) {
                    accessPoint.removeRadio(radio);
                } else {
                    accessPoint.clearPosition();
                }
            }
            if (accessPoint.getRadios().size() == 0) {
                compositeAccessPointRepository.remove(accessPoint);
            }
        }
    }

    public CompositeAccessPointRepository getCompositeAccessPointRepository() {
        return compositeAccessPointRepository;
    }
    
    final private CompositeAccessPointRepository compositeAccessPointRepository;
    final private com.sellenia.survey.repository.FilteredRepositoryProxy<CompositeAccessPoint> filteredAccessPointRepository;
    final private SimulatedRadio prototypeSimulatedAccessPoint;
    /**
     * Not final, because selecting an access point type replaces it.
     */
    CompositeAccessPoint prototypeCompositeAccessPoint;
    final private MeasurementSelection myAccessPointSelection;
    final private FilteredAccessPointsSelection filteredAccessPointsSelection;
    final private RadioGroupMeasurementSelection selectedRadiosSelection;
    final private AccessPointsGroup myAccessPointsGroup;
    final private RadioGroup selectedAccessPointsGroup;
    final private DefaultMeasurementGrouper measurementGrouper;
    
    final private AntennaTypeRepository antennaTypeRepository;
    
    final private MutableOptionsObjectSelection<AntennaType> antennaTypeSelection;
    final private SurveyRepository surveyRepository;
    final private MutableOptionsObjectSelection<AccessPointType> accessPointTypeSelection;
    private final PrototypeAccessPointController prototypeAccessPointController;

    /**
     * When the last measurement is removed, the radio is detached from its owner, and the owner
     * also leaves the repository if that was its only radio.
     */
    public void removeMeasurementFromRadio(DefaultRadio radio, AccessPointMeasurement accessPointMeasurement) {
        radio.removeMeasurement(accessPointMeasurement);
        if (radio.getMeasurements().size() == 0) {
            CompositeAccessPoint owner = radio.getOwner();
            if (owner.getRadios().size() == 1) {
                compositeAccessPointRepository.remove(owner);
            }
            owner.removeRadio(radio);
        }
    }

    public void setCompositeAccessPointPrototypeFrom(CompositeAccessPoint ap) {
        prototypeAccessPointController.setProtoSource(ap);
    }

    /**
     * A composite with several selected radios appears only once.
     */
    public Set<CompositeAccessPoint> getSelectedAccessPoints() {
        Set<CompositeAccessPoint> result = new HashSet<CompositeAccessPoint>();
        for (Radio each : getSelectedAccessPointsGroup().listMembers()) {
            result.add(each.getOwner());
        }
        return result;
    }

}
