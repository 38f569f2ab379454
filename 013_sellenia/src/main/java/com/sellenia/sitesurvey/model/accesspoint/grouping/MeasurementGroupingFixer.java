/*
 * Works out which measurement groups change under a new grouping configuration without touching
 * the live repository. analyzeBindingChanges gathers every measurement of the old groups and
 * regroups them from scratch into a private repository through DefaultMeasurementGrouper. It then
 * pairs each old group with an equal new one: unmatched old groups go to the removal list, and
 * leftover new groups go to the addition list. Results accumulate in the two lists read through
 * the getters; nothing in this class clears them, so a second analysis on one instance appends to
 * the first.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class is used to find what measurement groups have changed due to grouping
 * configuration change by re-groupping all the current measurements in different
 * grouping logic.
 */

public class MeasurementGroupingFixer {

    private final MeasurementGrouper grouper;
    /**
     * Owned by this fixer and backed by its own note and survey repositories, so suggested groups
     * never appear in the caller's data.
     */
    private final AccessPointRepository myPrivateAccessPointRepository;
    /**
     * Filled only by analyzeBindingChanges and handed out directly by the getters, so callers see
     * later changes.
     */
    private final List<IAccessPointMeasurementGroup> groupsToBeRemoved = new ArrayList<>();
    private final List<IAccessPointMeasurementGroup> groupsToBeAdded = new ArrayList<>();

    public MeasurementGroupingFixer(IGroupingLogicFactory groupingLogicFactory) {
        CustomNoteRepository customNoteRepository = new CustomNoteRepository(new DefaultSurveyRepository());
        myPrivateAccessPointRepository = new AccessPointRepository(customNoteRepository, RadioRepository.create());
        grouper = new DefaultMeasurementGrouper(myPrivateAccessPointRepository, groupingLogicFactory);
    }

    public void analyzeBindingChanges(Iterator<IAccessPointMeasurementGroup> oldGroups) {
        // Copied into a list because the old groups are walked twice, once to collect measurements
        // and once to match groups.
        List<IAccessPointMeasurementGroup> oldGroupsList = CollectionUtils.arrayListFrom(oldGroups);
        Map<AccessPointMeasurement, AccessPoint> map = collectAllMeasurements(oldGroupsList);
        List<IAccessPointMeasurementGroup> groupsRemaining = getSuggestedGroups(map);
        for (IAccessPointMeasurementGroup originalGroup : oldGroupsList) {
            // On a match the new group is consumed, so one new group pairs with at most one old
            // group; a second old group with the same measurements is then marked for removal.
            IAccessPointMeasurementGroup equalGroup = findEqualGroup(originalGroup, groupsRemaining);
            if (equalGroup == null) {
                groupsToBeRemoved.add(originalGroup);
            } else {
                groupsRemaining.remove(equalGroup);
            }
        }
        groupsToBeAdded.addAll(groupsRemaining);
    }

    public List<IAccessPointMeasurementGroup> getGroupsToBeAdded() {
        return groupsToBeAdded;
    }

    public List<IAccessPointMeasurementGroup> getGroupsToBeRemoved() {
        return groupsToBeRemoved;
    }

    /**
     * Maps each measurement to the AccessPoint owning its radio, or to null for groups that are
     * not MeasuredWifiRadio. A measurement found in two groups keeps the owner of the last group
     * visited.
     */
    private Map<AccessPointMeasurement, AccessPoint> collectAllMeasurements(Collection<IAccessPointMeasurementGroup> groups) {
        Map<AccessPointMeasurement, AccessPoint> map = new HashMap<>();
        for (IAccessPointMeasurementGroup group : groups) {
            List<AccessPointMeasurement> measurements = Collections.unmodifiableList(group.getMeasurements());
            for (AccessPointMeasurement apm : measurements) {
                if (group instanceof MeasuredWifiRadio) {
                    MeasuredWifiRadio radio = (MeasuredWifiRadio) group;
                    map.put(apm, radio.getOwner());
                } else {
                    map.put(apm, null);
                }
            }
        }

        return map;
    }

    /**
     * Equal means same measurement count and the candidate contains every original measurement.
     * Returns the first such candidate or null.
     */
    private IAccessPointMeasurementGroup findEqualGroup(IAccessPointMeasurementGroup accessPointMeasurementGroup, List<IAccessPointMeasurementGroup> groups) {
        for (IAccessPointMeasurementGroup candidateGroup : groups) {
            if (candidateGroup.measurementCount() == accessPointMeasurementGroup.measurementCount()
                    && candidateGroup.getMeasurements().containsAll(accessPointMeasurementGroup.getMeasurements()))
                return candidateGroup;
        }
        return null;
    }

    /**
     * Globally administered MACs sort first in ascending numeric order, and locally administered
     * MACs sort after them. Two locally administered MACs compare as 0, so they keep their
     * relative order from the list. Example: 00:00:00:00:00:05 against 00:00:00:00:00:02 gives a
     * positive result, and any global MAC against a local one gives -1.
     */
    public static Comparator<AccessPointMeasurement> ascendingMacsWithinVendorOUIsFirst() {
        return (apm1, apm2) -> {
            if (!apm1.getMac().isLocallyAdministered() && !apm2.getMac().isLocallyAdministered()) {
                return Long.compare(apm1.getMac().toLong(), apm2.getMac().toLong());
            } else if (!apm1.getMac().isLocallyAdministered() && apm2.getMac().isLocallyAdministered()) {
                return -1;
            } else if (apm1.getMac().isLocallyAdministered() && !apm2.getMac().isLocallyAdministered()) {
                return 1;
            }
            return 0;
        };
    }

    private List<IAccessPointMeasurementGroup> getSuggestedGroups(Map<AccessPointMeasurement, AccessPoint> map) {
        List<AccessPointMeasurement> apms = map.keySet().stream().collect(Collectors.toList());
        Comparator<AccessPointMeasurement> ascendingMacsWithinVendorOUIsFirst = ascendingMacsWithinVendorOUIsFirst();
        // Each new group is seeded by the first measurement that finds no match, so this order
        // decides which measurements found groups and which join them.
        apms.sort(ascendingMacsWithinVendorOUIsFirst);
        for (AccessPointMeasurement measurement : apms) {

            // Null means no group already in the private repository accepts the measurement.
            IAccessPointMeasurementGroup suggestedGroup = grouper.suggestGroup(measurement);
            if (suggestedGroup == null) {
                AccessPoint oldAp = map.get(measurement);
                AccessPoint ap = AccessPoint.withMeasurements(measurement);
                // Copies name, notes, tags, colour and position from the previous owner so user
                // data survives regrouping. Every measurement of that owner that founds a new
                // group gets its own copy.
                if (oldAp != null) {
                    ap.getAccessPointNote().setName(oldAp.getAccessPointNote().getName());
                    CustomNote.mergeNotesPreventingDuplicates(oldAp.getAccessPointNote(), ap.getAccessPointNote());
                    oldAp.getTags().forEach(tag -> ap.setTag(tag.getKey(), tag.getValue()));
                    ap.setColor(oldAp.getColor());
                    ap.setUserDefinedPosition(oldAp.isUserDefinedPosition());
                    ap.setPosition(oldAp.getPosition());
                }

                // Once added, the group is visible to suggestGroup for the remaining measurements.
                myPrivateAccessPointRepository.add(ap);
            } else {
                suggestedGroup.addMeasurement(measurement);
            }

        }

        Specification<IAccessPointMeasurementGroup> spec = FixedBooleanSpecification.<IAccessPointMeasurementGroup>alwaysMatch();

        Iterator<IAccessPointMeasurementGroup> allGroups = myPrivateAccessPointRepository.findAllMeasurementGroups(spec);
        List<IAccessPointMeasurementGroup> list = CollectionUtils.listFrom(allGroups);

        // Cleared after copying the groups out, so the next analysis starts from an empty
        // repository.
        myPrivateAccessPointRepository.clear();
        return list;
    }
}
