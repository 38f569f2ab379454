/*
 * Picks an existing measurement group for a new measurement. It asks the factory for its current
 * grouping logic on every call, builds that logic's match specification and searches the
 * repository with it; a group is suggested only when exactly one matches.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.Iterator;

public class DefaultMeasurementGrouper implements MeasurementGrouper {

    private final IGroupingLogicFactory groupingLogicFactory;
    
    private final CompositeAccessPointRepository accessPointRepository;
    
    
    
    public DefaultMeasurementGrouper(CompositeAccessPointRepository newRepository, IGroupingLogicFactory groupingLogicFactory) {
        this.accessPointRepository = newRepository;
        this.groupingLogicFactory = groupingLogicFactory;
    }

    
    
    public IAccessPointMeasurementGroup suggestGroup(AccessPointMeasurement newMeasurement) {
        // Fetched per call rather than stored, so changes made to the factory apply to the next
        // suggestion.
        GroupingLogic groupingLogic = this.groupingLogicFactory.getGroupingLogic();
        
        if (! groupingLogic.isMeasurementGroupable(newMeasurement)) {
            return null;
        }
        
        Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec = groupingLogic.createGroupMatchSpecification(newMeasurement);
        
        Iterator<IAccessPointMeasurementGroup> matchingGroups = getAllCandidateGroups(groupsContainingSimilarMeasurementsSpec);
        
        // No candidate groups: the caller gets null, the same as for an ungroupable measurement.
        if (! matchingGroups.hasNext()) {
            return null;
        }
        
        IAccessPointMeasurementGroup group = matchingGroups.next();
        
        // A second match makes the choice ambiguous, so null is returned rather than picking
        // either group; with one match that group is returned.
        if (matchingGroups.hasNext()) {
            return null;
        } else {
            return group;
        }
    }



    private Iterator<IAccessPointMeasurementGroup> getAllCandidateGroups(Specification<IAccessPointMeasurementGroup> groupsContainingSimilarMeasurementsSpec) {
        return accessPointRepository.findAllMeasurementGroups(groupsContainingSimilarMeasurementsSpec);
    }

    
    
    public IGroupingLogicFactory getGroupingLogicFactory() {
        return groupingLogicFactory;
    }
}
