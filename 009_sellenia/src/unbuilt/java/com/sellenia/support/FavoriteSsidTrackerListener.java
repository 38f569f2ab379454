/*
 * Reacts to access point repository events by updating the tracker's per-map SSID records and
 * network set and asking it to refresh. Additions record the SSIDs and networks of an access
 * point's measurements. Removals drop its record and unfavour every SSID that no remaining access
 * point has recorded. Updates either move the record to a new map or replace it and report whether
 * the SSIDs changed. Batch events do the same per element and refresh the tracker at most once.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.wifi.Network;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class FavoriteSsidTrackerListener implements RepositoryListener<AccessPoint> {

    final FavoriteSsidTracker tracker;

    FavoriteSsidTrackerListener(FavoriteSsidTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void elementAdded(AccessPoint accessPoint) {

        if (updateFavoritesFor(accessPoint)) {
            tracker.refreshState();
        }
    }

    @Override
    public void elementsAdded(List<AccessPoint> entities) {
        boolean updated = false;
        for (AccessPoint accessPoint : entities) {
            if (updateFavoritesFor(accessPoint)) {
                updated = true;
            }
        }
        if (updated) {
            tracker.refreshState();
        }
    }

    private boolean updateFavoritesFor(AccessPoint accessPoint) {
        // Returns true only while the tracker's flag is false, so refreshState can recompute it;
        // such access points record no SSIDs.
        if (accessPoint.hasOnlySimulatedRadios()) {
            // In all cases trigger a refresh if this is the first simulated AP
            return !tracker.hasOnlySimulatedAccessPoints;
        }

        // remember the SSIDs measured by this access point and collect its networks
        Set<Network> networks = measuredNetworks(accessPoint).collect(Collectors.toSet());
        Set<String> ssids = networks.stream()
                                    .map(Network::getSsid)
                                    .collect(Collectors.toSet());
        tracker.getSsidsFor(accessPoint).addAll(ssids);

        // True only when at least one network was new to the tracker, so re-adding known networks
        // triggers no refresh.
        return tracker.networks.addAll(networks);
    }

    @Override
    public void elementRemoved(AccessPoint accessPoint) {
        // SSIDs recorded by all other access points are collected first, so shared SSIDs stay
        // favourite.
        if (removeStaleSsids(accessPoint, tracker.ssidsOutside(Collections.singletonList(accessPoint)))) {
            tracker.refreshNetworks();
        }
    }

    @Override
    public void elementsRemoved(List<AccessPoint> entities) {
        boolean updated = false;
        // Computed once with the whole batch excluded, so an SSID recorded only by access points
        // in the batch is unfavoured even when several of them had it.
        Set<String> ssidsOutside = tracker.ssidsOutside(entities);
        for (AccessPoint accessPoint : entities) {
            if (removeStaleSsids(accessPoint, ssidsOutside)) {
                updated = true;
            }
        }
        if (updated) {
            tracker.refreshNetworks();
        }
    }

    private boolean removeStaleSsids(AccessPoint accessPoint, Set<String> ssidsOutside) {
        boolean updated = false;
        if (accessPoint.getAllMeasuredRadios().isEmpty()) {
            // a simulated access point only needs a refresh when the tracker
            // has seen simulated access points
            if (tracker.hasOnlySimulatedAccessPoints) {
                updated = true;
            }
        }
        else {
            // Removes the record from the map of the access point's current position; null when it
            // never had one there.
            Set<String> ssids = tracker.getSsidMapFor(accessPoint).remove(accessPoint);

            if (ssids != null) {
                // The flag keeps the configuration listener from syncing after each single
                // removal.
                tracker.favoritesUpdating.set(true);
                for (String ssid : ssids) {
                    // Example: A→{x, y} is removed while B→{y} remains, so x is removed from the
                    // favourites and y is kept; the removal and the refresh happen whether or not
                    // x was a favourite.
                    if (!ssidsOutside.contains(ssid)) {
                        tracker.removeFavoriteSsid(ssid);
                        updated = true;
                    }
                }
                tracker.favoritesUpdating.set(false);
            }
        }
        return updated;
    }

    @Override
    public void elementUpdated(AccessPoint accessPoint, String propertyName) {
        if (updateSsidsFor(accessPoint, propertyName)) {
            tracker.refreshNetworks();

        }
    }

    @Override
    public void elementsUpdated(List<AccessPoint> entities, String propertyName) {
        boolean updated = false;
        for (AccessPoint accessPoint : entities) {
            if (updateSsidsFor(accessPoint, propertyName)) {
                updated = true;
            }
        }
        if (updated) {
            tracker.refreshNetworks();
        }
    }

    private boolean updateSsidsFor(AccessPoint accessPoint, String propertyName) {
        if (accessPoint.hasOnlySimulatedRadios()) {
            return false;
        }

        // if the access point has been updated in order to change its map, the
        // networks that this access point has registered should be moved to the
        // correct map.
        if ("position".equals(propertyName)) {
            // Finds the map currently holding the record; if it differs from the map of the new
            // position, the record is moved there. Position changes never trigger a refresh.
            tracker.ssidsByMapAndAccessPoint.entrySet().stream()
                             .filter(e -> e.getValue().containsKey(accessPoint))
                             .findFirst()
                             .ifPresent(e -> {
                                 if (!accessPoint.getPosition().getMap().equals(e.getKey())) {
                                     Set<String> ssids = tracker.ssidsByMapAndAccessPoint.get(e.getKey()).remove(accessPoint);
                                     tracker.getSsidMapFor(accessPoint).put(accessPoint, ssids);
                                 }
                             });
            return false;
        }

        // For other properties the record is rebuilt from the current measurements.
        Set<String> updatedSsids = collectSsids(accessPoint);

        Set<String> ssids = tracker.getSsidMapFor(accessPoint).remove(accessPoint);
        // Only compares; the record is replaced either way.
        boolean hadSomethingRemoved = hasMissingSsid(updatedSsids, ssids);
        tracker.getSsidMapFor(accessPoint).put(accessPoint, updatedSsids);
        return hadSomethingRemoved;
    }

    private Set<String> collectSsids(AccessPoint accessPoint) {
        return measuredNetworks(accessPoint)
                .map(Network::getSsid)
                .collect(Collectors.toSet());
    }

    private Stream<Network> measuredNetworks(AccessPoint accessPoint) {
        return accessPoint.accessPointMeasurements().map(AccessPointMeasurement::getNetwork);
    }

    private boolean hasMissingSsid(Set<String> updatedSsids, Set<String> ssids) {
        // No previous record means the access point is seen for the first time, which counts as no
        // change.
        if (ssids == null) {
            return false;
        }

        // Removes matches from the old set, which is already detached from the map; any updated
        // SSID missing there, or any old SSID left over, means the sets differ. Example: old {a,
        // b}, new {a}: a is removed, b is left, so the result is true.
        for (String ssid : updatedSsids) {
            if (!ssids.remove(ssid)) {
                return true;
            }
        }
        return !ssids.isEmpty();
    }
}
