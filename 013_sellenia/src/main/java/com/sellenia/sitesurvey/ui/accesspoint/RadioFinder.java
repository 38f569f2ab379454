/*
 * Hit-tests map clicks against the radio boxes drawn beside access points, turning a map position
 * into the radio or radios under it. findFromAp rotates both the click and the access point
 * position through the map rotation and updates the shared scale. It then filters the radios by
 * layer visibility, sorts them and tests one stacked box per radio in order. find and
 * findFromRepository run findFromAp over each access point on the clicked map, and only find falls
 * back to the radios of the nearest access point. Every lookup first resets mapScale from the map
 * being searched, because the position manager measures boxes from it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointOnMapSpecification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioComparator;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointFinder;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.ApRadioGraphicsPositionManager;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.graphics.layers.LayerController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;

public class RadioFinder {

    private final MapPresentationModel mapPresentationModel;
    private final LayerController bluetoothLayerController;
    private final LayerController radioLayerController;

    /**
     * Computes box sizes and offsets; built once with the world-to-view transform and bound to
     * mapScale, so it sees each scale change made by revalidateScale.
     */
    private final ApRadioGraphicsPositionManager positionManager;
    /**
     * Pixels per metre of the map last searched; only revalidateScale writes it.
     */
    private final DoubleProperty mapScale;

    public RadioFinder(MapPresentationModel mapPresentationModel,
                       LayerController bluetoothLayerController,
                       LayerController radioLayerController) {
        this.mapPresentationModel = mapPresentationModel;
        this.bluetoothLayerController = bluetoothLayerController;
        this.radioLayerController = radioLayerController;

        mapScale = new SimpleDoubleProperty();
        positionManager = new ApRadioGraphicsPositionManager(
                mapPresentationModel.getAwtMapTransform().getWorldToViewTransform(),
                mapScale, Optional.empty());

    }


    /**
     * Returns the first radio hit among access points on the position's map, in repository
     * iteration order, or null (not an empty Optional) when no box contains the point.
     */
    public Radio findFromRepository(AccessPointRepository accessPointRepository, Position position) {
        Iterator<AccessPoint> iterator = accessPointRepository.findAll(new AccessPointOnMapSpecification(position.getMap()));
        while (iterator.hasNext()) {

            AccessPoint ap = iterator.next();
            Optional<Radio> mayBeRadio = findFromAp(ap, position.getPoint());

            if (mayBeRadio.isPresent()) {
                return mayBeRadio.get();
            }
        }
        return null;
    }

    /**
     * @param ap      The AccessPoint for which to find the clicked radio.
     * @param eventPos The point on the map where the event was generated.
     */

    public Optional<Radio> findFromAp(AccessPoint ap, Point<Double> eventPos) {
        // The click and the access point go through the same map rotation so the box test happens
        // in one frame.
        Point2D mousePoint = mapPresentationModel.getAwtMapTransform().getMapRotate().transform(eventPos.getX(), eventPos.getY());

        Point2D worldPoint = mapPresentationModel.getAwtMapTransform().getMapRotate().transform(
                ap.getPosition().getPoint().getX(), ap.getPosition().getPoint().getY());
        // Wrapped in properties because the position manager's box methods take and return
        // observable values.
        DoubleProperty worldPointX = new SimpleDoubleProperty(worldPoint.getX());
        DoubleProperty worldPointY = new SimpleDoubleProperty(worldPoint.getY());
        // Must run before any box is built; the scale is taken from the access point's own map.
        revalidateScale(ap.getPosition());

        // Empty when the radio layer is hidden, so the method then returns empty; Bluetooth radios
        // are dropped while the Bluetooth layer is hidden.
        List<Radio> allRadios = filterRadios(ap);
        // Sorting fixes the stacking order so index i matches the slot the box sits in;
        // filterRadios builds a new list, so the access point's own radio order is untouched.
        Collections.sort(allRadios, new RadioComparator());

        for (int i = 0; i < allRadios.size(); i++) {
            Radio radio = allRadios.get(i);
            // Every box shares the same left x, and y depends on i and the radio count, which
            // stacks them; a Wi-Fi radio on a wide-band channel gets the wider box.
            Rectangle2D radioBox = new Rectangle2D(
                    positionManager.radioBoxTopLeftX(worldPointX).doubleValue(),
                    positionManager.radioBoxTopLeftY(worldPointY, i, allRadios.size()).doubleValue(),
                    radio.isWlanRadio() && ((WifiRadio)radio).getChannel().getBandwidth().isWideBand() ?
                            positionManager.radioBoxWidthForWideChannel().doubleValue() : positionManager.radioBoxWidth().doubleValue(),
                    positionManager.radioBoxHeight().doubleValue());
            // First hit wins, so where boxes overlap the radio with the lower sorted index is
            // returned.
            if (radioBox.contains(mousePoint)) {
                return Optional.of(radio);
            }
        }
        return Optional.empty();
    }

    /**
     * @param position The position for which to find the clicked radio.
     * @param accessPointRepository The repository to search for the clicked radio.
     */
    public List<Radio> find(Position position, AccessPointRepository accessPointRepository) {
        List<Radio> foundRadios;

        // Exact box hit first: the first access point with a radio box containing the point yields
        // just that radio as a one-element list.
        List<AccessPoint> accessPoints = getAllAccessPointsOnMap(position.getMap(), accessPointRepository);
        foundRadios = Collections.emptyList();
        for (final AccessPoint accessPoint : accessPoints) {
            Optional<Radio> mayBeRadio = findFromAp(accessPoint, position.getPoint());
            if (mayBeRadio.isPresent()) {
                return Collections.singletonList(mayBeRadio.get());
            }
        }

        // No box contains the point, so fall back to all radios of the closest access point, or an
        // empty list when none is found.
        foundRadios = findAPRadios(position, accessPointRepository);
        return foundRadios;
    }

    /**
     * Lets Bluetooth layer visibility steer the closest-access-point search and returns that
     * access point's radio list as is, neither filtered by layer visibility nor sorted.
     */
    private List<Radio> findAPRadios(final Position position, final AccessPointRepository accessPointRepository) {
        revalidateScale(position);
        List<Radio> result = Collections.emptyList();
        AccessPointFinder accessPointFinder = new AccessPointFinder(mapPresentationModel);
        Optional<AccessPoint> accessPoint = accessPointFinder.findClosestAccessPoint(position, accessPointRepository, bluetoothLayerController.isLayerVisible());
        if(accessPoint.isPresent()){
            result = accessPoint.get().getRadios();
        }
        return result;
    }
    /**
     * Keeps every radio while the radio layer shows, minus Bluetooth radios when the Bluetooth
     * layer is hidden; a new list is built on each call.
     */
    private List<Radio> filterRadios(AccessPoint ap) {
        List<Radio> filteredRadios = new ArrayList<>();
        if (radioLayerController.isLayerVisible()) {
            for (Radio radio : ap.getRadios()) {
                if (radio.isBluetooth() && !bluetoothLayerController.isLayerVisible()) {
                    continue;
                }
                filteredRadios.add(radio);
            }
        }
        return filteredRadios;
    }

    /**
     * Turns the repository iterator into a list so find can loop over it.
     */
    private List<AccessPoint> getAllAccessPointsOnMap(Map map, AccessPointRepository accessPointRepository) {
        return CollectionUtils.listFrom(accessPointRepository.findAll(new AccessPointOnMapSpecification(map)));
    }

    /**
     * Pushes the map's pixels per metre into mapScale and has the position manager recompute, so a
     * search on a second map with another scale resizes the boxes before they are tested.
     */
    private void revalidateScale(Position eventPosition) {
        double scale = eventPosition.getMap().getScale().toPixelsPerMeter();
        mapScale.set(scale);
        positionManager.revalidateScale();
    }

}
