/*
 * Bundles the measurements, pings and adapter for one analysis with a fresh access-point
 * repository and a "my access points" group of its own, built from those measurements.
 * fromModelAccessPoints first copies the model's measured radios into the new repository and marks
 * the copies of those in the given group, then groups the measurements.
 * fromAccessPointMeasurementSpec groups the measurements into an empty repository first and only
 * then picks my access points by specification. The order matters in the second case, because the
 * selection can only see radios that grouping has already created.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.AccessPointsGroup;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.NonUndoableRadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.accesspoint.grouping.DefaultMeasurementGrouper;
import com.sellenia.sitesurvey.model.accesspoint.grouping.IGroupingLogicFactory;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGrouper;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.scanning.Measurement;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.repository.DefaultIdManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MeasurementsData {
    private final List<Measurement> measurements;
    private final RadioGroup newMyAccessPointsGroup;
    private final CompositeAccessPointRepository newRepository;
    private final IGroupingLogicFactory groupingLogicFactory;
    private final WlanAdapter wlanAdapter;
    private final List<Ping> pings;

    /**
     * Copying comes before grouping, so the grouper can place measurements into the copied access
     * points as well as into newly created ones.
     */
    public static MeasurementsData fromModelAccessPoints(List<Measurement> measurements,
            CompositeAccessPointRepository accessPointRepository,
            AccessPointsGroup originalMyAccessPointGroup,
            IGroupingLogicFactory groupingLogicFactory,
            WlanAdapter wlanAdapter, List<Ping> pings) {
        MeasurementsData data = new MeasurementsData(measurements, groupingLogicFactory, wlanAdapter, pings);
        data.copyAccessPoints(accessPointRepository, originalMyAccessPointGroup);
        data.groupMeasurementsToAccessPoints();
        return data;
    }

    public static MeasurementsData fromAccessPointMeasurementSpec(List<Measurement> measurements,
            Specification<AccessPointMeasurement> myAccessPointMeasurementsSpec,
            IGroupingLogicFactory groupingLogicFactory,
            WlanAdapter wlanAdapter, List<Ping> pings) {
        MeasurementsData data = new MeasurementsData(measurements, groupingLogicFactory, wlanAdapter, pings);
        data.groupMeasurementsToAccessPoints();
        // This must follow grouping: until then the new repository holds no radios, and the group
        // would stay empty.
        data.initMyAccessPointsGroupBasedOnSpec(myAccessPointMeasurementsSpec);
        return data;
    }

    /**
     * The repository gets its own DefaultIdManager, and the group is a non-undoable group over
     * that repository. Edits here therefore never touch the model's repository or its undo
     * history.
     */
    private MeasurementsData(List<Measurement> measurements, IGroupingLogicFactory groupingLogicFactory,
            WlanAdapter wlanAdapter, List<Ping> pings) {
        this.measurements = measurements;
        this.groupingLogicFactory = groupingLogicFactory;
        this.wlanAdapter = wlanAdapter;
        this.newRepository = new CompositeAccessPointRepository(new DefaultIdManager());
        this.newMyAccessPointsGroup = new NonUndoableRadioGroup(newRepository);
        // The pings are copied into a new list, while the measurements list is kept as passed.
        this.pings = new ArrayList<>(pings);
    }

    public RadioGroup getNewMyAccessPointsGroup() {
        return newMyAccessPointsGroup;
    }

    public CompositeAccessPointRepository getNewRepository() {
        return newRepository;
    }

    public List<Measurement> getMeasurements() {
        return measurements;
    }

    public WlanAdapter getWlanAdapter() {
        return wlanAdapter;
    }

    private void initMyAccessPointsGroupBasedOnSpec(
            Specification<AccessPointMeasurement> myAccessPointMeasurementsSpec) {
        // Every radio in the new repository is checked against the specification; those with
        // matching measurements join my access points.
        for (Radio accessPoint : Elements.of(newRepository.findAllRadios())) {
            if (accessPoint.containsMatchingMeasurements(myAccessPointMeasurementsSpec)) {
                newMyAccessPointsGroup.add(accessPoint);
            }
        }
    }

    /**
     * For each measurement, the grouper built on the new repository suggests an existing group. If
     * it finds one, the access-point measurement joins that group. If it returns null, a new
     * composite access point holding just that measurement is added to the repository.
     */
    private void groupMeasurementsToAccessPoints() {
        MeasurementGrouper grouper = new DefaultMeasurementGrouper(newRepository, groupingLogicFactory);
        for (Measurement measurement : measurements) {
            IAccessPointMeasurementGroup group = grouper.suggestGroup(measurement.getAccessPointMeasurement());
            if (group != null) {
                group.addMeasurement(measurement.getAccessPointMeasurement());
            } else {
                newRepository.add(CompositeAccessPoint.withMeasurements(measurement.getAccessPointMeasurement()));
            }
        }

    }

    private void copyAccessPoints(CompositeAccessPointRepository accessPointRepository,
            AccessPointsGroup originalMyAccessPointGroup) {
        // Only measured radios are carried over; each one becomes a new composite access point
        // built from its measurements.
        Iterator<DefaultRadio> iter = accessPointRepository.findAllMeasuredRadios();
        while (iter.hasNext()) {
            DefaultRadio eachAccessPoint = iter.next();
            CompositeAccessPoint copy = CompositeAccessPoint.withMeasurements(eachAccessPoint.getMeasurements());
            newRepository.add(copy);
            // Membership is tested against the original radio, but the group receives the copy's
            // measured radio. The new group therefore refers only to radios in the new repository.
            if (originalMyAccessPointGroup.listRadios().contains(eachAccessPoint)) {
                newMyAccessPointsGroup.add(copy.getMeasuredRadio());
            }
        }
    }

    public List<Ping> getPings() {
        return pings;
    }

}
