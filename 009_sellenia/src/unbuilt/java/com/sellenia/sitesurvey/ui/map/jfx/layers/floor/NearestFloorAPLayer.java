/*
 * Draws access-point markers from the floors next to the floor of the selected map. Map,
 * prediction-mode, visibility, enable, building-repository, filter-specification and
 * selected-radio changes all call refreshNearestFloorAps. That method clears the pane, checks its
 * preconditions and sorts neighbouring floors into lower and upper sets. For each such floor it
 * collects the filtered access points on that floor's map and lets the FloorManager work on their
 * positions in nearFloorApToPositionMap. It then adds an icon group for each point inside the
 * selected map's image bounds. Icon size follows apIconRadius, which is recomputed from the map
 * scale and view transform. The stored positions also serve hit-testing.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.floor;

import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.heatmap.SignalPredictionModeSelection;
import com.sellenia.sitesurvey.heatmap.mode.SignalPredictionMode;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.support.FloorManager;
import com.sellenia.survey.model.map.DefaultMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Group;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.transform.TransformChangedEvent;

public class NearestFloorAPLayer extends AbstractMapDependentPaneLayer {
    public static final int ICON_SIZE = 32;
    private static final double SELECTED_CIRCLE_WIDTH_FACTOR = 0.4;
    private static final double INNER_SELECTED_CIRCLE_WIDTH_FACTOR = 0.80;

    private static final Color SELECTED_COLOR = JavaFXStyle.COLOR_SELECTED;
    private static final Color INNER_SELECTED_COLOR = JavaFXStyle.COLOR_SELECTED_TEXT;
    public static final double SELECTION_RADIUS_MULTIPLIER = 1.5;
    /**
     * Starts at 32 until revalidateScale sets it. It drives the icon width (twice the value), the
     * selection circles, and the hit radius in getNearestFloorApByPosition.
     */
    private final DoubleProperty apIconRadius = new SimpleDoubleProperty(ICON_SIZE);
    /**
     * Bound to each icon's rotation so it counters the map rotation; a map at 30 degrees gives
     * icons at -30.
     */
    private final DoubleBinding negatedMapRotateAngle;
    private final BuildingRepository buildingRepository;
    private final FloorManager buildingService;
    private final FilteredRepositoryProxy<AccessPoint> topLevelFilteredAccessPointRepository;
    private final ActiveMapSelection activeMapSelection;
    private final Set<Floor> lowerFloors = new HashSet<>();
    private final Set<Floor> upperFloors = new HashSet<>();
    /**
     * Seeded with each access point's own position and handed to updateFloor before markers read
     * it, so markers use whatever positions it holds afterwards.
     */
    private final Map<AccessPoint, Position> nearFloorApToPositionMap = new HashMap<>();
    private final RadioGroup selectedRadiosGroup;
    /**
     * Number of floors looked at each way; 0 means nothing is drawn.
     */
    private int range = 0;
    private final ReadOnlyBooleanWrapper enabled = new ReadOnlyBooleanWrapper(true);

    public NearestFloorAPLayer(
        MapModel mapModel,
        BuildingRepository repository,
        FilteredRepositoryProxy<AccessPoint> topLevelFilteredAccessPointRepository,
        ActiveMapSelection activeMapSelection,
        SignalPredictionModeSelection signalPredictionModeSelection,
        RadioGroup selectedRadiosGroup,
        FloorManager buildingService
    ) {
        super(mapModel, true);
        this.negatedMapRotateAngle = mapModel.getMapRotate().angleProperty().negate();
        this.buildingRepository = repository;
        this.buildingService = buildingService;
        this.topLevelFilteredAccessPointRepository = topLevelFilteredAccessPointRepository;
        this.activeMapSelection = activeMapSelection;
        this.selectedRadiosGroup = selectedRadiosGroup;

        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale());
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale());
        revalidateScale();

        layerVisibleProperty().addListener((observable, oldValue, newValue) -> refreshNearestFloorAps(activeMapSelection.getSelectedObject()));

        signalPredictionModeSelection.addPushSelectionListener(mode -> {
            updateRange(mode);
            refreshNearestFloorAps(activeMapSelection.getSelectedObject());
        });
        // The range must be set before the first refresh below, since refresh returns early while
        // range is 0.
        updateRange(signalPredictionModeSelection.getSelectedObject());

        activeMapSelection.addPushSelectionListener(this::refreshNearestFloorAps);
        refreshNearestFloorAps(activeMapSelection.getSelectedObject());

        repository.addListener(createBuildingRepositoryListener());

        // Specification changes are deferred to the JavaFX thread, because refresh edits pane
        // children.
        topLevelFilteredAccessPointRepository.addSpecificationListener(
            (observable, oldValue, newValue) ->
                JavaFXUtil.runLaterInJfxThread(this::refreshNearestFloorAps)
        );

        selectedRadiosGroup.addUpdateListener(this::refreshNearestFloorAps);
    }

    private void updateRange(SignalPredictionMode mode) {
        range = transformOrdinalToFloorRange(mode.ordinal());
    }

    private static int transformOrdinalToFloorRange(int modeOrdinal) {
        // Ordinal 0 gives range 0; any higher ordinal, such as 2, gives range 1.
        return modeOrdinal > 0 ? 1 : 0;
    }

    private void clearFloorAPData() {
        getPane().getChildren().clear();
        lowerFloors.clear();
        upperFloors.clear();
        nearFloorApToPositionMap.clear();
    }

    private void refreshNearestFloorAps(com.sellenia.survey.model.map.Map selectedMap) {
        // Clearing first means every early return below leaves the layer empty, so disabling or
        // hiding removes existing markers.
        clearFloorAPData();

        if (!isEnabled()) {
            return;
        }

        if (range == 0 || !(selectedMap instanceof DefaultMap)) {
            return;
        }
        Building selectedBuilding = buildingRepository.buildingForMap((DefaultMap) selectedMap);
        // Requires a real building with floors; a map that belongs to no such building draws
        // nothing.
        if (selectedBuilding.isNull() || !buildingService.getBuildingFloorModel(selectedBuilding).hasFloors()) {
            return;
        }

        if (!isLayerVisible()) {
            return;
        }

        getFloorsAssociatedToSelectedMapAndBuilding((DefaultMap) selectedMap, selectedBuilding);
        Floor selectedFloor = selectedBuilding.getFloorWithMap((DefaultMap) selectedMap);
        showAllNearestFloorAps(selectedFloor, selectedBuilding);
    }

    private void showAllNearestFloorAps(Floor selectedFloor,
        Building selectedBuilding) {
        for (Floor floor : lowerFloors) {
            showFloorAps(floor, selectedFloor, false, selectedBuilding);
        }
        for (Floor floor : upperFloors) {
            showFloorAps(floor, selectedFloor, true, selectedBuilding);
        }
    }

    /**
     * Fills lowerFloors and upperFloors by index. For example, with the selected floor at index 2,
     * a neighbour at 1 goes to lowerFloors and one at 3 to upperFloors. A floor with the same
     * index lands in neither.
     */
    private void getFloorsAssociatedToSelectedMapAndBuilding(DefaultMap selectedMap, Building selectedBuilding) {
        Floor selectedFloor = selectedBuilding.getFloorWithMap(selectedMap);
        List<Floor> floorsInScope = selectedBuilding.getNeighbouringFloors(selectedFloor, range);
        int selectedIndex = selectedBuilding.indexOfFloor(selectedFloor);

        for (Floor floor : floorsInScope) {
            int floorIndex = selectedBuilding.indexOfFloor(floor);
            if (floorIndex < selectedIndex) {
                lowerFloors.add(floor);
            }
            else if (floorIndex > selectedIndex) {
                upperFloors.add(floor);
            }
        }
    }

    /**
     * floorBelow is whichever neighbouring floor is being drawn, above or below; isFloorAbove only
     * chooses the icon.
     */
    private void showFloorAps(Floor floorBelow,
        Floor selectedFloor,
        boolean isFloorAbove,
        Building building
    ) {
        Set<AccessPoint> filteredAccessPoints = topLevelFilteredAccessPointRepository
            .stream()
            .filter(ap -> ap.getMap().equals(floorBelow.getMap()))
            .collect(Collectors.toSet());
        filteredAccessPoints.forEach(ap -> nearFloorApToPositionMap.put(ap, ap.getPosition()));
        buildingService.updateFloor(
            floorBelow,
            filteredAccessPoints,
            nearFloorApToPositionMap,
            selectedFloor,
            building
        );

        // The icon image is requested at the diameter, e.g. 64 for a radius of 32.
        double apRadius = apIconRadius.get() * 2;
        for (AccessPoint ap : filteredAccessPoints) {
            Position modelApPosition = nearFloorApToPositionMap.get(ap);
            // Points outside the selected map's image get no marker.
            if (!selectedFloor.getMap().includesWithinMapImageBounds(modelApPosition)) {
                continue;
            }

            addNearestFloorApMarker(
                modelApPosition,
                isFloorAbove ? ThemeIcon.AP_UPPER_FLOOR.getImageView(apRadius) : ThemeIcon.AP_LOWER_FLOOR.getImageView(apRadius),
                ap.radios().anyMatch(selectedRadiosGroup::contains)
            );
        }
    }

    private void addNearestFloorApMarker(Position modelPosition, ImageView view, boolean selected) {
        Group currentAP = new Group();

        if (selected) {
            // The inner ring is added first so it sits beneath the outer ring and the icon. With a
            // radius of 32, the inner ring has radius 28.8 and stroke 57.6, and the outer ring has
            // radius 48 and stroke 12.8.
            createSelectionCircle(modelPosition, currentAP, INNER_SELECTED_COLOR, 1.8, 0.9);
            createSelectionCircle(modelPosition, currentAP, SELECTED_COLOR, SELECTED_CIRCLE_WIDTH_FACTOR, SELECTION_RADIUS_MULTIPLIER);
        }

        currentAP.getChildren().add(view);
        final double apX = modelPosition.getPoint().getX();
        final double apY = modelPosition.getPoint().getY();

        // Keeps the icon centred on the point: width 2r and offset -r. For example, r = 20 at x =
        // 100 gives width 40 and layoutX 80.
        ChangeListener<Number> apSizeChangedListener = (observable, oldValue, newValue) -> {
            view.setFitWidth(newValue.doubleValue() * 2);
            view.setLayoutX(newValue.doubleValue() * -1 + apX);
            view.setLayoutY(newValue.doubleValue() * -1 + apY);
        };

        apIconRadius.addListener(apSizeChangedListener);

        view.setFitWidth(apIconRadius.get() * 2);
        view.setLayoutX(apIconRadius.get() * -1 + apX);
        view.setLayoutY(apIconRadius.get() * -1 + apY);
        view.rotateProperty().bind(negatedMapRotateAngle);
        getPane().getChildren().add(currentAP);
        // Registered after the group is added, so only a later parent change fires it, such as the
        // clear in clearFloorAPData. Removing the listener then stops stale listeners piling up on
        // apIconRadius.
        currentAP.parentProperty().addListener((observable, oldValue, newValue) -> apIconRadius.removeListener(apSizeChangedListener));
    }

    private void createSelectionCircle(Position modelPosition, Group currentAP, Color groupColor, double circleWidthFactor, double radiusFactor) {
        Circle selectionCircle = new Circle();
        // Bound rather than set, so the circles follow radius changes without a separate listener.
        selectionCircle.radiusProperty().bind(apIconRadius.multiply(radiusFactor));
        selectionCircle.setStroke(groupColor);
        selectionCircle.strokeWidthProperty().bind(apIconRadius.multiply(circleWidthFactor));
        selectionCircle.setFill(Color.TRANSPARENT);
        currentAP.getChildren().add(selectionCircle);
        selectionCircle.setLayoutX(modelPosition.getPoint().getX());
        selectionCircle.setLayoutY(modelPosition.getPoint().getY());
    }

    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double viewScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A non-finite scale or transform keeps the previous radius instead of propagating NaN or
        // infinity to the icons.
        if (Double.isFinite(viewScale) && Double.isFinite(mapScaleUnitsPerMeter)) {
            double radius = ScalingUtils.calculateScale(30.0, 0.65, 7.5, mapScaleUnitsPerMeter, viewScale);
            apIconRadius.set(radius);
        }
    }

    private RepositoryListener<Building> createBuildingRepositoryListener() {
        // Every add, remove or update of a building triggers a full refresh against the current
        // selection.
        return new RepositoryListener<>() {
            @Override
            public void elementAdded(Building element) {
                refreshNearestFloorAps();
            }

            public void elementsAdded(List<Building> elements) {
                refreshNearestFloorAps();
            }

            @Override
            public void elementRemoved(Building element) {
                refreshNearestFloorAps();
            }

            public void elementsRemoved(List<Building> elements) {
                refreshNearestFloorAps();
            }

            @Override
            public void elementUpdated(Building element, String uuid) {
                refreshNearestFloorAps();
            }

            @Override
            public void elementsUpdated(List<Building> elements, String uuid) {
                refreshNearestFloorAps();
            }
        };
    }

    void refreshNearestFloorAps() {
        refreshNearestFloorAps(activeMapSelection.getSelectedObject());
    }

    public boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Applies at once: disabling clears the markers, and enabling redraws them if the other
     * conditions hold.
     */
    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
        refreshNearestFloorAps();
    }

    @Override
    public void layerVisibilityChanged() {
        refreshNearestFloorAps();
    }

    /**
     * Returns the stored access point strictly closer than the current icon radius, and the
     * closest if several are; null if none. For example, with radius 20 and points at distances 12
     * and 8, the one at 8 wins.
     */
    public AccessPoint getNearestFloorApByPosition(Position position) {
        AccessPoint nearestAp = null;
        double smallestRadius = apIconRadius.get();
        if (!nearFloorApToPositionMap.isEmpty()) {
            for (Map.Entry<AccessPoint, Position> nearFlooAps: nearFloorApToPositionMap.entrySet()) {
                double apToClickPosition = nearFlooAps.getValue().pointDistance(position);
                if (apToClickPosition < smallestRadius) {
                    smallestRadius = apToClickPosition;
                    nearestAp = nearFlooAps.getKey();
                }
            }
        }
        return nearestAp;
    }
}
