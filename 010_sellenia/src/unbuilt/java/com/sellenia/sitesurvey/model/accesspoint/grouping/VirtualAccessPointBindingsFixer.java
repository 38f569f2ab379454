/*
 * Rebuilds how measurement groups are bound to composite access points. fix() reads the current
 * groups from the repository and hands them to a MeasurementGroupingFixer, built from the grouping
 * logic factory, which works out which groups to remove and which to add. apply then detaches each
 * removed radio from its owning access point and drops that access point once it has no radios
 * left. Each added radio is wrapped in a new composite access point of its own. Only groups that
 * are DefaultRadio instances are acted on, and any other kind passes through untouched.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.DefaultRadio;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class VirtualAccessPointBindingsFixer {

    private static final Logger LOGGER = Logger.getLogger(VirtualAccessPointBindingsFixer.class);


    private final CompositeAccessPointRepository accessPointRepository;
    private final IGroupingLogicFactory groupingLogicFactory;

    public VirtualAccessPointBindingsFixer(CompositeAccessPointRepository accessPointRepository,
                                           IGroupingLogicFactory groupingLogicFactory) {
        this.accessPointRepository = accessPointRepository;
        this.groupingLogicFactory = groupingLogicFactory;
    }

    /**
     * Queries the repository again on every call; apply calls it a second time only to log a
     * count, and does so before any removal runs.
     */
    public Iterator<IAccessPointMeasurementGroup> getOldGroups() {
        return this.accessPointRepository.findAllMeasurementGroups();
    }

    /**
     * The list holds at most one access point. For example, an access point with two radios that
     * loses one stays in the repository, while one that loses its only radio is removed.
     */
    private void removeGroup(IAccessPointMeasurementGroup toBeRemoved) {
        ArrayList<CompositeAccessPoint> accessPoints = new ArrayList<>();
        if (toBeRemoved instanceof DefaultRadio) {
            DefaultRadio radio = (DefaultRadio) toBeRemoved;
            CompositeAccessPoint accessPoint = radio.getOwner();
            accessPoint.removeRadio(radio);
            accessPoints.add(accessPoint);
        }

        removeEmptiedAccessPoints(accessPoints);
    }

    private void removeEmptiedAccessPoints(ArrayList<CompositeAccessPoint> accessPoints) {
        for (CompositeAccessPoint accessPoint : accessPoints) {
            // Only access points left with zero radios are removed from the repository.
            if (accessPoint.getRadios().size() == 0) {
                this.accessPointRepository.remove(accessPoint);
            }
        }
    }

    /**
     * Each added radio gets a separate new CompositeAccessPoint; radios are never merged into an
     * existing one here.
     */
    private void addGroup(IAccessPointMeasurementGroup toBeAdded) {
        if (toBeAdded instanceof DefaultRadio) {
            DefaultRadio radio = (DefaultRadio) toBeAdded;
            this.accessPointRepository.add((CompositeAccessPoint.withRadio(radio)));
        }
    }

    private MeasurementGroupingFixer createFixFor(Iterator<IAccessPointMeasurementGroup> oldGroups) {
        MeasurementGroupingFixer fixer = new MeasurementGroupingFixer(this.groupingLogicFactory);
        fixer.analyzeBindingChanges(oldGroups);
        return fixer;
    }

    /**
     * Analysis of the old groups finishes before apply changes anything in the repository.
     */
    public void fix() {
        MeasurementGroupingFixer fixer = createFixFor(getOldGroups());
        apply(fixer);
    }

    private void apply(MeasurementGroupingFixer fixer) {

        List<IAccessPointMeasurementGroup> groupsToBeRemoved = fixer.getGroupsToBeRemoved();
        LOGGER.info("old groups: " + CollectionUtils.listFrom(getOldGroups()).size());
        LOGGER.info("  groupsToBeRemoved: " + groupsToBeRemoved.size());
        // All removals run before any addition, so access points emptied by removal are already
        // gone when the new ones are added.
        for (IAccessPointMeasurementGroup toBeRemoved : groupsToBeRemoved) {
            removeGroup(toBeRemoved);
        }

        List<IAccessPointMeasurementGroup> groupsToBeAdded = fixer.getGroupsToBeAdded();
        LOGGER.info("  groupsToBeAdded: " + groupsToBeAdded.size());
        for (IAccessPointMeasurementGroup toBeAdded : groupsToBeAdded) {
            addGroup(toBeAdded);
        }
    }
}
