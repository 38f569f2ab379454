/*
 * Picks the access point nearest to a position on the same map, within a pick radius that follows
 * the current map scale and zoom. Candidates come from the repository filtered to the position's
 * map, optionally dropping access points whose radios are all Bluetooth. The nearest one inside
 * the radius wins, and empty is returned when none is close enough.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessPointFinder {
    private final MapPresentationModel mapPresentationModel;

    public AccessPointFinder(final MapPresentationModel mapPresentationModel) {
        this.mapPresentationModel = mapPresentationModel;
    }

    /**
     * Strict comparisons mean an AP exactly at the radius is excluded, and on equal distances the
     * first in repository order is kept.
     */
    public Optional<AccessPoint> findClosestAccessPoint(final Position position,
            final AccessPointRepository accessPointRepository, final boolean includeBluetoothOnly) {
        final List<AccessPoint> accessPointsOnMap = getApplicableAccessPointsOnMap(position.getMap(),
                accessPointRepository, includeBluetoothOnly);
        Optional<AccessPoint> found = Optional.empty();

        var shortestDistance = Double.MAX_VALUE;
        // Uses the same constant arguments as the marker sizing in AbstractAccessPointLayer, where
        // the drawn diameter is twice this value.
        final double maxDistanceInMapPixels = ScalingUtils.calculateScale(30.0, 0.65, 7.5,
                mapPresentationModel.getMap().getScale().toPixelsPerMeter(), mapPresentationModel.getTransform().getScale());
        for (final AccessPoint accessPoint : accessPointsOnMap) {
            final double distance = accessPoint.getPosition().getPoint().distance(position.getPoint());
            if (distance < maxDistanceInMapPixels) {
                if (distance < shortestDistance) {
                    shortestDistance = distance;
                    found = Optional.of(accessPoint);
                }
            }
        }
        return found;
    }

    /**
     * Without includeBluetoothOnly, a map holding a Wi-Fi AP and a Bluetooth-only AP returns just
     * the Wi-Fi AP.
     */
    private List<AccessPoint> getApplicableAccessPointsOnMap(final Map map,
            final AccessPointRepository accessPointRepository, final boolean includeBluetoothOnly) {
        final List<AccessPoint> allAccessPointsOnMap = CollectionUtils
                .listFrom(accessPointRepository.findAll(new AccessPointOnMapSpecification(map)));
        if (includeBluetoothOnly) {
            return allAccessPointsOnMap;
        }
        return allAccessPointsOnMap.stream().filter(ap -> !ap.hasOnlyBluetoothRadios()).collect(Collectors.toList());
    }

}
