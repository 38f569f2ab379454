/*
 * Renders capacity-related areas as JavaFX nodes and keeps their styling in step with map zoom,
 * handle selection and heatmap state. The constructor wires the listeners. View-transform and
 * map-scale changes recompute three shared stroke-width properties. Handle-selection updates
 * refresh the set of selected area ids, and heatmap type or publisher updates recompute whether
 * areas are filled; both paths, when their value changes, call updateActiveMapNodes, which
 * re-applies data, selection and fill to every existing node of the map currently shown. Per-map
 * data sits in craDatasByMapId, keyed by map id and then by area id.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.transform.TransformChangedEvent;

public class CapacityAreaLayer
        extends AbstractFloorPlanObjectLayer<CapacityRelatedAreaNode, CapacityRelatedAreaData> {
    /**
     * Also used as the stroke colour of the stripe pattern that the constructor builds.
     */
    public static final Color UNSELECTED_EXCLUSION_AREA_BORDER_COLOR =
            ColorUtils.withOpacity(Color.MAROON, 0.6);

    // Strokes widths are defined in pixels but clamped between both meters and min pixels.
    // i.e. they never go above the max, and they're not allowed below the min.

    private static final double EXCLUSION_STROKE_WIDTH_IN_PIXELS = 3;
    private static final double MAX_EXCLUSION_STROKE_WIDTH_IN_METERS = 0.3;
    private static final double MIN_EXCLUSION_STROKE_WIDTH_IN_PIXELS = 1.5;

    /**
     * User-defined outlines are twice the exclusion width in both pixels and meters, with the same
     * 1.5 pixel minimum.
     */
    private static final double USER_DEFINED_STROKE_WIDTH_IN_PIXELS = 6;
    private static final double MAX_USER_DEFINED_STROKE_WIDTH_IN_METERS = 0.6;
    private static final double MIN_USER_DEFINED_STROKE_WIDTH_IN_PIXELS = 1.5;

    /**
     * Invalid outlines are the widest and keep a higher floor of 4 pixels instead of 1.5.
     */
    private static final double INVALID_STROKE_WIDTH_IN_PIXELS = 8;
    private static final double MAX_INVALID_STROKE_WIDTH_IN_METERS = 0.7;
    private static final double MIN_INVALID_STROKE_WIDTH_IN_PIXELS = 4;

    /**
     * Stripe pattern assigned on the JavaFX thread after construction and read by createObjectNode
     * each time a node is built. It is volatile so that the assignment is visible to whichever
     * thread reads it.
     */
    private volatile ImagePattern IMAGEPATTERN = null;
    final boolean paintFillColor;
    final Optional<HeatmapSystem> heatmapSystem;
    final Optional<CapacityRelatedAreaFinder> capacityAreaFinder;
    final Optional<CapacityRelatedAreaService> capacityRelatedAreaService;

    /**
     * The same three property objects are passed to every node and are only ever set, never
     * replaced, so any node holding them sees each recomputed width.
     */
    private final DoubleProperty strokeWidthExclusion = new SimpleDoubleProperty();
    private final DoubleProperty strokeWidthUserDefined = new SimpleDoubleProperty();
    private final DoubleProperty strokeWidthInvalid = new SimpleDoubleProperty();

    final Map<ID, Map<ID, CapacityRelatedAreaData>> craDatasByMapId = new HashMap<>();

    final boolean isExclusionAreaLayer;

    /**
     * Ids of areas that have a selected point handle; it is modified only inside the
     * runLaterInJfxThread callback of updateSelection.
     */
    private final Set<ID> selectedAreaIds = new HashSet<>();

    /**
     * Fill decision derived from the heatmap. It stays empty until updatePaintFillColor has run on
     * the JavaFX thread, and while it is empty the constructor flag decides.
     */
    private Optional<Boolean> paintFillColorHeatmapTypeSelected = Optional.empty();

    public CapacityAreaLayer(MapModel pMapModel,
                             CapacityRelatedAreaRepository pCapacityRelatedAreaRepository,
                             Optional<CapacityRelatedAreaService> pCapacityRelatedAreaService,
                             Optional<CapacityRelatedAreaFinder> pCapacityAreaFinder,
                             Optional<HandleSystem> pHandleSystem,
                             Optional<HeatmapSystem> pHeatmapSystem,
                             boolean pPaintFillColor,
                             Optional<Runnable> pRepaintCallback,
                             boolean isExclusionAreaLayer,
                             Optional<Double> pStrokeScale) {
        super(pMapModel, pRepaintCallback);
        capacityAreaFinder = pCapacityAreaFinder;
        capacityRelatedAreaService = pCapacityRelatedAreaService;
        heatmapSystem = pHeatmapSystem;
        paintFillColor = pPaintFillColor;
        this.isExclusionAreaLayer = isExclusionAreaLayer;
        // The repository must also be an UndoableBaseEntityRepository, otherwise this cast throws
        // ClassCastException.
        pCapacityRelatedAreaRepository.addListener(
                new CapacityRelatedAreaRepositoryListener(
                        this,
                        (UndoableBaseEntityRepository) pCapacityRelatedAreaRepository));

        // Zooming or panning changes the view transform, and a new map scale changes units per
        // meter; both recompute stroke widths with the same optional scale factor.
        getMapModel()
                .getMapTransformModel()
                .getViewToWorldTransform()
                .addEventHandler(
                        TransformChangedEvent.TRANSFORM_CHANGED,
                        event -> revalidateStrokes(pStrokeScale));

        pMapModel.mapScaleProperty()
                .addListener((observable, oldValue, newValue) -> revalidateStrokes(pStrokeScale));
        // Registers for later selection changes and also applies the current selection once, so
        // areas already selected at construction are marked.
        if (pHandleSystem.isPresent()) {
            pHandleSystem.get().addUpdateListener(() -> updateSelection(pHandleSystem.get()));
            updateSelection(pHandleSystem.get());
        }

        getPane().setOpacity(0.8);

        // Canvas drawing and snapshotting must run on the JavaFX thread, so the pattern is built
        // there rather than inline.
        JavaFXUtil.runLaterInJfxThread(() -> {
            IMAGEPATTERN =
                    createHorizontalLinesPattern(UNSELECTED_EXCLUSION_AREA_BORDER_COLOR);
        });

        // Initial widths, computed before any transform or scale event has fired.
        revalidateStrokes(pStrokeScale);

        // A change of heatmap type and a newly published heatmap can both change whether the
        // heatmap is empty, so both recompute the fill; the direct call seeds the value.
        if (pHeatmapSystem.isPresent()) {
            pHeatmapSystem
                    .get()
                    .getTypeSelection()
                    .addUpdateListener(this::updatePaintFillColor);

            pHeatmapSystem
                    .get()
                    .getHeatmapPublisher()
                    .addUpdateListener(this::updatePaintFillColor);
            updatePaintFillColor();
        }
    }

    /**
     * Gathers area ids from the selected point handles on the calling thread. On the JavaFX thread
     * it then changes the stored set in place and refreshes nodes only when the set differs.
     * Example: stored {A,B}, new {B,C}; retainAll leaves {B}, and addAll gives {B,C}.
     */
    private void updateSelection(HandleSystem handleSystem) {
        Set<ID> selectedAreaIds =
                handleSystem.selectedHandles()
                        .filter(handle -> (handle instanceof CapacityRelatedAreaPointHandle))
                        .map(CapacityRelatedAreaPointHandle.class::cast)
                        .map(handle -> handle.getCapacityRelatedArea().getId())
                        .distinct()
                        .collect(Collectors.toSet());
        JavaFXUtil.runLaterInJfxThread(
                () -> {
                    if (!selectedAreaIds.equals(this.selectedAreaIds)) {
                        this.selectedAreaIds.retainAll(selectedAreaIds);
                        this.selectedAreaIds.addAll(selectedAreaIds);
                        updateActiveMapNodes();
                    }
                });
    }

    /**
     * Registered only when a heatmap system is present, so heatmapSystem.get() has a value here.
     * The value is true when the service reports the published heatmap empty, and it is applied on
     * the JavaFX thread before nodes are refreshed.
     */
    private void updatePaintFillColor() {
        Optional<Boolean> paintFillColorValue =
                Optional.of(
                        CapacityRelatedAreaService.isHeatmapEmpty(
                                heatmapSystem
                                        .get()
                                        .getHeatmapPublisher()
                                        .getHeatmap()));
        JavaFXUtil.runLaterInJfxThread(
                () -> {
                    if (paintFillColorHeatmapTypeSelected != paintFillColorValue) {
                        paintFillColorHeatmapTypeSelected = paintFillColorValue;
                        updateActiveMapNodes();
                    }
                });
    }

    /**
     * Touches only nodes of the map currently shown. It does nothing when no data is stored for
     * that map and skips data whose node has not been created yet.
     */
    private void updateActiveMapNodes() {
        Map<ID, CapacityRelatedAreaData> craDatasById =
                craDatasByMapId.get(getMapModel().getMapId());
        if (craDatasById != null) {
            craDatasById.values()
                    .forEach(
                            floorPlanData -> {
                                CapacityRelatedAreaNode node = getElementNode(floorPlanData);
                                if (node != null) {
                                    node.updateFrom(
                                            floorPlanData,
                                            isAreaSelected(floorPlanData),
                                            shouldPaintFillColor());
                                }
                            });
        }
    }

    /**
     * An area counts as selected only once it is completed, so an area still being drawn is never
     * marked selected even when its handles are.
     */
    private boolean isAreaSelected(CapacityRelatedAreaData floorPlanData) {
        return (floorPlanData.isCompleted() && selectedAreaIds.contains(floorPlanData.getId()));
    }

    /**
     * The heatmap-derived value overrides the constructor flag only when the heatmap system, the
     * service and a computed value are all present. Example: built with pPaintFillColor true and
     * no service, this always returns true.
     */
    private boolean shouldPaintFillColor() {
        if (heatmapSystem.isPresent()
                && capacityRelatedAreaService.isPresent()
                && paintFillColorHeatmapTypeSelected.isPresent()) {
            return paintFillColorHeatmapTypeSelected.get();
        }
        return paintFillColor;
    }

    /**
     * Uses the map's units per meter and the x scale factor of the world-to-view transform. If
     * either is NaN or infinite, the previous widths stay unchanged.
     */
    private void revalidateStrokes(Optional<Double> pStrokeScale) {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double zoomScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        if (Double.isFinite(zoomScale) && Double.isFinite(mapScaleUnitsPerMeter)) {
            strokeWidthExclusion.set(
                    ScalingUtils.calculateScale(
                            EXCLUSION_STROKE_WIDTH_IN_PIXELS,
                            MAX_EXCLUSION_STROKE_WIDTH_IN_METERS,
                            MIN_EXCLUSION_STROKE_WIDTH_IN_PIXELS,
                            mapScaleUnitsPerMeter,
                            zoomScale,
                            pStrokeScale));

            strokeWidthUserDefined.set(
                    ScalingUtils.calculateScale(
                            USER_DEFINED_STROKE_WIDTH_IN_PIXELS,
                            MAX_USER_DEFINED_STROKE_WIDTH_IN_METERS,
                            MIN_USER_DEFINED_STROKE_WIDTH_IN_PIXELS,
                            mapScaleUnitsPerMeter,
                            zoomScale,
                            pStrokeScale));

            strokeWidthInvalid.set(
                    ScalingUtils.calculateScale(
                            INVALID_STROKE_WIDTH_IN_PIXELS,
                            MAX_INVALID_STROKE_WIDTH_IN_METERS,
                            MIN_INVALID_STROKE_WIDTH_IN_PIXELS,
                            mapScaleUnitsPerMeter,
                            zoomScale,
                            pStrokeScale));
        }
    }

    /**
     * Passes the shared stroke properties and whatever IMAGEPATTERN holds at this moment.
     */
    @Override
    protected CapacityRelatedAreaNode createObjectNode(CapacityRelatedAreaData pFloorPlanData) {
        return (new CapacityRelatedAreaNode(
                pFloorPlanData, strokeWidthExclusion, strokeWidthUserDefined, strokeWidthInvalid,
                IMAGEPATTERN));
    }

    /**
     * Called by the superclass for single items and applies the same selection and fill rules as
     * updateActiveMapNodes.
     */
    @Override
    protected void updateObjectNode(
            CapacityRelatedAreaNode pNode,
            CapacityRelatedAreaData pFloorPlanData) {
        pNode.updateFrom(
                pFloorPlanData,
                isAreaSelected(pFloorPlanData),
                shouldPaintFillColor());
    }

    /**
     * Releases each existing node's listeners before the superclass removal runs; data that has no
     * node is skipped.
     */
    @Override
    public void removeNodeFor(Collection<CapacityRelatedAreaData> pData) {
        pData.forEach(floorPlanData -> {
            final CapacityRelatedAreaNode node = getElementNode(floorPlanData);
            if (node != null) {
                node.unbindListeners();
            }
        });
        super.removeNodeFor(pData);
    }

    /**
     * Returns null when no data is stored for the given floor.
     */
    @Override
    public Map<ID, CapacityRelatedAreaData> getFloorPlanDataByFloorId(ID pFloorId) {
        return craDatasByMapId.get(pFloorId);
    }

    /**
     * Builds a 64 by 64 tile with two parallel 45-degree strokes, each 64/6 (about 10.7) wide. The
     * lines y = x - 32 and y = x + 32 are one tile width apart, so adjacent tiles join into
     * continuous stripes. The endpoints reach one line width past the edges, so the stroke ends
     * fall outside the tile.
     */
    public static ImagePattern createHorizontalLinesPattern(Color color) {

        double patternSize = 64;

        // Create the canvas to draw on
        Canvas canvas = new Canvas(patternSize, patternSize);
        GraphicsContext gc = canvas.getGraphicsContext2D();

        gc.clearRect(0, 0, patternSize, patternSize);

        double lineWidth = patternSize / 6;
        gc.setStroke(color);
        gc.setLineWidth(lineWidth);

        gc.beginPath();
        gc.moveTo(patternSize / 2 - lineWidth, 0 - lineWidth);
        gc.lineTo(patternSize + lineWidth, patternSize / 2 + lineWidth);

        gc.moveTo(0 - lineWidth, patternSize / 2 - lineWidth);
        gc.lineTo(patternSize / 2 + lineWidth, patternSize + lineWidth);
        gc.stroke();

        // Transparent background
        SnapshotParameters params = new SnapshotParameters();
        params.setFill(Color.TRANSPARENT);
        WritableImage patternImage = canvas.snapshot(params, null);

        // With proportional set to false, the tile is drawn at an absolute 64/12 (about 5.33)
        // units square, so the 64-pixel image shrinks into fine stripes.
        return new ImagePattern(patternImage, 0, 0, patternSize / 12, patternSize / 12, false);
    }
}
