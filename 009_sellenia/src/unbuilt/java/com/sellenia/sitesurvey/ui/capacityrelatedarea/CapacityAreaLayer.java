/*
 * Draws the capacity-related areas of the active map as JavaFX nodes, either only exclusion areas
 * or only the other areas, depending on isExclusionAreaLayer. A repository listener builds
 * CapacityRelatedAreaData objects into craDatasByMapId and calls back into the layer, which
 * creates or updates one node per data. Node styling depends on the IDs of areas selected in the
 * handle system and on whether the active heatmap has a built-in palette, and a change to either
 * restyles the current map's nodes. Three shared stroke-width properties are recomputed whenever
 * the view transform or the map scale changes.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.graphics.ColorUtils;
import com.sellenia.commons.image.ImageUtil;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.ui.capacityrelatedarea.handles.CapacityRelatedAreaPointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.support.CapacityRelatedAreaService;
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
import javafx.beans.value.ChangeListener;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.transform.TransformChangedEvent;

public class CapacityAreaLayer extends AbstractFloorPlanObjectLayer<CapacityRelatedAreaNode, CapacityRelatedAreaData> {

    public static final Color UNSELECTED_EXCLUSION_AREA_BORDER_COLOR = ColorUtils.withOpacity(Color.MAROON, 0.6);

    private volatile ImagePattern IMAGEPATTERN = null;

    /**
     * Each stroke kind has a preferred pixel width, a cap in meters and a floor in pixels.
     * revalidateStrokes passes all three values together to ScalingUtils.calculateScale.
     */
    private static final double EXCLUSION_STROKE_WIDTH_IN_PIXELS = 3D;
    private static final double MAX_EXCLUSION_STROKE_WIDTH_IN_METERS = 0.3D;
    private static final double MIN_EXCLUSION_STROKE_WIDTH_IN_PIXELS = 1.5D;

    private static final double USER_DEFINED_STROKE_WIDTH_IN_PIXELS = 6D;
    private static final double MAX_USER_DEFINED_STROKE_WIDTH_IN_METERS = 0.6D;
    private static final double MIN_USER_DEFINED_STROKE_WIDTH_IN_PIXELS = 1.5D;

    private static final double INVALID_STROKE_WIDTH_IN_PIXELS = 8D;
    private static final double MAX_INVALID_STROKE_WIDTH_IN_METERS = 0.7D;
    private static final double MIN_INVALID_STROKE_WIDTH_IN_PIXELS = 4D;
    final boolean paintFillColor;

    final Optional<HeatmapSystem> heatmapSystem;
    final Optional<CapacityRelatedAreaFinder> capacityAreaFinder;
    final Optional<CapacityRelatedAreaService> capacityRelatedAreaService;
    /**
     * createObjectNode passes these same property instances to every node, and revalidateStrokes
     * only sets their values.
     */
    private final DoubleProperty strokeWidthExclusion = new SimpleDoubleProperty();
    private final DoubleProperty strokeWidthUserDefined = new SimpleDoubleProperty();
    private final DoubleProperty strokeWidthInvalid = new SimpleDoubleProperty();
    /**
     * Maps a map ID to a map of area ID to data, filled by the repository listener through
     * getOrCreateFloorPlanData. Restyling walks only the entry for the current map ID.
     */
    final Map<ID, Map<ID, CapacityRelatedAreaData>> craDatasByMapId = new HashMap<>();

    final boolean isExclusionAreaLayer;
    /**
     * Holds the IDs of areas whose point handles are selected. It is written only inside
     * runLaterInJfxThread tasks.
     */
    private final Set<ID> selectedAreaIds = new HashSet<>();
    /**
     * Stays empty until a heatmap system exists and updatePaintFillColor has run. While it is
     * empty, the constructor's paintFillColor flag decides whether areas are filled.
     */
    private Optional<Boolean> paintFillColorHeatmapTypeSelected = Optional.empty();

    public CapacityAreaLayer(MapModel mapModel, CapacityRelatedAreaRepository repo,
                             Optional<CapacityRelatedAreaService> capacityRelatedAreaService,
                             Optional<CapacityRelatedAreaFinder> capacityAreaFinder, 
                             Optional<HandleSystem> handleSystem,
                             Optional<HeatmapSystem> heatmapSystem, boolean paintFillColor, 
                             Optional<Runnable> onUpdate,
                             boolean isExclusionAreaLayer, Optional<Double> maxScalingFactor
                             ) {
        super(mapModel, onUpdate);
        this.capacityAreaFinder = capacityAreaFinder;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.heatmapSystem = heatmapSystem;
        this.paintFillColor = paintFillColor;
        this.isExclusionAreaLayer = isExclusionAreaLayer;

        // The repository must also be an UndoableBaseEntityRepository, or this cast throws
        // ClassCastException.
        repo.addListener(new CapacityRelatedAreaRepositoryListener(this, (UndoableBaseEntityRepository) repo));
        // Panning or zooming and a change of map scale both alter the on-screen size of a meter,
        // so each one recomputes the stroke widths.
        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> {
            revalidateStrokes(maxScalingFactor);
        });
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldValue, newValue) -> {
            revalidateStrokes(maxScalingFactor);
        });
        
        if (!handleSystem.isEmpty()) {            
            handleSystem.get().addUpdateListener(() -> updateSelection(handleSystem.get()));
            // Runs once right away so that a selection which already exists is shown before the
            // first handle update.
            updateSelection(handleSystem.get());
        }
        
        this.getPane().setOpacity(0.8);
        
        JavaFXUtil.runLaterInJfxThread(() -> {
            IMAGEPATTERN = ImageUtil.createStripedPattern(10, 1, UNSELECTED_EXCLUSION_AREA_BORDER_COLOR, Optional.empty());
        });
        // Sets the initial stroke widths. This step is skipped if either scale is not finite yet.
        revalidateStrokes(maxScalingFactor);
       
        // Both the heatmap type selection and the active heatmap can change whether areas are
        // filled, so each triggers updatePaintFillColor. That method is reached only from this
        // branch, which matters because it calls heatmapSystem.get() without a check.
        if (!heatmapSystem.isEmpty()) {
            heatmapSystem.get().getTypeSelection().addUpdateListener(() -> {
                updatePaintFillColor();
            });
            heatmapSystem.get().getHeatmapState().onHeatmapChange(() -> {
                updatePaintFillColor();
            });
            updatePaintFillColor();
        }
        
    }
    
    private void updateSelection(HandleSystem handleSystem) {
        // Collects the distinct IDs of areas that own selected CapacityRelatedAreaPointHandle
        // instances. An area with three selected points contributes its ID once.
        Set<ID> craIdsToRedraw = handleSystem.selectedHandles()
            .filter(handle -> handle instanceof CapacityRelatedAreaPointHandle)
            .map(CapacityRelatedAreaPointHandle.class::cast)
            .map(craHandle -> craHandle.getCapacityRelatedArea().getId())
            .distinct()
            .collect(Collectors.toSet());
       
        JavaFXUtil.runLaterInJfxThread(() -> { 
            if (!craIdsToRedraw.equals(this.selectedAreaIds)) {
                // retainAll followed by addAll leaves the set equal to craIdsToRedraw while
                // keeping the same Set instance, and then every node of the current map is
                // restyled.
                this.selectedAreaIds.retainAll(craIdsToRedraw);
                this.selectedAreaIds.addAll(craIdsToRedraw);
                updateActiveMapNodes();                
            }
        });     
    }
    
    private void updatePaintFillColor() {
        // The palette check runs on the calling thread. Only storing the result and updating the
        // nodes are deferred to the JavaFX thread.
        Optional<Boolean> paintFillColorHeatmap = Optional.of(CapacityRelatedAreaService.themeHasBuiltinColorPalette(heatmapSystem.get().getHeatmapState().getActiveHeatmap()));;
        JavaFXUtil.runLaterInJfxThread(() -> { 
            if (this.paintFillColorHeatmapTypeSelected != paintFillColorHeatmap) {
                this.paintFillColorHeatmapTypeSelected = paintFillColorHeatmap;
                updateActiveMapNodes();
            }
        });
        
    }

    private void updateActiveMapNodes() {
        // Does nothing when the current map has no data yet, and skips any data that has no node.
        Map<ID, CapacityRelatedAreaData> craDatas = craDatasByMapId.get(getMapModel().getMapId());
        if (craDatas != null) {
            craDatas.values().forEach(d -> {
                CapacityRelatedAreaNode node = getElementNode(d);
                if (node != null) {
                    node.updateFrom(d, isAreaSelected(d), shouldPaintFillColor());
                }
            });
        }
    }
    
    private boolean isAreaSelected(CapacityRelatedAreaData d) {
        // An area that is not yet completed never shows as selected, even when its handles are
        // selected.
        return d.isCompleted() && this.selectedAreaIds.contains(d.getId());
    }
    
    private boolean shouldPaintFillColor() {
        // The heatmap flag overrides paintFillColor only when all three Optionals are present. For
        // example, with all three present and a stored flag of false, filling is off even if
        // paintFillColor was true; if any of the three is empty, paintFillColor is used.
        if (!heatmapSystem.isEmpty() && !capacityRelatedAreaService.isEmpty() && !paintFillColorHeatmapTypeSelected.isEmpty()) {
            return paintFillColorHeatmapTypeSelected.get();
        }
        return paintFillColor;
    }
  
    private void revalidateStrokes(Optional<Double> maxScalingFactor) {
        double mapScale = getMapModel().getMapScaleUnitsPerMeter();
        double canvasScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A non-finite scale, such as one before a map scale is known, leaves the previous widths
        // in place.
        if (Double.isFinite(canvasScale) && Double.isFinite(mapScale)) {
            /* Update stroke widths */
            strokeWidthExclusion.set(ScalingUtils.calculateScale(EXCLUSION_STROKE_WIDTH_IN_PIXELS, MAX_EXCLUSION_STROKE_WIDTH_IN_METERS, MIN_EXCLUSION_STROKE_WIDTH_IN_PIXELS, mapScale, canvasScale, maxScalingFactor));
            strokeWidthUserDefined.set(ScalingUtils.calculateScale(USER_DEFINED_STROKE_WIDTH_IN_PIXELS, MAX_USER_DEFINED_STROKE_WIDTH_IN_METERS, MIN_USER_DEFINED_STROKE_WIDTH_IN_PIXELS, mapScale, canvasScale, maxScalingFactor));
            strokeWidthInvalid.set(ScalingUtils.calculateScale(INVALID_STROKE_WIDTH_IN_PIXELS, MAX_INVALID_STROKE_WIDTH_IN_METERS, MIN_INVALID_STROKE_WIDTH_IN_PIXELS, mapScale, canvasScale, maxScalingFactor));
        }
    }

    @Override
    protected CapacityRelatedAreaNode createObjectNode(CapacityRelatedAreaData capacityRelatedAreaData) {
       return new CapacityRelatedAreaNode(capacityRelatedAreaData, strokeWidthExclusion, strokeWidthUserDefined, strokeWidthInvalid, IMAGEPATTERN);
    }

    @Override
    protected void updateObjectNode(CapacityRelatedAreaNode capacityRelatedAreaNode, CapacityRelatedAreaData capacityRelatedAreaData) {
        capacityRelatedAreaNode.updateFrom(capacityRelatedAreaData, isAreaSelected(capacityRelatedAreaData), shouldPaintFillColor());
    }

    @Override
    public void removeNodeFor(Collection<CapacityRelatedAreaData> objects) {
        objects.forEach(o -> {
            CapacityRelatedAreaNode node = getElementNode(o);
            if (node != null) {
                // Each node's listeners are unbound before the superclass removes the nodes.
                // Objects without a node are skipped.
                node.unbindListeners();
            }
        });
        super.removeNodeFor(objects);
    }

    @Override
    public Map<ID, CapacityRelatedAreaData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map with no entry, whereas the listener's getOrCreateFloorPlanData
        // creates one.
        return craDatasByMapId.get(mapId);
    }

}
