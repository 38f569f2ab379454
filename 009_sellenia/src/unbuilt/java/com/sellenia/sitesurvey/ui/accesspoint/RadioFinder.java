/*
 * Finds which radios a map click refers to. Each access point on the clicked map is hit-tested
 * against the boxes computed for its visible radios. The first box that contains the click yields
 * a single radio; otherwise the call returns all radios of the closest access point, or none. Box
 * geometry comes from an ApRadioGraphicsPositionManager tied to the map's world-to-view transform
 * and to a shared scale property, which revalidateScale refreshes from the map before each lookup.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointFinder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApRadioGraphicsPositionManager;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

public class RadioFinder {
    private final MapPresentationModel mapPresentationModel;
    private final LayerController bluetoothLayerController;
    private final LayerController radioLayerController;
    private final ApRadioGraphicsPositionManager positionManager;
    /**
     * Shared with positionManager; holds the current map's pixels per meter.
     */
    private final DoubleProperty mapScale;

    public RadioFinder(final MapPresentationModel mapPresentationModel, final LayerController bluetoothLayerController, final LayerController radioLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.bluetoothLayerController = bluetoothLayerController;
        this.radioLayerController = radioLayerController;
        mapScale = new SimpleDoubleProperty();
        positionManager = new ApRadioGraphicsPositionManager(mapPresentationModel.getAwtMapTransform().getWorldToViewTransform(), mapScale, Optional.empty());
    }

    public Optional<Radio> findFromAp(AccessPoint accessPoint, Point<Double> clickPointInModelCoordinates) {
        // The click and the access point position pass through the same map rotation, so the boxes
        // and the cursor are compared in one frame.
        Point2D cursorPos =
                mapPresentationModel.getAwtMapTransform()
                        .getMapRotate()
                        .transform(clickPointInModelCoordinates.getX(), clickPointInModelCoordinates.getY());
        Point2D apPos =
                mapPresentationModel.getAwtMapTransform()
                        .getMapRotate()
                        .transform(accessPoint.getPosition().getPoint().getX(),
                                accessPoint.getPosition().getPoint().getY());
        // The position manager takes properties, so the coordinates are wrapped.
        SimpleDoubleProperty apXPos = new SimpleDoubleProperty(apPos.getX());
        SimpleDoubleProperty apYPos = new SimpleDoubleProperty(apPos.getY());
        // Runs before the box geometry below is read, so the boxes use this access point's map
        // scale.
        revalidateScale(accessPoint.getPosition());
        List<Radio> visibleRadios = filterRadios(accessPoint);
        // Sorting determines each radio's index i, which selects its vertical slot in
        // radioBoxTopLeftY. With three visible radios, the middle one is tested against slot 1 of
        // 3.
        Collections.sort(visibleRadios, new RadioComparator());
        for (int i = 0; i < visibleRadios.size(); i++) {
            Radio radio = visibleRadios.get(i);
            // Rectangle2D takes min x, min y, width and height. WLAN radios on a wide-band channel
            // get the wider box; all others get the standard width.
            Rectangle2D radioRepresentation =
                    new Rectangle2D(positionManager.radioBoxTopLeftX(apXPos).doubleValue(),
                            positionManager.radioBoxTopLeftY(apYPos, i, visibleRadios.size()).doubleValue(),
                            radio.isWlanRadio() &&
                                    ((WifiRadio) radio).getChannel().getBandwidth().isWideBand() ? positionManager.radioBoxWidthForWideChannel().doubleValue() :
                                    positionManager.radioBoxWidth().doubleValue(),
                            positionManager.radioBoxHeight().doubleValue());
            // The first box in sorted order that contains the click wins.
            if (radioRepresentation.contains(cursorPos)) {
                return Optional.of(radio);
            }
        }
        return Optional.empty();
    }

    /**
     * Access points are tried in the order listAll returns them. A hit on any one returns at once,
     * so overlapping boxes resolve to the earlier access point.
     */
    public List<Radio> find(Position testPosition, final FilteredRepositoryProxy<AccessPoint> accessPoints) {
        List<AccessPoint> accessPointsOnMap = getAllAccessPointsOnMap(testPosition.getMap(), accessPoints);
        List<Radio> result = Collections.emptyList();
        for (AccessPoint accessPoint : accessPointsOnMap) {
            Optional<Radio> radio = findFromAp(accessPoint, testPosition.getPoint());
            if (radio.isPresent()) {
                return Collections.singletonList(radio.get());
            }
        }
        // No box was hit, so fall back to the radios of the closest access point.
        return findAPRadios(testPosition, accessPoints);
    }

    private List<Radio> findAPRadios(Position testPosition, FilteredRepositoryProxy<AccessPoint> accessPoints) {
        revalidateScale(testPosition);
        List<Radio> result = Collections.emptyList();
        final AccessPointFinder apFinder = new AccessPointFinder(mapPresentationModel);
        // Bluetooth layer visibility is passed on to the finder.
        final Optional<AccessPoint> accessPoint = apFinder.findClosestAccessPoint(testPosition, accessPoints, bluetoothLayerController.isLayerVisible());
        if (accessPoint.isPresent()) {
            // The radios are returned as the access point gives them, without the layer filtering
            // that the hit test applies.
            result = accessPoint.get().getRadios();
        }
        return result;
    }

    /**
     * With the radio layer hidden the list is empty, so no box can be hit; Bluetooth radios are
     * dropped while the Bluetooth layer is hidden.
     */
    private List<Radio> filterRadios(AccessPoint accessPoint) {
        List<Radio> radios = new ArrayList<Radio>();
        if (radioLayerController.isLayerVisible()) {
            Iterator<Radio> radioIterator = accessPoint.getRadios().iterator();
            while (radioIterator.hasNext()) {
                Radio radioInFilter = radioIterator.next();
                if (radioInFilter.isBluetooth() && !bluetoothLayerController.isLayerVisible()) {
                    continue;
                } else {
                    radios.add(radioInFilter);
                }
            }
        }
        return radios;
    }

    private List<AccessPoint> getAllAccessPointsOnMap(Map map, FilteredRepositoryProxy<AccessPoint> accessPoints) {
        return accessPoints.listAll().stream()
                .filter(ap -> map.equals(ap.getMap()))
                .collect(Collectors.toList());
    }

    /**
     * Updates the shared scale first, then tells the manager to revalidate, so later geometry
     * reads use this map's scale.
     */
    private void revalidateScale(Position testPosition) {
        mapScale.set(testPosition.getMap().getScale().toPixelsPerMeter());
        positionManager.revalidateScale();
    }
}
