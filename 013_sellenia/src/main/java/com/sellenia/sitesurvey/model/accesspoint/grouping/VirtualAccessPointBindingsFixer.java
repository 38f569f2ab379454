/*
 * Regroups the repository's non-frozen measurement groups and applies the result to access points.
 * A MeasurementGroupingFixer compares the current groups with a fresh grouping. Radios in groups
 * to be removed are detached from their owners, and emptied access points are deleted. Each new
 * radio gets a new access point that inherits the old owner's name, vendor model, tags, color and
 * position. Removal must run first, because it records which access point each measurement left,
 * and the addition phase reads that map to merge notes.
 */
package com.sellenia.sitesurvey.model.accesspoint.grouping;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.IAccessPointMeasurementGroup;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.customnote.CustomNote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VirtualAccessPointBindingsFixer {
  private final static Logger LOGGER = Logger.getLogger(VirtualAccessPointBindingsFixer.class);

  private final AccessPointRepository accessPointRepository;
  private final IGroupingLogicFactory groupingLogicFactory;
  /**
   * Filled while removing radios and consumed entry by entry while adding them, linking each
   * measurement to the access point it was taken from.
   */
  private final Map<AccessPointMeasurement, AccessPoint> removedAccessPointsByMeasurement = new HashMap<>();
  /**
   * Keeps access points whose notes were already merged for the whole life of this instance. As a
   * result, one old access point's notes go only to the first new access point that takes one of
   * its measurements.
   */
  private final Set<AccessPoint> mergedAccessPoints = new HashSet<>();

  public VirtualAccessPointBindingsFixer(AccessPointRepository accessPointRepository, IGroupingLogicFactory groupingLogicFactory) {
    this.accessPointRepository = accessPointRepository;
    this.groupingLogicFactory = groupingLogicFactory;
  }

  public Iterator<IAccessPointMeasurementGroup> getOldGroups() {
    return accessPointRepository.findAllMeasurementGroupsWithoutFrozen();
  }

  private void removeGroup(IAccessPointMeasurementGroup toBeRemoved) {
    ArrayList<AccessPoint> accessPoints = new ArrayList<>();
    // Only MeasuredWifiRadio groups are handled; any other group type is ignored here and in
    // addGroup.
    if (toBeRemoved instanceof MeasuredWifiRadio) {
      MeasuredWifiRadio radio = (MeasuredWifiRadio) toBeRemoved;
      AccessPoint accessPoint = radio.getOwner();
      accessPoint.removeRadio(radio);
      accessPoints.add(accessPoint);
      radio.measurements().forEach(apm -> {
        removedAccessPointsByMeasurement.put(apm, accessPoint);
      });
    }
    // The radio was detached before this check, so an access point whose last radio left is
    // deleted.
    removeEmptiedAccessPoints(accessPoints);
  }

  private void removeEmptiedAccessPoints(ArrayList<AccessPoint> accessPoints) {
    for (AccessPoint accessPoint : accessPoints) {
      if (accessPoint.isEmpty()) {
        accessPointRepository.remove(accessPoint);
      }
    }
  }

  private void addGroup(IAccessPointMeasurementGroup toBeAdded) {
    if (toBeAdded instanceof MeasuredWifiRadio) {
      MeasuredWifiRadio radio = (MeasuredWifiRadio)toBeAdded;
      AccessPoint oldAp = radio.getOwner();
      AccessPoint accessPoint = AccessPoint.withRadio(radio);

      accessPoint.getAccessPointNote().setName(oldAp.getAccessPointNote().getName());
      accessPoint.setApVendorModel(oldAp.getApVendorModel());
      oldAp.getTags().forEach(tag -> {
        accessPoint.setTag(tag.getKey(), tag.getValue());
      });

      accessPoint.setColor(oldAp.getColor());
      accessPoint.setUserDefinedPosition(oldAp.isUserDefinedPosition());
      accessPoint.setPosition(oldAp.getPosition());

      CustomNote.mergeNotesPreventingDuplicates(oldAp.getAccessPointNote(), accessPoint.getAccessPointNote());

      radio.measurements().forEach(apm -> {
        AccessPoint oldApForMeasurement = removedAccessPointsByMeasurement.remove(apm);
        // Set.add returns false for a repeat, so an access point that held several of these
        // measurements has its notes merged only once.
        if (mergedAccessPoints.add(oldApForMeasurement)) {
          CustomNote.mergeNotesPreventingDuplicates(oldApForMeasurement.getAccessPointNote(), accessPoint.getAccessPointNote());
        }
      });

      accessPointRepository.add(accessPoint);
    }
  }

  private MeasurementGroupingFixer createFixFor(Iterator<IAccessPointMeasurementGroup> oldGroups) {
    MeasurementGroupingFixer fixer = new MeasurementGroupingFixer(groupingLogicFactory);
    fixer.analyzeBindingChanges(oldGroups);
    return fixer;
  }

  public void fix() {
    MeasurementGroupingFixer fixer = createFixFor(getOldGroups());
    apply(fixer);
  }

  private void apply(MeasurementGroupingFixer fixer) {
    List<IAccessPointMeasurementGroup> groupsToBeRemoved = fixer.getGroupsToBeRemoved();
    // Counts the repository's groups again before any removal, so the logged number is taken
    // before this method changes anything.
    LOGGER.info("old groups: " + CollectionUtils.listFrom(getOldGroups()).size());
    LOGGER.info("  groupsToBeRemoved: " + groupsToBeRemoved.size());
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
