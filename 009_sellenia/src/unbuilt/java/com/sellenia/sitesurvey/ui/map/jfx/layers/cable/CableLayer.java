/*
 * Draws the current map's cables as JavaFX nodes and keeps their line width, number label scale
 * and selection highlight up to date. A repository listener fills cableDatasByMapId, per map and
 * then per cable id, and asks the layer to revalidate; the base layer then creates or updates
 * nodes through createObjectNode and updateObjectNode. Every node shares one width property and
 * one Scale, so revalidateScale resizes all cables and labels at once when the view transform or
 * map scale changes. Changes to handle selection recompute the set of selected cable ids and
 * refresh all nodes of the current map.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.cable;

import com.sellenia.sitesurvey.model.notecontainer.NoteContainerRepository;
import com.sellenia.sitesurvey.ui.cabletool.CablePointHandle;
import com.sellenia.sitesurvey.ui.handle.HandleSystem;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.support.CableNetworkEditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class CableLayer extends AbstractFloorPlanObjectLayer<CableNode, CableData> {

    public static final double CABLE_WIDTH_IN_PIXELS = 1.5;
    public static final double MAX_CABLE_WIDTH_IN_METERS = 0.3;
    public static final double MIN_CABLE_WIDTH_IN_PIXELS = 0.5;

    /**
     * Filled and read by CableRepositoryListener; keyed by map id, then by cable id.
     */
    final Map<ID, Map<ID, CableData>> cableDatasByMapId = new HashMap<>();

    private final DoubleProperty cableWidth = new SimpleDoubleProperty();

    private final Scale numberIndicatorScale = new Scale();
    private final Optional<ObjectNumberLabelLayer<ID>> numberLayer;

    private final HandleSystem handleSystem;
    private final CableNetworkEditor cableService;
    /**
     * Replaced as a whole on each handle update and read by updateObjectNode to pick the selected
     * look.
     */
    private Set<ID> selectedCableIds = new HashSet<>();

    public CableLayer(MapModel mapModel, NoteContainerRepository repo, Optional<Runnable> cleanupGroupLayerCallback, Optional<Double> scale, Optional<ObjectNumberLabelLayer<ID>> objectNumberLabelLayer, HandleSystem handleSystem, CableNetworkEditor cableService) {
        super(mapModel, cleanupGroupLayerCallback);
        this.numberLayer = objectNumberLabelLayer;
        this.handleSystem = handleSystem;
        this.cableService = cableService;

        // Registers the listener that feeds cableDatasByMapId; the listener takes repo as an
        // EntityRepository.
        repo.addListener(new CableRepositoryListener(this, (EntityRepository) repo));

        getMapModel().getMapTransformModel().getViewToWorldTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale(scale));
        getMapModel().mapScaleProperty().addListener((obs, o, n) -> revalidateScale(scale));
        // Sets the initial width and label scale without waiting for a transform or map scale
        // change.
        revalidateScale(scale);

        // When handleSystem is null, selection is never tracked and selectedCableIds stays empty.
        if(handleSystem != null) {
            handleSystem.addUpdateListener(this::handlesUpdated);
        }
    }

    private void handlesUpdated() {
        // A cable counts as selected when a selected handle is a cable point whose segment point
        // belongs to at least one cable segment. Only the first segment's cable is taken, and
        // points without segments are skipped.
        selectedCableIds =
                handleSystem.selectedHandles()
                        .filter(handle -> handle instanceof CablePointHandle)
                        .map(handle -> (CablePointHandle) handle)
                        .map(SegmentPointHandle::getSegmentPoint)
                        .map(cableService::findCableSegments)
                        .filter(segments -> !segments.isEmpty())
                        .map(segments -> segments.iterator().next().getCable().getId())
                        .collect(Collectors.toSet());
        final Map<ID, CableData> cableDatas = cableDatasByMapId.get(getMapModel().getMapId());
        if(cableDatas != null) {
            // Passes every data of the current map as added, with nothing removed, so each node is
            // redrawn through updateObjectNode with its new selection state. This runs on the
            // JavaFX thread because it changes the scene graph.
            JavaFXUtil.runLaterInJfxThread(() -> revalidateObjects(cableDatas.values(), Collections.emptySet()));
        }
    }

    private void revalidateScale(Optional<Double> scale) {
        double pixelsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double screenScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Skips the update while the view or map scale is not a finite number, keeping the
        // previous width and scale.
        if (!java.lang.Double.isFinite(screenScale) || !java.lang.Double.isFinite(pixelsPerMeter)) {
            return;
        }

        // Cable width
        cableWidth.set(ScalingUtils.calculateScale(CABLE_WIDTH_IN_PIXELS, MAX_CABLE_WIDTH_IN_METERS, MIN_CABLE_WIDTH_IN_PIXELS, pixelsPerMeter, screenScale, scale));

        // Cable number
        final double maxLabelSizeInMeters = 1.0;
        final double minLabelSizeInPixels = 9;
        final double defaultModernLabelSizeInPixels = 12;
        // Turns the computed label size into a factor relative to 12 pixels, enlarged by 1.4: a
        // computed size of 12 gives 1.4 and one of 9 gives 1.05.
        final double numberScale = ScalingUtils.calculateScale(defaultModernLabelSizeInPixels, maxLabelSizeInMeters, minLabelSizeInPixels, pixelsPerMeter,
                screenScale, scale) / defaultModernLabelSizeInPixels * 1.4;
        numberIndicatorScale.setX(numberScale);
        numberIndicatorScale.setY(numberScale);
    }

    @Override
    protected CableNode createObjectNode(CableData cableData) {
        return new CableNode(cableData, cableWidth, numberIndicatorScale, numberLayer);
    }

    @Override
    protected void updateObjectNode(CableNode cableNode, CableData cableData) {
        cableNode.updateFrom(cableData, selectedCableIds.contains(cableData.getId()));
    }

    @Override
    public Map<ID, CableData> getFloorPlanDataByFloorId(ID floorId) {
        // Returns null for a map that has never had a cable added.
        return cableDatasByMapId.get(floorId);
    }
}
