/*
 * Keeps the project's favourite SSIDs mirrored locally, collects the networks seen by measured
 * Wi-Fi radios, and marks access points as the user's own when they measured a favourite SSID. The
 * constructor follows the current project configuration through a JavaFX property and moves its
 * sync listener whenever the configuration changes. It also registers a repository listener that
 * records, per map and access point, which SSIDs were seen. Changes made here go to the
 * configuration and the local set together, with favoritesUpdating raised so the configuration
 * listener skips a redundant sync. refreshState then notifies update subscribers unless updates
 * are suspended.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.ProjectConfiguration;
import com.sellenia.sitesurvey.model.ProjectInformationController;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.Network;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class FavoriteSsidTracker {

    private final ObjectProperty<ProjectConfiguration> projectConfiguration = new SimpleObjectProperty<>();
    private final AccessPointRepository accessPointRepository;

    /**
     * Local copy of the configuration's favourite SSIDs, compared against it to detect changes
     * made elsewhere.
     */
    private final Set<String> favoriteSsids = new HashSet<>();
    /**
     * Networks of all measurements on measured Wi-Fi radios; the repository listener adds to it
     * directly and refreshNetworks rebuilds it.
     */
    final Set<Network> networks = new HashSet<>();

    private final UpdateSupport updateSupport = new UpdateSupport();
    /**
     * While true, configuration updates caused by this class do not trigger syncFavoriteSsids.
     */
    final BooleanProperty favoritesUpdating = new SimpleBooleanProperty(false);
    /**
     * While true, network rebuilding and update notifications are skipped.
     */
    private final BooleanProperty updatesSuspended = new SimpleBooleanProperty(false);

    // tracks for each map and access point the ssids that the access point has
    // used as their favorites
    // This may not represent the actual favorites, since there might be an ssid
    // that two separate access points have mapped at the same time,
    // if only one of them gets deleted, the other one will still be here to keep
    // the ssid favored
    final Map<com.sellenia.survey.model.map.Map, Map<AccessPoint, Set<String>>> ssidsByMapAndAccessPoint = new HashMap<>();

    /**
     * Set by refreshState and initialize: true when at least one access point has only simulated
     * radios.
     */
    boolean hasOnlySimulatedAccessPoints = false;

    public FavoriteSsidTracker(ProjectInformationController pic, AccessPointRepository accessPointRepository) {
        this.accessPointRepository = accessPointRepository;

        UpdateListener listener = () -> {
            if (!favoritesUpdating.get()) {
                syncFavoriteSsids();
            }
        };

        // A JavaFX change listener fires only when the new configuration differs from the old one,
        // so setting the same configuration again does not reset the tracker.
        projectConfiguration.addListener((__, oldConfig, newConfig) -> {
            // unregister from old configuration
            if (oldConfig != null) {
                oldConfig.removeUpdateListener(listener);
            }

            // register to new configuration
            if (newConfig != null) {
                newConfig.addUpdateListener(listener);
            }

            // Local state is cleared and rebuilt first, then the new configuration's favourites
            // are copied in through the listener.
            reset();
            listener.stateUpdated();
        });
        pic.addUpdateListener(
                () -> projectConfiguration.set(pic.getCurrentProjectInformation().getProjectConfiguration()));
        // The property starts as null, so setting a configuration here fires the change listener
        // above, which registers with that configuration and loads its favourites.
        projectConfiguration.set(pic.getCurrentProjectInformation().getProjectConfiguration());
        initialize();
    }

    public void reset() {
        favoriteSsids.clear();
        ssidsByMapAndAccessPoint.clear();
        refreshNetworks();
    }

    /**
     * Lifting the suspension rebuilds the networks, which also sends the update notification
     * skipped while suspended.
     */
    public void setUpdatesSuspended(boolean updatesSuspended) {
        this.updatesSuspended.set(updatesSuspended || updatesSuspended);
        if (!updatesSuspended) {
            refreshNetworks();
        }
    }

    private ProjectConfiguration getProjectConfiguration() {
        return projectConfiguration.get();
    }

    private Set<String> getFavoriteSsids() {
        return getProjectConfiguration().getFavoriteSsids();
    }

    private void syncFavoriteSsids() {
        Set<String> projectFavoriteSsids = getFavoriteSsids();
        // Copies only when the sets differ, so configuration updates that leave the favourites
        // unchanged send no notification.
        if (!projectFavoriteSsids.equals(favoriteSsids)) {
            favoriteSsids.clear();
            favoriteSsids.addAll(projectFavoriteSsids);
            refreshState();
        }
    }

    public UpdateSupport getUpdateSupport() {
        return updateSupport;
    }

    /**
     * Returns a copy, so callers cannot alter the tracked set.
     */
    public Set<Network> getNetworks() {
        return new HashSet<>(networks);
    }

    /**
     * Example: with favourites {a}, toggling a leaves {} and toggling b gives {a, b}; either way
     * the access points are re-marked before the flag drops and the notification goes out.
     */
    public void toggleFavoriteSsid(String ssid) {
        favoritesUpdating.set(true);
        if (favoriteSsids.contains(ssid)) {
            removeFavoriteSsid(ssid);
        }
        else {
            addFavoriteSsids(Collections.singletonList(ssid));
        }
        markMyAccessPoints();
        favoritesUpdating.set(false);
        refreshState();
    }

    void removeFavoriteSsid(String ssid) {
        getProjectConfiguration().removeFavoriteSsid(ssid);
        favoriteSsids.remove(ssid);
    }

    private void addFavoriteSsids(Collection<String> ssids) {
        getProjectConfiguration().addFavoriteSsids(ssids);
        favoriteSsids.addAll(ssids);
    }

    /**
     * Adds all given SSIDs at once without re-marking access points.
     */
    public void addFavoriteSsidCollection(Collection<String> currentSsids) {
        favoritesUpdating.set(true);
        addFavoriteSsids(currentSsids);
        favoritesUpdating.set(false);
        refreshState();
    }

    public boolean isFavoriteSsid(String ssid) {
        return favoriteSsids.contains(ssid);
    }

    /**
     * Does nothing at all while updates are suspended.
     */
    public void refreshNetworks() {
        if (!updatesSuspended.get()) {
            networks.clear();
            networks.addAll(collectMeasuredNetworks());
            refreshState();
        }
    }

    void refreshState() {
        hasOnlySimulatedAccessPoints = accessPointRepository.stream()
                                                            .anyMatch(AccessPoint::hasOnlySimulatedRadios);
        if (!updatesSuspended.get()) {
            updateSupport.stateUpdated();
        }
    }

    private Set<Network> collectMeasuredNetworks() {
        return accessPointRepository.measuredWifiRadios()
                                    .flatMap(radio -> radio.allAccessPointMeasurements().stream())
                                    .map(AccessPointMeasurement::getNetwork)
                                    .collect(Collectors.toSet());
    }

    /**
     * Union of the SSIDs recorded for every access point not in the given collection, across all
     * maps. Example: with A→{x, y} and B→{y}, ssidsOutside([A]) is {y}.
     */
    Set<String> ssidsOutside(Collection<AccessPoint> accessPoints) {
        return ssidsByMapAndAccessPoint.values()
                                       .stream()
                                       .flatMap(map -> map.entrySet().stream())
                                       .filter(e -> !accessPoints.contains(e.getKey()))
                                       .flatMap(e -> e.getValue().stream())
                                       .collect(Collectors.toSet());
    }

    /**
     * Creates the set on first use; it compares SSIDs ignoring case, so adding Home and then home
     * keeps only Home.
     */
    public Set<String> getSsidsFor(AccessPoint accessPoint) {
        return getSsidMapFor(accessPoint).computeIfAbsent(accessPoint, __ ->
            new TreeSet<>(Comparator.comparing(String::toLowerCase)));
    }

    /**
     * Keyed by the map of the access point's current position, so a move to another map needs the
     * entry moved as well.
     */
    Map<AccessPoint, Set<String>> getSsidMapFor(AccessPoint accessPoint) {
        return ssidsByMapAndAccessPoint.computeIfAbsent(accessPoint.getPosition().getMap(), __ -> new HashMap<>());
    }

    /**
     * Called by the constructor; calling it again registers a second repository listener.
     */
    public void initialize() {
        hasOnlySimulatedAccessPoints = accessPointRepository.stream()
                                                            .anyMatch(AccessPoint::hasOnlySimulatedRadios);
        accessPointRepository.addListener(new FavoriteSsidTrackerListener(this));
    }

    public void markMyAccessPoints() {
        // Blocks the caller until the JavaFX thread has run the marking. The batch-change count is
        // raised around the loop and lowered in finally, so it stays balanced even if marking
        // throws.
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            accessPointRepository.incrementBatchChange();
            try {
                // Reads the configuration's set rather than the local copy; after the toggle
                // methods both hold the same values.
                Set<String> favoriteSsids = getProjectConfiguration().getFavoriteSsids();
                for (AccessPoint accessPoint : accessPointRepository.listAll()) {
                    if (accessPoint.getAllMeasuredRadios().isEmpty()) {
                        // This is a simulated access point so it is always marked as mine
                        updateMyAccessPoint(accessPoint, true);
                        continue;
                    }

                    // Example: an access point whose measurements show SSIDs guest and office is
                    // marked as mine when office is a favourite.
                    boolean isMine = accessPoint.getMeasuredWifiRadios()
                            .stream()
                            .flatMap(WifiRadio::accessPointMeasurements)
                            .map(AccessPointMeasurement::getNetwork)
                            .distinct()
                            .anyMatch(net -> favoriteSsids.contains(net.getSsid()));
                    updateMyAccessPoint(accessPoint, isMine);
                }
            }
            finally {
                accessPointRepository.decrementBatchChange();
            }
        });
    }

    /**
     * Setting the flag only when it differs avoids change events for access points whose state
     * stays the same.
     */
    private void updateMyAccessPoint(AccessPoint accessPoint, boolean isMine) {
        if (isMine != accessPoint.isMyAccessPoint()) {
            accessPoint.setMyAccessPoint(isMine);
        }
    }
}
