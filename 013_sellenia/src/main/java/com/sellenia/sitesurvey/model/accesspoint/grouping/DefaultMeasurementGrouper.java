/*
 * Suggests an existing measurement group for a new access point measurement. On each call it reads
 * the factory's current grouping logic and returns null if that logic rejects the measurement.
 * Otherwise it builds a match specification from the measurement and asks the repository for the
 * groups that satisfy it. The first group the iterator yields is returned, or null when there is
 * none.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.Iterator;

public class DefaultMeasurementGrouper implements MeasurementGrouper {

    private final IGroupingLogicFactory groupingLogicFactory;
    private final AccessPointRepository accessPointRepository;

    public DefaultMeasurementGrouper(AccessPointRepository newRepository,
            IGroupingLogicFactory groupingLogicFactory) {
        accessPointRepository = newRepository;
        this.groupingLogicFactory = groupingLogicFactory;
    }

    @Override
    public IAccessPointMeasurementGroup suggestGroup(AccessPointMeasurement newMeasurement) {
        // Read on every call, so changes to the factory's enabled logics affect the next
        // suggestion without building a new grouper.
        GroupingLogic groupingLogic = groupingLogicFactory.getGroupingLogic();

        // Null means "no suggestion"; the repository is not queried for measurements the logic
        // cannot group.
        if (!groupingLogic.isMeasurementGroupable(newMeasurement)) {
            return null;
        }

        Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec = groupingLogic
                .createGroupMatchSpecification(newMeasurement);
        Iterator<IAccessPointMeasurementGroup> matchingGroups = getAllCandidateGroups(
                groupsContainingSimilarMeasurementsSpec);
        if (!matchingGroups.hasNext()) {
            return null;
        }

        // Only the first candidate is used. Which group that is depends on the repository's
        // iteration order, and any further matches are ignored.
        IAccessPointMeasurementGroup group = matchingGroups.next();
        return group;
    }

    private Iterator<IAccessPointMeasurementGroup> getAllCandidateGroups(
            Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec) {

        return accessPointRepository.findAllMeasurementGroups(groupsContainingSimilarMeasurementsSpec);
    }

    public IGroupingLogicFactory getGroupingLogicFactory() {
        return groupingLogicFactory;
    }

}
