/*
 * Draws map notes as icons on a floor-plan layer and plays short pulse animations that mark a
 * point or a polygon on the map. A repository listener turns note containers into per-floor-plan
 * data in floorPlanDataByMapId, and the base layer builds or updates a MapNoteNode for each entry.
 * Every node shares the layer's two Scale objects and the map's Rotate. Map zoom and scale changes
 * rewrite those Scale values, so all icons resize together. Rotation and viewport changes trigger
 * revalidation so that nodes are placed again.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.note;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint.AccessPointNode;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;
import javafx.util.Duration;

public class MapNoteLayer extends AbstractFloorPlanObjectLayer<MapNoteNode, MapNoteData> {

    public static final double ICON_SIZE_IN_PIXELS = 60d;
    public static final double MAX_ICON_SIZE_IN_METERS = 1.3d;
    public static final double MIN_ICON_SIZE_IN_PIXELS = 15d;

    private static final Color HIGHLIGHT_COLOR = ColorUtils.withOpacity(AccessPointNode.AP_SELECTION_HIGHLIGHT_BASE_COLOR, 0.5);
    public final static int HIGHLIGHT_ANIMATION_DURATION_MS = 350;
    public final static int HIGHLIGHT_ANIMATION_CYCLES = 8;

    /**
     * Outer key is the floor plan (map) id and inner key the note id; MapNoteRepositoryListener
     * fills it through getOrCreateFloorPlanData.
     */
    final Map<ID, Map<ID, MapNoteData>> floorPlanDataByMapId = new HashMap<>();

    /**
     * Shared by every MapNoteNode, whose image view binds its fit width and height to these X and
     * Y values, so the values act as icon sizes rather than multipliers.
     */
    private final Scale iconScale = new Scale();
    private final Scale numberIndicatorScale = new Scale();
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;
    private final Rotate mapRotate;

    /**
     * Holds the last highlight radius computed in revalidateScale; each highlight reads it once
     * when it starts.
     */
    private final DoubleProperty highlightSizeProperty = new SimpleDoubleProperty();

    public MapNoteLayer(MapModel mapModel, Optional<Runnable> objectActionHandler, NoteContainerRepository noteContainerRepository,
                        Optional<ObjectNumberLabelLayer<ID>> numberLayer, Optional<Double> manuallyZoomedScale) {
        super(mapModel, objectActionHandler);
        this.numberLayer = numberLayer;

        mapModel.setMapNoteLayer(this);

        noteContainerRepository.addListener(new MapNoteRepositoryListener(this, noteContainerRepository));

        // Zoom changes come through the world-to-view transform and unit changes through
        // mapScaleProperty, and either one recomputes the shared sizes.
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event ->
                revalidateScale(manuallyZoomedScale));
        getMapModel().mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) ->
                revalidateScale(manuallyZoomedScale));

        mapRotate = mapModel.getMapRotate();
        // A new angle moves every note, because MapNoteNode applies this Rotate to its point only
        // when it is updated.
        mapRotate.angleProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> revalidateAllObjectsForCurrentMap());

        mapModel.addViewportChangedListener(this::revalidateAllObjectsForCurrentMap);
        mapModel.isMapViewportConfirmedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) ->
                revalidateAllObjectsForCurrentMap());
        // Sets the initial sizes; until this runs, the shared Scale objects keep their default
        // values.
        revalidateScale(manuallyZoomedScale);
    }

    @Override
    public void subscribeToRotate(MapModel mapModel) {
        // The map rotation is applied to the note coordinates in MapNoteNode; angle changes trigger revalidation
    }

    /**
     * When either input is NaN or infinite, this skips the whole update, so icons keep their
     * previous sizes instead of taking invalid ones.
     */
    private void revalidateScale(Optional<Double> manuallyZoomedScale) {
        double worldUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter(); // pixels
        // The x coefficient of the world-to-view transform is used as the current zoom factor.
        double scaleWorldToView = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(scaleWorldToView) && Double.isFinite(worldUnitsPerMeter)) {
            // calculate ICON scale
            double iconScale = ScalingUtils.calculateScale(ICON_SIZE_IN_PIXELS, MAX_ICON_SIZE_IN_METERS, MIN_ICON_SIZE_IN_PIXELS,
                    worldUnitsPerMeter, scaleWorldToView, manuallyZoomedScale);
            this.iconScale.setX(iconScale);
            this.iconScale.setY(iconScale);

            // calculate actual highlight size
            double num = ScalingUtils.calculateScale(2.5 * 12, 0.65, 7.5, worldUnitsPerMeter, scaleWorldToView);
            highlightSizeProperty.set(num);

            // calculate text scale
            double numberIndicatorScale = ScalingUtils.calculateScale(12, 1, 9, worldUnitsPerMeter, scaleWorldToView,
                    manuallyZoomedScale) / 12 * 1.4;
            this.numberIndicatorScale.setX(numberIndicatorScale);
            this.numberIndicatorScale.setY(numberIndicatorScale);
        }
    }

    @Override
    protected MapNoteNode createObjectNode(MapNoteData data) {
        // Every node gets the same Scale and Rotate instances, so later changes to them reach
        // existing nodes without rebuilding them.
        return new MapNoteNode(data, iconScale, numberIndicatorScale, numberLayer, mapRotate);
    }

    @Override
    protected void updateObjectNode(MapNoteNode node, MapNoteData data) {
        node.updateFrom(data);
    }

    @Override
    public Map<ID, MapNoteData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a floor plan that has never had notes, because this uses get, unlike
        // the listener's computeIfAbsent.
        return floorPlanDataByMapId.get(mapId);
    }

    /**
     * Notes with an unknown position are ignored; other positions are rotated like the note icons
     * so that the pulse lands on the drawn location.
     */
    public void highlightPosition(Position position) {
        if (position.isUnknown()) {
            return;
        }

        Point2D location = mapRotate.transform(position.getPoint().getX(), position.getPoint().getY());
        Circle highlight = new Circle();
        highlight.setFill(HIGHLIGHT_COLOR);
        highlight.setRadius(highlightSizeProperty.get());
        highlight.setCenterX(location.getX());
        highlight.setCenterY(location.getY());

        runHighlightAnimation(highlight);
    }

    /**
     * With auto-reverse and 8 cycles of 350 ms, the radius grows to five times its start value and
     * shrinks back four times, over 2.8 s in total. It ends at its start size, and then the circle
     * is removed from the pane.
     */
    private void runHighlightAnimation(Circle highlight) {
        getPane().getChildren().add(highlight);

        Timeline animation = new Timeline();
        animation.setCycleCount(8);
        animation.setAutoReverse(true);
        KeyValue kv = new KeyValue(highlight.radiusProperty(), highlightSizeProperty.get() * 5);
        KeyFrame kf = new KeyFrame(Duration.millis(HIGHLIGHT_ANIMATION_DURATION_MS), kv);
        animation.getKeyFrames().add(kf);
        animation.setOnFinished(event -> getPane().getChildren().remove(highlight));
        animation.play();
    }

    /**
     * Joins consecutive positions with lines and closes the shape by linking the last point back
     * to the first. The list must not be empty, because getFirst throws on an empty list; a single
     * position gives one zero-length line.
     */
    public void highlightBoundaryByPoints(List<Position> positions) {
        List<Point2D> points = new ArrayList<>(positions.size());
        for (Position position : positions) {
            points.add(mapRotate.transform(position.getPoint().getX(), position.getPoint().getY()));
        }

        List<Line> highlightLines = new ArrayList<>();
        Point2D firstPoint = points.getFirst();
        for (int i = 0; i < points.size(); i++) {
            Point2D p = points.get(i);
            Point2D p2;
            if (i == positions.size() - 1) {
                p2 = firstPoint;
            } else {
                p2 = points.get(i + 1);
            }

            Line line = new Line(p.getX(), p.getY(), p2.getX(), p2.getY());
            line.setStroke(HIGHLIGHT_COLOR);
            line.setStrokeLineCap(StrokeLineCap.ROUND);
            highlightLines.add(line);
        }
        runHighlightAnimation(highlightLines);
    }
    
    /**
     * Each edge gets its own timeline, which pulses the stroke width to 30 times its current value
     * and back, then removes the line when it finishes.
     */
    private void runHighlightAnimation(List<Line> highlightLines) {
        highlightLines.forEach(line -> {
            getPane().getChildren().add(line);

            Timeline animation = new Timeline();
            animation.setCycleCount(8);
            animation.setAutoReverse(true);
            KeyValue kv = new KeyValue(line.strokeWidthProperty(), line.strokeWidthProperty().get() * 30);
            KeyFrame kf = new KeyFrame(Duration.millis(HIGHLIGHT_ANIMATION_DURATION_MS), kv);
            animation.getKeyFrames().add(kf);
            animation.setOnFinished(event -> getPane().getChildren().remove(line));
            animation.play();
        });

    }
}
