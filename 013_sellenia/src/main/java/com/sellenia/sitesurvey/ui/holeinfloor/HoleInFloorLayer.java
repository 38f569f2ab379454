/*
 * Draws each hole in the floor as a closed, dashed grey outline filled with a small checkered
 * tile, whose colours show whether the hole is completed. A repository listener turns each hole
 * into one HoleInFloorData, filed per map id, and hands changes to the base layer, which creates
 * or rebuilds the nodes. One shared stroke-width property is bound into every outline and
 * recomputed whenever the view transform or the map scale changes, so all outlines keep a steady
 * on-screen width while zooming. The two fill tiles are drawn once on the JavaFX thread after
 * construction.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.Point;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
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
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractLayerMultiObjectRepositoryListener;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import java.util.Set;

public class HoleInFloorLayer extends AbstractFloorPlanObjectLayer<HoleInFloorNode, HoleInFloorData> {

    private static final double HOLE_STROKE_WIDTH_IN_PIXELS = 3;

    private static final double MAX_HOLE_STROKE_WIDTH_IN_METERS = 0.3;

    private static final double MIN_HOLE_STROKE_WIDTH_IN_PIXELS = 1.5;

    private static final Color STROKE_FILL_COLOR = Color.GRAY;

    /**
     * Written by the task queued in the constructor and read when nodes are built, hence volatile.
     * A node built before that task runs gets a null fill, which JavaFX paints as no fill.
     */
    private volatile ImagePattern incompletePattern = null;
    
    private volatile ImagePattern completedPattern = null;

    private final DoubleProperty strokeWidth;

    /**
     * Outer key is the map (floor) id, inner key the hole data id; inner maps are made on demand
     * by the listener.
     */
    final Map<ID, Map<ID, HoleInFloorData>> holeInFloorDatasByMapId = new HashMap<>();

    public HoleInFloorLayer(final MapModel mapModel, HoleInFloorRepository holeInFloorRepository, final Optional<Runnable> redrawLayers,
        final Optional<Double> fixedScaleUnitsPerMeter) {
        // The listener is added only after strokeWidth exists, since nodes built from its
        // callbacks bind to that property.
        super(mapModel, redrawLayers);
        this.strokeWidth = new SimpleDoubleProperty();
        holeInFloorRepository.addListener(new HoleInFloorRepositoryListener(holeInFloorRepository));

        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateStrokeWidth(fixedScaleUnitsPerMeter);
        });

        mapModel.mapScaleProperty().addListener((ChangeListener<? super MapScale>) (observable, oldValue, newValue) -> {
            revalidateStrokeWidth(fixedScaleUnitsPerMeter);
        });

        // Partial opacity, together with the MULTIPLY blend on each path, keeps the floor plan
        // beneath visible through the holes.
        getPane().setOpacity(0.8);
        
        // Node snapshots must run on the JavaFX application thread, so the tiles are drawn there
        // instead of inline.
        JavaFXUtil.runLaterInJfxThread(() -> {
            incompletePattern = createCheckeredPattern(ColorUtils.withOpacity(Color.LIGHTGRAY, 0.5), ColorUtils.withOpacity(Color.DARKGRAY, 0.5));
            completedPattern = createCheckeredPattern(ColorUtils.withOpacity(Color.WHITE, 0.5), ColorUtils.withOpacity(Color.DARKGRAY, 0.5));
        });

        // Sets the width once now, as neither listener fires until the transform or scale first
        // changes.
        revalidateStrokeWidth(fixedScaleUnitsPerMeter);
    }

    /**
     * Reads metres-to-units from the map model and units-to-pixels from the x scale of the
     * world-to-view transform. If either is NaN or infinite the update is skipped and the last
     * width stays; before any valid update that is the property's default of 0.
     */
    private void revalidateStrokeWidth(final Optional<Double> fixedScaleUnitsPerMeter) {
        double unitsInMeters = getMapModel().getMapScaleUnitsPerMeter();
        double unitsInPixels = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (!Double.isFinite(unitsInPixels) || !Double.isFinite(unitsInMeters)) {
            return;
        }
        strokeWidth.set(ScalingUtils.calculateScale(HOLE_STROKE_WIDTH_IN_PIXELS, MAX_HOLE_STROKE_WIDTH_IN_METERS, MIN_HOLE_STROKE_WIDTH_IN_PIXELS, unitsInMeters,
            unitsInPixels, fixedScaleUnitsPerMeter));
    }

    @Override
    protected HoleInFloorNode createObjectNode(HoleInFloorData data) {
        Path holeShape = createViewFor(data);
        return new HoleInFloorNode(data.getId(), holeShape);
    }

    @Override
    protected void updateObjectNode(HoleInFloorNode holeInFloorImageNode, HoleInFloorData data) {
        // Rebuilds rather than edits the existing node, so the new Path picks up the current
        // outline and completion state. The node argument itself is not used.
        removeNodeFor(Collections.singleton(data));
        addNode(data);
    }

    @Override
    public Map<ID, HoleInFloorData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map id the listener has never filed data under.
        return holeInFloorDatasByMapId.get(mapId);
    }

    /**
     * Joins the area's points in iterator order and closes back to the first. An area with no
     * points gives an empty Path with no ClosePath; one point gives a MoveTo followed by
     * ClosePath.
     */
    private Path getPath(Area area) {
        Iterator<AreaPoint> it = area.areaPointIterator();
        List<Point2D> linePoints = convertToJavafx(it);

        Path path = new Path();
        Iterator<Point2D> points = linePoints.iterator();
        if (points.hasNext()) {
            Point2D firstPoint = points.next();
            path.getElements().add(new MoveTo(firstPoint.getX(), firstPoint.getY()));
            while (points.hasNext()) {
                Point2D nextPoint = points.next();
                path.getElements().add(new LineTo(nextPoint.getX(), nextPoint.getY()));
            }
            path.getElements().add(new ClosePath());
        }
        return path;
    }

    private Path createViewFor(HoleInFloorData holeInFloorData) {
        Path holeShape = getPath(holeInFloorData.getArea());
        holeShape.setStroke(STROKE_FILL_COLOR);
        // Bound, not copied, so every outline follows later stroke-width changes without being
        // rebuilt.
        holeShape.strokeWidthProperty().bind(strokeWidth);
        // Repeats a dash of 9 followed by a gap of 5, in the path's stroke units.
        holeShape.getStrokeDashArray().addAll(9.0, 5.0, 9.0, 5.0);
        
        if (!holeInFloorData.isCompleted()) {
            holeShape.setFill(incompletePattern);
        } else {
            holeShape.setFill(completedPattern);
        }
        // MULTIPLY only darkens what lies underneath, so floor-plan lines stay readable under the
        // grey tiles.
        holeShape.setBlendMode(BlendMode.MULTIPLY);

        return holeShape;
    }

    /**
     * Convert an iterator of sellenia {@link AreaPoint}:s to a list of javafx {@link Point2D}:s.
     * 
     * @param it iterator of sellenia {@link AreaPoint}s.
     * @return list of javafx {@link Point2D}:s.
     */
    private List<Point2D> convertToJavafx(Iterator<AreaPoint> it) {
        List<Point2D> result = new ArrayList<>();
        while (it.hasNext()) {
            AreaPoint next = it.next();
            Point<Double> point = next.getPoint();
            result.add(new Point2D(point.getX(), point.getY()));
        }
        return result;
    }

    /**
     * Paints a 64 by 64 tile in four quadrants: top-left and bottom-right in the light colour,
     * top-right and bottom-left in the dark colour, each with an inner rectangle of the same
     * colour. Every gradient has equal colours at both stops, so each fill is one flat colour.
     */
    private ImagePattern createCheckeredPattern(Color lightColor, Color darkColor) {
        double w = 64.0;
        double h = 64.0;
        Canvas canvas = new Canvas(w, h);
        GraphicsContext gc = canvas.getGraphicsContext2D();
        // Starts fully transparent, since the colours passed in are half opaque and the snapshot
        // below keeps that alpha.
        gc.clearRect(0, 0, w, h);
        // first square
        double halfw = w / 2;
        double halfh = h / 2;

        gc.beginPath();
        gc.rect(0, 0, halfw, halfh);
        gc.closePath();

        gc.setFill(new LinearGradient(0, 0.0 * h, 0, 0.5 * h + 0.0 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, lightColor), new Stop(1, lightColor)));
        gc.fill();

        // size of the inner rectangle drawn inside each square
        double w2 = 21.333312;
        double h2 = 26.666624;

        gc.beginPath();
        gc.rect(5.333312, 0, w2, h2);
        gc.closePath();

        gc.setFill(new LinearGradient(0, 0.0 * h, 0, h2 + 0.0 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, lightColor), new Stop(1, lightColor)));
        gc.fill();

        // second square
        gc.beginPath();
        gc.rect(halfw, halfh, halfw, halfh);
        gc.closePath();

        gc.setFill(new LinearGradient(0, 0.5 * h, 0, 1 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, lightColor), new Stop(1, lightColor)));
        gc.fill();

        gc.beginPath();
        gc.rect(37.333312, halfh, w2, h2);
        gc.closePath();

        gc.setFill(new LinearGradient(0, 0.5 * h, 0, h2 + 0.5 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, lightColor), new Stop(1, lightColor)));
        gc.fill();

        // third square
        gc.beginPath();
        gc.rect(halfw, 0, halfw, halfh);
        gc.closePath();
        gc.setFill(new LinearGradient(0, 0.0 * h, 0, 0.5 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, darkColor), new Stop(1, darkColor)));
        gc.fill();
        // vertical offset of the inner rectangle as a fraction of the tile height
        double degree = 0.083333;
        gc.beginPath();
        gc.rect(37.333312, 5.333312, w2, h2);
        gc.closePath();

        gc.setFill(new LinearGradient(0, degree * h, 0, h2 + degree * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, darkColor), new Stop(1, darkColor)));
        gc.fill();

        // fourth square
        gc.beginPath();
        gc.rect(0, halfh, halfw, halfh);
        gc.closePath();
        gc.setFill(new LinearGradient(0, 0.5 * h, 0, 1 * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, darkColor), new Stop(1, darkColor)));
        gc.fill();
        degree = 0.583333;
        gc.beginPath();
        gc.rect(5.333312, 37.333312, w2, h2);
        gc.closePath();
        gc.setFill(new LinearGradient(0, degree * h, 0, h2 + degree * h, false, CycleMethod.NO_CYCLE,
            new Stop(0, darkColor), new Stop(1, darkColor)));
        gc.fill();

        // return final pattern
        SnapshotParameters sp = new SnapshotParameters();
        // A transparent snapshot background stops any unpainted pixel from becoming an opaque
        // backdrop.
        sp.setFill(Color.TRANSPARENT);
        WritableImage image = canvas.snapshot(sp, null);
        // Scales the 64-unit image to a 64/6 ≈ 10.67 by 10.67 tile that repeats from the origin.
        // The false flag makes these sizes absolute in the path's coordinates, not fractions of
        // its bounds.
        return new ImagePattern(image, 0, 0, w / 6.0, h / 6.0, false);
    }

    /**
     * Inner, non-static class, so its callbacks reach the enclosing layer's data map and
     * revalidation.
     */
    class HoleInFloorRepositoryListener
        extends AbstractLayerMultiObjectRepositoryListener<HoleInFloor, HoleInFloorData> {

        public HoleInFloorRepositoryListener(UndoableBaseEntityRepository<HoleInFloor> repo) {
            super(getMapModel());
            // Called last in the constructor so the base class has its map model before it starts
            // reading the repository.
            init(repo);
        }

        @Override
        protected Set<HoleInFloorData> createDatas(HoleInFloor obj) {
            // Each hole maps to exactly one drawable data item.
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
            // Creates the inner map the first time a map id is seen, so callers never get null
            // here.
            return holeInFloorDatasByMapId.computeIfAbsent(mapId, (id) -> new HashMap<>());
        }
    }
}
