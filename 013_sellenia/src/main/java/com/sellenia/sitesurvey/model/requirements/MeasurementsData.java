/*
 * Builds a private access-point repository and "my access points" group from a list of
 * measurements, so that analysis works on its own copies instead of the caller's repository.
 * fromModelAccessPoints first copies every measured Wi-Fi radio of an existing repository, keeping
 * its group membership, and then groups the measurements into them. fromAccessPointMeasurementSpec
 * groups first and then selects group members by a measurement specification; that order is
 * required because selection only looks at radios already in the repository. The constructor
 * supplies the empty repository and group that both paths fill.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.NonUndoableRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.DefaultMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGrouper;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.adapter.WlanAdapter;

import java.util.ArrayList;
import java.util.List;

public class MeasurementsData {

    /**
     * Created empty by the constructor and filled only by copyAccessPoints and
     * groupMeasurementsToAccessPoints; it is independent of any repository the caller passes in.
     */
    private final AccessPointRepository newRepository;
    private final List<Measurement> measurements;
    private final RadioGroup newMyAccessPointsGroup;
    private final IGroupingLogicFactory groupingLogicFactory;
    private final WlanAdapter wlanAdapter;
    private final List<Ping> pings;

    public static MeasurementsData fromModelAccessPoints(
            List<Measurement> measurements, AccessPointRepository accessPointRepository,
            RadioGroup originalMyAccessPointGroup, IGroupingLogicFactory groupingLogicFactory,
            WlanAdapter wlanAdapter, List<Ping> pings) {
        MeasurementsData data = new MeasurementsData(measurements, groupingLogicFactory, wlanAdapter, pings);
        data.copyAccessPoints(accessPointRepository, originalMyAccessPointGroup);
        data.groupMeasurementsToAccessPoints();
        return data;
    }

    public static MeasurementsData fromAccessPointMeasurementSpec(
            List<Measurement> measurements,
            Specification<AccessPointMeasurement> myAccessPointMeasurementsSpec, IGroupingLogicFactory groupingLogicFactory, WlanAdapter wlanAdapter, List<Ping> pings) {

        MeasurementsData data = new MeasurementsData(measurements, groupingLogicFactory, wlanAdapter, pings);
        data.groupMeasurementsToAccessPoints();
        data.initMyAccessPointsGroupBasedOnSpec(myAccessPointMeasurementsSpec);
        return data;
    }

    /**
     * Leaves the repository empty, so instances must come from the two static factories, which
     * fill it.
     */
    private MeasurementsData(List<Measurement> measurements, IGroupingLogicFactory groupingLogicFactory, WlanAdapter wlanAdapter, List<Ping> pings) {
        this.measurements = measurements;
        this.groupingLogicFactory = groupingLogicFactory;
        this.wlanAdapter = wlanAdapter;
        CustomNoteRepository customNoteRepository = new CustomNoteRepository(new DefaultSurveyRepository());
        newRepository = new AccessPointRepository(customNoteRepository, RadioRepository.create());
        newMyAccessPointsGroup = new NonUndoableRadioGroup(newRepository);
        // The pings are copied into a new list, so later changes to the caller's list do not show
        // here; the measurements list is kept as given.
        this.pings = new ArrayList<>(pings);
    }

    public RadioGroup getNewMyAccessPointsGroup() {
        return newMyAccessPointsGroup;
    }

    public AccessPointRepository getNewRepository() {
        return newRepository;
    }

    public List<Measurement> getMeasurements() {
        return measurements;
    }

    public WlanAdapter getWlanAdapter() {
        return wlanAdapter;
    }

    /**
     * Examines only Wi-Fi radios already in newRepository, so it must run after grouping. A radio
     * joins the group when it contains measurements matching the specification.
     */
    private void initMyAccessPointsGroupBasedOnSpec(Specification<AccessPointMeasurement> specification) {
        for (WifiRadio accessPoint : Elements.of(newRepository.findAllWifiRadios())) {
            if (accessPoint.containsMatchingMeasurements(specification)) {
                this.newMyAccessPointsGroup.add(accessPoint);
            }
        }
    }

    /**
     * For each measurement the grouper looks for an existing group in newRepository. If it finds
     * none, the measurement starts a new access point, which is added to that same repository.
     */
    private void groupMeasurementsToAccessPoints() {
        MeasurementGrouper grouper = new DefaultMeasurementGrouper(newRepository, this.groupingLogicFactory);
        for (Measurement measurement : measurements) {
            IAccessPointMeasurementGroup group = grouper.suggestGroup(measurement.getAccessPointMeasurement());
            if (group != null) {
                group.addMeasurement(measurement.getAccessPointMeasurement());
            } else {
                newRepository.add(AccessPoint.withMeasurements(measurement.getAccessPointMeasurement()));
            }
        }
    }

    private void copyAccessPoints(AccessPointRepository accessPointRepository, RadioGroup originalMyAccessPointGroup) {
        accessPointRepository.measuredWifiRadios().forEach(radio -> {
            // The new AccessPoint is built from the radio's measurement objects placed in a fresh
            // array, so only the copy, not the original radio, enters newRepository.
            AccessPoint copy = AccessPoint.withMeasurements((radio.getMeasurements().toArray(new AccessPointMeasurement[0])));

            newRepository.add(copy);
            // Membership is tested on the original radio, but it is the copy's measured radio that
            // joins the new group, so the group refers only to objects inside newRepository.
            if (isRadioIn(radio, originalMyAccessPointGroup)) {
                newMyAccessPointsGroup.add(copy.getMeasuredWifiRadio());
            }
        });
    }

    private boolean isRadioIn(Radio radio, RadioGroup accessPointGroup) {
        return accessPointGroup.contains(radio);
    }

    public List<Ping> getPings() {
        return pings;
    }

}
