/*
 * Finds the access point nearest to a map position. Only access points on that position's map are
 * considered, and those with only Bluetooth radios are left out unless requested. A candidate
 * counts only when it lies closer than a radius that depends on zoom, computed from the map's
 * pixels per meter and the view transform scale.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AccessPointFinder {

    private final MapPresentationModel mapPresentationModel;

    public AccessPointFinder(final MapPresentationModel mapModel) {
        this.mapPresentationModel = mapModel;
    }

    public Optional<AccessPoint> findClosestAccessPoint(final Position position, final FilteredRepositoryProxy<AccessPoint> repository, boolean includeBluetooth) {
        final List<AccessPoint> accessPoints = getApplicableAccessPointsOnMap(position.getMap(), repository, includeBluetooth);
        Optional<AccessPoint> closest = Optional.empty();

        double distance;
        // Holds the distance of the best match found so far, not a limit.
        double maxDistance = Double.MAX_VALUE;
        // The hit radius is built from the same three constants that size the label offset in
        // AccessPointNameLabelLayer.
        final double finalScale = ScalingUtils.calculateScale(
                30.0,
                0.65,
                7.5,
                mapPresentationModel.getMap().getScale().toPixelsPerMeter(),
                mapPresentationModel.getTransform().getScale());

        for(final AccessPoint accessPoint : accessPoints) {
            distance = accessPoint.getPosition().getPoint().distance(position.getPoint());
            // Comparisons are strict, so a tie keeps the earlier access point. With no access
            // point inside the radius, or none on the map, the result stays empty.
            if(distance < finalScale && distance < maxDistance) {
                maxDistance = distance;
                closest = Optional.of(accessPoint);
            }
        }

        return closest;
    }

    private List<AccessPoint> getApplicableAccessPointsOnMap(final Map map, final FilteredRepositoryProxy<AccessPoint> repository, boolean includeBluetooth) {
        final List<AccessPoint> aps = repository.listAll().stream()
                .filter(accessPoint -> map.equals(accessPoint.getMap()))
                .collect(Collectors.toList());
        // Bluetooth-only access points are removed in a second pass over the map's list.
        if(includeBluetooth) return aps;
        else return aps.stream().filter(accessPoint -> !accessPoint.hasOnlyBluetoothRadios()).collect(Collectors.toList());
    }
}
