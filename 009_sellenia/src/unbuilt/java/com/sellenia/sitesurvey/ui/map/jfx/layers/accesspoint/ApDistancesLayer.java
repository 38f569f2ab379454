/*
 * Draws distance markers from one selected access point on the currently selected map. Depending
 * on the mode, the markers go either to its up to three nearest other access points closer than 20
 * m, or to the nearest wall in each of the four cardinal directions within 50 m. Map selection,
 * layer visibility, the repository filter, radio selection, the length unit, the scale meter, and
 * access-point and wall repository changes all lead to a refresh. Each refresh wipes every marker
 * and all per-refresh state, then rebuilds from scratch. The nearest-AP search keeps a running
 * three-slot ranking in fields that must be reset before each search. The wall search walks
 * straight lines in fixed pixel steps and asks the wall repository for a segment near each step.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.specification.AndSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.ui.map.ScaleMeter;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.WallService;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.NullPosition;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.TransformChangedEvent;

public class ApDistancesLayer extends AbstractMapDependentPaneLayer {

    public static final int                         ICON_SIZE                  = 32;
    /**
     * Cutoff for the nearest-AP search: only APs strictly closer than this are ranked, because all
     * three running minimums start at it.
     */
    public static final Length                      AP_RANGE_DEFAULT           = Length
            .metres(20.0);
    /**
     * Cutoff for the wall search; it is converted to map pixels for the walk and is also checked
     * as a real length against the hit point.
     */
    public static final Length                      WALLS_RANGE_DEFAULT        = Length
            .metres(50.0);
    /**
     * Step, in map pixels, between test points on each wall walk. Combined with the 2.0 tolerance
     * in findWallSegment, a step of 4 leaves every point of the walked line within 2 of some test
     * point.
     */
    public static final int                         WALL_DISTANCE_INCREMENT    = 4;

    private final FilteredRepositoryProxy<AccessPoint> topLevelFilteredAccessPointRepository;
    /**
     * Markers built by the current refresh; the set is cleared together with the pane at the start
     * of each refresh.
     */
    private final Set<AccessPointDistanceLineMarker> accessPointDistances;
    private final ActiveMapSelection                activeMapSelection;
    private final ReadOnlyBooleanWrapper            enabled                    = new ReadOnlyBooleanWrapper(
            true);
    private final DoubleProperty                    apDistanceIconRadius       = new SimpleDoubleProperty(
            ICON_SIZE);
    private final LengthUnitSetting                 lengthUnitSelection;
    private final RadioGroup                        selectedRadiosGroup;
    /**
     * Maps a rank (0 nearest, 2 farthest) to an access point; it holds at most three entries, with
     * keys 0 to 2.
     */
    private final Map<Integer, AccessPoint>         threeClosestAPs            = new HashMap<>();
    private final AccessPointLayer                  accessPointLayer;
    private final WallService                       wallService;

    /**
     * Running distances in metres for ranks 0, 1 and 2. They start at the AP range, so they double
     * as the cutoff, and clearAPDistanceData must reset them before every search.
     */
    private double                                  firstMin                   = AP_RANGE_DEFAULT
            .toMetres();
    private double                                  secMin                     = AP_RANGE_DEFAULT
            .toMetres();
    private double                                  thirdMin                   = AP_RANGE_DEFAULT
            .toMetres();
    /**
     * Set by checkForSelectedAp during a refresh and nulled at the start of the next one.
     */
    private AccessPoint                             selectedAp;
    private DistanceType                            currentDistanceType        = DistanceType.TO_APS;

    public ApDistancesLayer(MapModel mapModel, ActiveMapSelection activeMapSelection,
            FilteredRepositoryProxy<AccessPoint> topLevelFilteredAccessPointRepository,
            RadioGroup selectedRadiosGroup, AccessPointLayer accessPointLayer, LengthUnitSetting lengthUnitSelection,
            WallService wallService, AccessPointRepository accessPointRepository, ScaleMeter scaleMeter) {
        super(mapModel, true);
        this.topLevelFilteredAccessPointRepository = topLevelFilteredAccessPointRepository;
        this.activeMapSelection = activeMapSelection;
        this.accessPointDistances = new HashSet<>();
        this.selectedRadiosGroup = selectedRadiosGroup;
        this.accessPointLayer = accessPointLayer;
        ApRadioGraphicsPositionManager apPositionManager = new ApRadioGraphicsPositionManager(
                mapModel.getMapTransformModel().getWorldToViewTransform(),
                new SimpleDoubleProperty(mapModel.getMapScaleUnitsPerMeter()), Optional.empty());
        apPositionManager.followTransforms();
        this.lengthUnitSelection = lengthUnitSelection;
        this.wallService = wallService;
        // View-transform changes and map-scale changes only resize the icons; they do not rebuild
        // the markers.
        mapModel.getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());
        mapModel.mapScaleProperty()
                .addListener((observable, oldScale, newScale) -> revalidateScale());
        // Sets the initial radius before any transform event arrives.
        revalidateScale();
        layerVisibleProperty().addListener((observable, oldValue, newValue) -> refreshDistances());
        // Unlike the other triggers, this calls the map-taking refresh directly with the pushed
        // selection, instead of scheduling it on the JavaFX thread.
        activeMapSelection.addPushSelectionListener(
                selection -> refreshDistances((com.sellenia.survey.model.map.Map) selection));
        topLevelFilteredAccessPointRepository.addSpecificationListener(
                (observable, oldSpecification, newSpecification) -> refreshDistances());
        selectedRadiosGroup.addUpdateListener(this::refreshDistances);
        lengthUnitSelection.addUpdateListener(this::refreshDistances);
        scaleMeter.addListener(this::refreshDistances);
        addApRepositoryUpdateListener(accessPointRepository);
        wallService.getWallSegmentRepository().addListener(createWallSegmentListener());
        // Initial build for whatever map and selection are active now.
        refreshDistances();
    }

    private void addApRepositoryUpdateListener(AccessPointRepository accessPointRepository) {
        accessPointRepository.addListener(new AccessPointRepositoryListener(this));
    }

    private RepositoryListener<WallSegment> createWallSegmentListener() {
        return new WallSegmentRepositoryListener(this);
    }

    /**
     * Changing the mode rebuilds immediately; NONE leaves the layer empty.
     */
    public void setShownDistanceType(DistanceType distanceType) {
        currentDistanceType = distanceType;
        refreshDistances();
    }

    private boolean isDistanceToAps() {
        return DistanceType.TO_APS.equals(currentDistanceType);
    }

    /**
     * Used by every trigger except the selection push. The rebuild is deferred to the JavaFX
     * thread and reads the active map when it runs, so each queued call rebuilds from the state
     * current at that moment.
     */
    void refreshDistances() {
        JavaFXUtil.runLaterInJfxThread(
                () -> refreshDistances((com.sellenia.survey.model.map.Map) activeMapSelection.getSelectedObject()));
    }

    private void refreshDistances(com.sellenia.survey.model.map.Map map) {
        // Clearing comes first, so a disabled layer, a hidden layer, NONE mode or a non-DefaultMap
        // selection ends with no markers and no APs left marked relevant.
        clearAPDistanceData();
        if (isEnabled()) {
            if (DistanceType.NONE.equals(currentDistanceType) || !(map instanceof DefaultMap)
                    || !isLayerVisible()) {
                return;
            }
            // Markers are drawn only when exactly one access point is selected and it sits on this
            // map.
            if (checkForSelectedAp(map)) {
                if (isDistanceToAps()) {
                    getThreeClosestAps(map);
                    addApDistanceMarkers(threeClosestAPs);
                } else {
                    addWallDistanceMarkers(checkCardinalDirectionsForSegmentPositions(map));
                }
            }
        }
    }

    // Walks from the selected AP in each cardinal direction until a wall is hit or the range is exceeded
    private Map<WallDirection, Position> checkCardinalDirectionsForSegmentPositions(
            com.sellenia.survey.model.map.Map map) {
        // Each direction gets at most one entry. When a wall within range is hit, the entry is the
        // wall's nearest point; otherwise it is the NullPosition left by an earlier step. A
        // direction whose loop never runs, such as north when the AP's y is negative, gets no
        // entry. Example: an AP at y = 10 tests north at y = 10, 6 and 2, then stops at the map
        // edge.
        Map<WallDirection, Position> northSouthPositions = new HashMap<>();
        Position apPosition = selectedAp.getPosition();
        Point<Double> apPoint = apPosition.getPoint();
        // The range is expressed in map pixels so it can be compared with the pixel distances of
        // the test points. Each walk also stops at the map bounds, 0 to width or 0 to height.
        double wallAnalysisDistancePixels = map.getScale().fromLengthToPixels(WALLS_RANGE_DEFAULT);
        for (double yNorth = apPoint.getY(); yNorth >= 0; yNorth -= WALL_DISTANCE_INCREMENT) {
            double x = apPoint.getX();
            if (testPointForWall(map, apPosition, WallDirection.NORTH, northSouthPositions, new Point<>(x, yNorth),
                    wallAnalysisDistancePixels)) {
                break;
            }
        }
        for (double xEast = apPoint.getX(); xEast <= map.getWidth(); xEast += WALL_DISTANCE_INCREMENT) {
            double y = apPoint.getY();
            if (testPointForWall(map, apPosition, WallDirection.EAST, northSouthPositions, new Point<>(xEast, y),
                    wallAnalysisDistancePixels)) {
                break;
            }
        }
        for (double ySouth = apPoint.getY(); ySouth <= map.getHeight(); ySouth += WALL_DISTANCE_INCREMENT) {
            double x = apPoint.getX();
            if (testPointForWall(map, apPosition, WallDirection.SOUTH, northSouthPositions, new Point<>(x, ySouth),
                    wallAnalysisDistancePixels)) {
                break;
            }
        }
        for (double xWest = apPoint.getX(); xWest >= 0; xWest -= WALL_DISTANCE_INCREMENT) {
            double y = apPoint.getY();
            if (testPointForWall(map, apPosition, WallDirection.WEST, northSouthPositions, new Point<>(xWest, y),
                    wallAnalysisDistancePixels)) {
                break;
            }
        }
        return northSouthPositions;
    }

    private boolean testPointForWall(com.sellenia.survey.model.map.Map map, Position apPosition,
            WallDirection direction, Map<WallDirection, Position> wallDistances, Point<Double> testPoint,
            double wallAnalysisDistancePixels) {
        // Past the range: record no wall and stop this direction.
        if (testPoint.distance(apPosition.getPoint()) > wallAnalysisDistancePixels) {
            wallDistances.put(direction, NullPosition.INSTANCE);
            return true;
        }
        WallSegment wall = findWallSegment(map, testPoint);
        if (wall != null) {
            // A hit stops the walk even when the segment's nearest point is beyond 50 m. The entry
            // then keeps whatever an earlier step wrote.
            if (wall.nearestPositionOnSegment(testPoint).distanceTo(apPosition)
                    .lessThanOrEqual(WALLS_RANGE_DEFAULT)) {
                wallDistances.put(direction, wall.nearestPositionOnSegment(testPoint));
            }
            return true;
        } else {
            // No wall here: mark the direction unknown, so a walk that ends at the map edge leaves
            // NullPosition, and keep walking.
            wallDistances.put(direction, NullPosition.INSTANCE);
        }
        return false;
    }

    private WallSegment findWallSegment(com.sellenia.survey.model.map.Map map, Point<Double> northPoint) {
        // Matches segments within 2.0 of the test point, and only those whose first endpoint lies
        // on this map.
        Specification<WallSegment> withinDistanceSpec = wall -> wall
                .isWithinDistance(new Position(map, northPoint), 2.0);
        Iterator<WallSegment> wallIterator = wallService.getWallSegmentRepository()
                .findAll(new AndSpecification<>(withinDistanceSpec, createOnSameMapSpecification(map)));

        // Only the first segment the repository yields is used; null means no wall is near this
        // point.
        return wallIterator.hasNext() ? wallIterator.next() : null;
    }

    private Specification<WallSegment> createOnSameMapSpecification(com.sellenia.survey.model.map.Map map) {
        return wallSegment -> wallSegment.getP1().getPosition().getMap().equals(map);
    }

    private void addWallDistanceMarkers(Map<WallDirection, Position> wallMarkerPoints) {
        LengthUnit lengthUnit = lengthUnitSelection.getLengthUnit();

        // One marker per recorded direction. The argument after the unit is true only when a wall
        // was found, and any unit other than METERS is shown in feet.
        wallMarkerPoints.keySet()
                .forEach(direction -> {
                    Position wallPosition = wallMarkerPoints.get(direction);
                    Length distance = selectedAp.getPosition().distanceTo(wallPosition);

                    accessPointDistances.add(new AccessPointDistanceLineMarker(
                            direction,
                            apDistanceIconRadius, selectedAp.getPosition().getPoint(),
                            wallPosition.getPoint(),
                            LengthUnit.METERS.equals(lengthUnit) ? distance.toMetres() : distance.toFeet(),
                            lengthUnit,
                            !wallPosition.isUnknown(), false));
                });
        // The pane children were cleared at the start of the refresh, so adding the whole set does
        // not duplicate markers.
        accessPointDistances
                .forEach(marker -> getPane().getChildren().add(marker));
    }

    private boolean checkForSelectedAp(com.sellenia.survey.model.map.Map map) {
        boolean selectedApOnSameMap = false;

        Set<AccessPoint> selectedRadios = selectedRadiosGroup.getAccessPoints();

        // Zero or several selected access points leave selectedAp null and return false, so the
        // marker code runs only after a true return.
        if (selectedRadios.size() == 1) {
            selectedAp = selectedRadios.iterator()
                    .next();
            if (map.equals(selectedAp.getMap())) {
                selectedApOnSameMap = true;
            }
        }

        return selectedApOnSameMap;
    }

    private void getThreeClosestAps(com.sellenia.survey.model.map.Map map) {
        // Only APs that pass the top-level repository filter and sit on this map are ranked;
        // findIfApIsWithinThreshold skips the selected AP itself.
        Set<AccessPoint> topLevelAps = topLevelFilteredAccessPointRepository.stream()
                .filter(ap -> ap.getMap()
                        .equals(map))
                .collect(Collectors.toSet());
        for (AccessPoint accessPoint : topLevelAps) {
            findIfApIsWithinThreshold(accessPoint);
        }
    }

    private void findIfApIsWithinThreshold(AccessPoint accessPoint) {
        if (!selectedAp.equals(accessPoint)) {
            double distance = selectedAp.getPosition()
                    .distanceTo(accessPoint.getPosition())
                    .toMetres();
            // Insertion into the three-slot ranking: each branch shifts the lower minimums down
            // before storing the new one, mirroring the map shift in handleThreeClosestApMap. The
            // comparisons are strict, so a distance equal to an existing minimum falls to the next
            // slot, and exactly 20 m is excluded.
            if (distance < firstMin) {
                thirdMin = secMin;
                secMin = firstMin;
                firstMin = distance;
                handleThreeClosestApMap(0, accessPoint);
            } else if (distance < secMin) {
                thirdMin = secMin;
                secMin = distance;
                handleThreeClosestApMap(1, accessPoint);
            } else if (distance < thirdMin) {
                thirdMin = distance;
                handleThreeClosestApMap(2, accessPoint);
            }
        }
    }

    // Inserts at the given rank, shifting the existing entries down and dropping the one past the third
    private void handleThreeClosestApMap(int index, AccessPoint accessPoint) {
        // Example: with ranks {0: A at 5 m, 1: B at 8 m}, C at 6 m arrives at index 1. B moves to
        // 2 and C takes 1, giving {0: A, 1: C, 2: B}. At index 2 the old entry is simply
        // overwritten.
        if (threeClosestAPs.containsKey(index) && index < 2) {
            handleThreeClosestApMap(index + 1, threeClosestAPs.get(index));
        }
        threeClosestAPs.put(index, accessPoint);
    }

    private void addApDistanceMarkers(Map<Integer, AccessPoint> thresholdAPMap) {
        if (selectedAp != null) {
            LengthUnit lengthUnit = lengthUnitSelection.getLengthUnit();
            thresholdAPMap.forEach((i, ap) -> {
                Length distance = selectedAp.getPosition()
                        .distanceTo(ap.getPosition());

                // A null direction marks an AP marker. The flag after the unit is true within 20
                // m, and the last argument is true, matching createdForAp in createEmptyMarker.
                accessPointDistances.add(new AccessPointDistanceLineMarker(null,
                        apDistanceIconRadius, selectedAp.getPosition().getPoint(),
                        ap.getPosition().getPoint(),
                        LengthUnit.METERS.equals(lengthUnit) ? distance.toMetres() : distance.toFeet(),
                        lengthUnit,
                        distance.lessThanOrEqual(AP_RANGE_DEFAULT), true));
            });

            // No AP is closer than 20 m, so a single placeholder is drawn at the selected AP
            // instead.
            if (thresholdAPMap.isEmpty()) {
                createEmptyMarker(lengthUnit, true);
            } else {
                // The ranked APs are flagged on the access point layer; clearAPDistanceData
                // unflags them on the next refresh.
                setThresholdAPRelevance(true);
                accessPointDistances
                        .forEach(marker -> getPane().getChildren().add(marker));
            }
        }
    }

    private void setThresholdAPRelevance(boolean relevant) {
        threeClosestAPs.forEach((i, ap) -> accessPointLayer.updateAccessPointInspectRelevant(ap, relevant));
    }

    private void createEmptyMarker(LengthUnit lengthUnit, boolean createdForAp) {
        // The placeholder runs from the AP to itself and is labelled with the range plus 0.1 m:
        // 20.1 m for APs or 50.1 m for walls, converted to feet for any unit other than METERS.
        Length defaultDistance = createdForAp ? AP_RANGE_DEFAULT : WALLS_RANGE_DEFAULT;
        Length defaultDistancePlus = defaultDistance.plus(Length.metres(0.1));
        AccessPointDistanceLineMarker marker = new AccessPointDistanceLineMarker(null,
                apDistanceIconRadius,
                selectedAp.getPosition().getPoint(),
                selectedAp.getPosition().getPoint(),
                LengthUnit.METERS.equals(lengthUnit) ? defaultDistancePlus.toMetres()
                        : defaultDistancePlus.toFeet(), lengthUnit,
                false,
                createdForAp);
        getPane().getChildren().add(marker);
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        // Disabling still refreshes, which clears every marker.
        refreshDistances();
    }

    private void clearAPDistanceData() {
        // The old ranking must be unflagged before it is cleared, otherwise those APs stay marked
        // relevant on the access point layer.
        setThresholdAPRelevance(false);
        getPane().getChildren().clear();
        accessPointDistances.clear();
        threeClosestAPs.clear();
        selectedAp = null;
        // The minimums must return to the 20 m cutoff before the next ranking, since
        // findIfApIsWithinThreshold only ever lowers them.
        firstMin = AP_RANGE_DEFAULT.toMetres();
        secMin = AP_RANGE_DEFAULT.toMetres();
        thirdMin = AP_RANGE_DEFAULT.toMetres();
    }

    private void revalidateScale() {
        double mapScale = getMapModel().getMapScaleUnitsPerMeter();
        double mxx = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // The update is skipped while the map scale or the transform's x scale is not finite,
        // which keeps the last radius.
        if (Double.isFinite(mxx) && Double.isFinite(mapScale)) {
            double apDiameter = ScalingUtils.calculateScale(30.0, 0.65, 7.5, mapScale, mxx);
            // The same property instance is handed to every marker this layer creates.
            apDistanceIconRadius.set(apDiameter);
        }
    }

    @Override
    public void layerVisibilityChanged() {
        refreshDistances();
    }

    enum DistanceType {
        NONE,
        TO_WALLS,
        TO_APS

    }

    public enum WallDirection {
        NORTH,EAST,SOUTH,WEST
    }

    /**
     * Any access point that is added, removed or updated, singly or in bulk, schedules a full
     * refresh.
     */
    static class AccessPointRepositoryListener implements RepositoryListener<AccessPoint> {

        final ApDistancesLayer layer;

        AccessPointRepositoryListener(ApDistancesLayer layer) {
            this.layer = layer;
        }

        @Override
        public void elementAdded(AccessPoint element) {
            layer.refreshDistances();
        }

        public void elementsAdded(List<AccessPoint> list) {
            layer.refreshDistances();
        }

        @Override
        public void elementRemoved(AccessPoint element) {
            layer.refreshDistances();
        }

        public void elementsRemoved(List<AccessPoint> list) {
            layer.refreshDistances();
        }

        @Override
        public void elementUpdated(AccessPoint element, String propertyName) {
            layer.refreshDistances();
        }

        @Override
        public void elementsUpdated(List<AccessPoint> list, String propertyName) {
            layer.refreshDistances();
        }
    }
}
