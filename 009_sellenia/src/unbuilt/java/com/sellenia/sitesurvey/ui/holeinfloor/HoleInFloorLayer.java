/*
 * Draws holes in the floor as dashed, pattern-filled polygons on a map layer. A nested repository
 * listener turns each HoleInFloor into one HoleInFloorData, files it per map ID in
 * holeInFloorDatasByMapId and passes changes to revalidateObjects, from which the base layer
 * builds or replaces nodes through createObjectNode and updateObjectNode. Stroke width is one
 * shared property, recomputed on transform and scale changes and bound into every path, so zooming
 * restyles paths without rebuilding them. Handle selection changes refill the set of selected hole
 * IDs and redraw the shown map's holes, which picks up the selected stroke colour and width.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.transform.TransformChangedEvent;

public class HoleInFloorLayer
    extends AbstractFloorPlanObjectLayer<HoleInFloorNode, HoleInFloorData> {

    /**
     * Inputs to ScalingUtils.calculateScale: a nominal width in pixels, a cap in metres and a
     * floor in pixels; how they combine is decided inside that method.
     */
    private static final double HOLE_STROKE_WIDTH_IN_PIXELS = 3;
    private static final double MAX_HOLE_STROKE_WIDTH_IN_METERS = 0.30;
    private static final double MIN_HOLE_STROKE_WIDTH_IN_PIXELS = 1.5;
    private static final Color STROKE_FILL_COLOR = Color.GRAY;

    /**
     * Read by every path's strokeWidth binding; written only by revalidateStrokeWidth.
     */
    private final DoubleProperty strokeWidth =
        new SimpleDoubleProperty();
    private final HandleSystem handleSystem;

    // uncompletedPattern and completedPattern are checkered patterns made of two colors
    private volatile ImagePattern uncompletedPattern = null;
    /**
     * Volatile because both are written by a task queued on the JavaFX thread in the constructor;
     * until that task runs they stay null.
     */
    private volatile ImagePattern completedPattern = null;

    /**
     * Keyed by map ID, then by hole ID; inner maps are created on demand by the listener's
     * getOrCreateFloorPlanData and returned as they are by getFloorPlanDataByFloorId, which gives
     * null for a map not yet seen.
     */
    final Map<ID,Map<ID, HoleInFloorData>> holeInFloorDatasByMapId =
        new HashMap<>();

    /**
     * Refilled on each handle update and read by createViewFor; a hole counts as selected when any
     * of its point handles is in the handle selection.
     */
    private Set<ID> selectedHoleInFloorIds = new HashSet<>();

    public HoleInFloorLayer(MapModel mapModel,
                            final HoleInFloorRepository holeInFloorRepository,
                            Optional<Runnable> layerUpdateListener,
                            Optional<Double> scaleLimit,
                            final HandleSystem handleSystem) {
        super(mapModel, layerUpdateListener);
        this.handleSystem = handleSystem;
        // The cast requires the repository to also be an UndoableBaseEntityRepository; otherwise a
        // ClassCastException is thrown here, during construction.
        holeInFloorRepository.addListener(new HoleInFloorRepositoryListener(
            (UndoableBaseEntityRepository<HoleInFloor>)holeInFloorRepository));
        // Pan and zoom change the view transform while map-scale changes alter units per metre, so
        // either one triggers a stroke-width recompute.
        getMapModel().getMapTransformModel().getViewToWorldTransform()
            .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED,
                event -> revalidateStrokeWidth(scaleLimit));
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>)
                (observable, oldValue, newValue) -> 
                revalidateStrokeWidth(scaleLimit));
        // Applies to the whole layer pane, on top of the multiply blend each path uses.
        getPane().setOpacity(0.8);

        // Canvas snapshots must be taken on the JavaFX application thread, so both patterns are
        // built in a task queued there.
        JavaFXUtil.runLaterInJfxThread(() -> {
            uncompletedPattern = createCheckeredPattern(
                    ColorUtils.withOpacity(Color.LIGHTGRAY, 0.5),
                    ColorUtils.withOpacity(Color.DARKGRAY, 0.5));
            completedPattern = createCheckeredPattern(
                    ColorUtils.withOpacity(Color.WHITE, 0.5),
                    ColorUtils.withOpacity(Color.DARKGRAY, 0.5));
        });

        // Sets the width once up front, so paths created before any transform or scale event
        // already bind to a computed value.
        revalidateStrokeWidth(scaleLimit);

        // With no handle system, the selected set stays empty and every hole is drawn unselected.
        if (handleSystem != null) {
            handleSystem.addUpdateListener(this::handlesUpdated);
        }
    }

    /**
     * Clears and refills the selected IDs from the current handle selection, then redraws every
     * hole of the map now shown by passing all its data with an empty removal set. For example,
     * two selected handles on hole A and one on hole B leave the set as {A, B}.
     */
    private void handlesUpdated() {
        selectedHoleInFloorIds.clear();
        handleSystem.getHandleSelection().handles().forEach(h -> {
            if (h instanceof HoleInFloorPointHandle pointHandle) {
                selectedHoleInFloorIds.add(pointHandle.getHoleInFloor().getId());
            }
        });

        Map<ID, HoleInFloorData> floorPlanDatas =
            holeInFloorDatasByMapId.get(getMapModel().getMapId());
        // A map with no hole data yet has no entry, and then there is nothing to redraw.
        if (floorPlanDatas != null) {
            JavaFXUtil.runLaterInJfxThread(() ->
                revalidateObjects(floorPlanDatas.values(), Collections.emptySet()));
        }
    }

    private void revalidateStrokeWidth(final Optional<Double> scaleLimit) {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        // The x scale of the world-to-view transform, that is, view pixels per world unit along x
        // when there is no rotation.
        double widthFactor = getMapModel()
            .getMapTransformModel().getWorldToViewTransform().getMxx();
        
        // A NaN or infinite zoom factor or scale leaves the previous width in place instead of
        // binding paths to it.
        if (!Double.isFinite(widthFactor) || !Double.isFinite(mapScaleUnitsPerMeter)) {
            return;
        }

        double newWidth = ScalingUtils.calculateScale(
            HOLE_STROKE_WIDTH_IN_PIXELS,
            MAX_HOLE_STROKE_WIDTH_IN_METERS,
            MIN_HOLE_STROKE_WIDTH_IN_PIXELS,
            mapScaleUnitsPerMeter, widthFactor, scaleLimit);
        // Setting the property updates the stroke width of every bound path at once.
        strokeWidth.set(newWidth);
    }

    @Override
    protected HoleInFloorNode createObjectNode(HoleInFloorData holeInFloorData) {
        Path nodeView = createViewFor(holeInFloorData);
        return new HoleInFloorNode(holeInFloorData.getId(), nodeView);
    }

    @Override
    protected void updateObjectNode(HoleInFloorNode objectNode,
                                    HoleInFloorData holeInFloorData) {
        // Replaces the node instead of editing the path, because selection colour, fill and the
        // selected-width branch are fixed when the path is built.
        removeNodeFor(Collections.<HoleInFloorData>singleton(holeInFloorData));
        addNode(holeInFloorData);
    }

    @Override
    public Map<ID, HoleInFloorData> getFloorPlanDataByFloorId(ID id) {
        // Null for a map ID the listener has never filed data under.
        return holeInFloorDatasByMapId.get(id);
    }

    /**
     * Builds a closed polygon in area-point order. Three points give MoveTo, LineTo, LineTo,
     * ClosePath, and an area with no points gives an empty Path.
     */
    private Path getPath(Area area) {
        final Iterator<AreaPoint> areaPointIterator = area.areaPointIterator();
        List<Point2D> points = convertToJavafx(areaPointIterator);

        final Iterator<Point2D> pointIterator = points.iterator();
        Path areaElements = new Path();
        if (pointIterator.hasNext()) {
            final Point2D firstElement = pointIterator.next();
            areaElements.getElements().add(
                new MoveTo(firstElement.getX(), firstElement.getY()));
            while (pointIterator.hasNext()) {
                final Point2D nextElement = pointIterator.next();
                areaElements.getElements().add(
                    new LineTo(nextElement.getX(), nextElement.getY()));
            }
            areaElements.getElements().add(new ClosePath());
        }
        return areaElements;
    }

    private Path createViewFor(HoleInFloorData holeInFloorData) {
        // Selection is read only at build time; a later selection change needs a rebuild, which
        // handlesUpdated triggers.
        boolean selected = selectedHoleInFloorIds.contains(holeInFloorData.getId());
        final Area area = holeInFloorData.getArea();
        Path path = getPath(area);
        path.setStroke(selected ? JavaFXStyle.COLOR_SELECTED : STROKE_FILL_COLOR);
        // Selected holes get 1.2 times the shared width, for example 2.5 becomes 3.0. The
        // condition is a fixed property, so the branch never changes, while the width still
        // follows strokeWidth.
        path.strokeWidthProperty().bind(Bindings
                .when(new SimpleBooleanProperty(selected))
                .then(strokeWidth.multiply(1.2))
                .otherwise(strokeWidth));
        // Dashes 9 units long with 5-unit gaps, in the path's coordinates.
        path.getStrokeDashArray().addAll(9d, 5d, 9d, 5d);
        // The completed flag is cleared while a point handle is dragged, so a hole being reshaped
        // shows the uncompleted pattern.
        if (!holeInFloorData.isCompleted()) {
            path.setFill(uncompletedPattern);
        } else {
            path.setFill(completedPattern);
        }
        // Multiply only darkens, so the floor plan below stays visible through the fill and the
        // stroke.
        path.setBlendMode(BlendMode.MULTIPLY);
        return path;
    }

    /**
     * Copies each area point's x and y into a Point2D in iterator order; the iterator is used up.
     */
    private List<Point2D> convertToJavafx(
        final Iterator<AreaPoint> areaPointIterator) {
        List<Point2D> points = new ArrayList<>();
        while (areaPointIterator.hasNext()) {
            final AreaPoint areaPoint = areaPointIterator.next();
            final com.sellenia.commons.geometry.Point<Double> point =
                areaPoint.getPoint();
            points.add(new Point2D(point.getX(), point.getY()));
        }
        return points;
    }

    /**
     * Paints a 64 by 64 canvas as four 32 by 32 quadrants: fill in the top-left and bottom-right,
     * altFill in the top-right and bottom-left, each overlaid with an inner rectangle of the same
     * colour. Each gradient has equal stops, so every region is one flat colour.
     */
    private ImagePattern createCheckeredPattern(Color fill, Color altFill) {
        double patternWidth = 64;
        double patternHeight = 64;
        Canvas canvas = new Canvas(patternWidth, patternHeight);
        GraphicsContext gc = canvas.getGraphicsContext2D();

        gc.clearRect(0, 0, patternWidth, patternHeight);

        // Top-left block
        double gradientOffset = 0.0;
        gc.beginPath();
        gc.rect(0, 0, patternWidth / 2, patternHeight / 2);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, patternHeight / 2 + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, fill), new Stop(1, fill)));
        gc.fill();

        // Top-left block inner rectangle
        double innerWidth = 21.333312;
        double innerHeight = 26.666624;
        double innerX = 5.333312;
        double innerY = 0;
        gradientOffset = 0.0;
        gc.beginPath();
        gc.rect(innerX, innerY, innerWidth, innerHeight);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, innerHeight + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, fill), new Stop(1, fill)));
        gc.fill();

        // Bottom-right block
        gradientOffset = 0.5;
        gc.beginPath();
        gc.rect(patternWidth / 2, patternHeight / 2, patternWidth / 2, patternHeight / 2);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, patternHeight / 2 + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, fill), new Stop(1, fill)));
        gc.fill();

        // Bottom-right block inner rectangle
        innerX = 37.333312;
        innerY = patternHeight / 2;
        gradientOffset = 0.5;
        gc.beginPath();
        gc.rect(innerX, innerY, innerWidth, innerHeight);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, innerHeight + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, fill), new Stop(1, fill)));
        gc.fill();

        // Top-right block
        gradientOffset = 0.0;
        gc.beginPath();
        gc.rect(patternWidth / 2, 0, patternWidth / 2, patternHeight / 2);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, patternHeight / 2 + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, altFill), new Stop(1, altFill)));
        gc.fill();

        // Top-right block inner rectangle
        innerX = 37.333312;
        innerY = 5.333312;
        gradientOffset = 0.083333;
        gc.beginPath();
        gc.rect(innerX, innerY, innerWidth, innerHeight);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, innerHeight + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, altFill), new Stop(1, altFill)));
        gc.fill();

        // Bottom-left block
        gradientOffset = 0.5;
        gc.beginPath();
        gc.rect(0, patternHeight / 2, patternWidth / 2, patternHeight / 2);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, patternHeight / 2 + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, altFill), new Stop(1, altFill)));
        gc.fill();

        // Bottom-left block inner rectangle
        innerX = 5.333312;
        innerY = 37.333312;
        gradientOffset = 0.583333;
        gc.beginPath();
        gc.rect(innerX, innerY, innerWidth, innerHeight);
        gc.closePath();
        gc.setFill(new LinearGradient(0, gradientOffset * patternHeight, 0, innerHeight + gradientOffset * patternHeight, false, CycleMethod.NO_CYCLE,
                new Stop(0, altFill), new Stop(1, altFill)));
        gc.fill();

        SnapshotParameters parameters = new SnapshotParameters();
        // The default snapshot background is opaque white; a transparent one keeps the half-opaque
        // colours translucent.
        parameters.setFill(Color.TRANSPARENT);

        WritableImage checkeredImage = canvas.snapshot(parameters, null);
        // Not proportional, so each tile is 64/6, about 10.67 units square, in the path's own
        // coordinates, which makes each checker about 5.33 units.
        return new ImagePattern(checkeredImage, 0, 0, patternWidth / 6, patternHeight / 6, false);
    }

    /**
     * Connects the repository to this layer: each hole becomes exactly one data object,
     * revalidation and initialization are forwarded to the enclosing layer, and per-map storage
     * goes to the layer's shared map.
     */
    class HoleInFloorRepositoryListener
        extends AbstractLayerMultiObjectRepositoryListener<HoleInFloor, HoleInFloorData> {

        public HoleInFloorRepositoryListener(UndoableBaseEntityRepository<HoleInFloor> repo) {
            super(getMapModel());
            // Runs inside the layer's constructor after its super call, so getMapModel already
            // returns the layer's model here.
            init(repo);
        }

        @Override
        protected Set<HoleInFloorData> createDatas(HoleInFloor obj) {
            return Collections.singleton(new HoleInFloorData(obj));
        }

        @Override
        public void revalidateObjects(Set<HoleInFloorData> dataSet,
                                      Set<HoleInFloorData> removedDatas) {
            HoleInFloorLayer.this.revalidateObjects(dataSet, removedDatas);
        }

        @Override
        public void repoInitialized() {
            HoleInFloorLayer.this.layerDataInitialized();
        }

        @Override
        public Map<ID, HoleInFloorData> getOrCreateFloorPlanData(ID mapId) {
            // Creates an empty map the first time a map ID is used and returns the same instance
            // afterwards, so the listener writes into the map the layer reads.
            return holeInFloorDatasByMapId.computeIfAbsent(mapId, (id) -> new HashMap<>());
        }
    }

}
