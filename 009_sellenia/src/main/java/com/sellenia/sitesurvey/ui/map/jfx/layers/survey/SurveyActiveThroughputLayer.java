/*
 * Draws a highlight node for each active throughput that belongs to the map currently shown, and
 * removes the node when the throughput leaves the active selection. Selection changes are reduced
 * to added and removed sets and wrapped as SurveyThroughputData on the calling thread. They are
 * then applied to the pane later on the JavaFX thread. The map keeps the node created for each
 * data object so it can be found and removed again. Every node is given one width property, which
 * is recomputed whenever the world-to-view transform or the map scale changes.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.ui.map.jfx.AbstractMapDependentPaneLayer;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.througput.ActiveThroughputSelection;
import com.sellenia.sitesurvey.ui.througput.SurveyThroughput;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ListChangeListener.Change;
import javafx.scene.Node;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyActiveThroughputLayer extends AbstractMapDependentPaneLayer {
    private final ActiveThroughputSelection activeThroughputSelection;
    private final DoubleProperty pathWidth = new SimpleDoubleProperty();
    /**
     * Keyed by the wrapper, so a removal finds its node only if the newly built
     * SurveyThroughputData equals the one stored when it was added. It is only read or changed
     * inside the JavaFX-thread tasks.
     */
    private final Map<SurveyThroughputData, Node> nodeByActiveThroughput = new HashMap<>();
    
    @SuppressWarnings("unchecked")
    public SurveyActiveThroughputLayer(MapModel mapModel, ActiveThroughputSelection activeThroughputSelection) {
        super(mapModel, true);
        this.activeThroughputSelection = activeThroughputSelection;
        this.activeThroughputSelection.getActiveThroughputs().addListener((ListChangeListener<SurveyThroughput>) activeThroughputChanges -> {
            handleActiveThroughputsChangedEvent(activeThroughputChanges);
        });
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> revalidateScale());
        mapModel.mapScaleProperty().addListener((ChangeListener<MapScale>) (observable, oldMapScale, newMapScale) -> {
            revalidateScale();
        });
        // The width is computed before the first nodes are built, so they get a value from the
        // current transform instead of the property's initial 0.
        revalidateScale();
        // Seeds the layer with the throughputs already active when it is created, with nothing to
        // remove.
        activeThroughputChanged(new HashSet<>(this.activeThroughputSelection.getActiveThroughputs()), Collections.emptySet());
    }

    private void handleActiveThroughputsChangedEvent(Change<? extends SurveyThroughput> activeThroughputChanges) {
        Set<SurveyThroughput> addedThroughputs = new HashSet<>();
        Set<SurveyThroughput> removedThroughputs = new HashSet<>();
        // A Change must be advanced with next() before its added and removed lists are read. One
        // event can carry several sub-changes, so all of them are merged, and a replaced element
        // ends up in both sets.
        while (activeThroughputChanges.next()) {
            addedThroughputs.addAll(activeThroughputChanges.getAddedSubList());
            removedThroughputs.addAll(activeThroughputChanges.getRemoved());
        }
        activeThroughputChanged(addedThroughputs, removedThroughputs);
    }
    
    private void activeThroughputChanged(Set<SurveyThroughput> addedThroughputs, Set<SurveyThroughput> removedThroughputs) {
        Set<SurveyThroughputData> addedActiveThroughputData = addedThroughputs.stream().map(SurveyThroughputData::new).collect(Collectors.toSet());
        Set<SurveyThroughputData> removedActiveThroughputData = removedThroughputs.stream().map(SurveyThroughputData::new).collect(Collectors.toSet());
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!isLayerVisible()) {
                getPane().getChildren().clear();
                return;
            }
            // Removals run before additions, so an element in both sets, as after a replacement,
            // loses its old node and then gets a fresh one.
            for (SurveyThroughputData removed : removedActiveThroughputData) {
                Node removedNode = nodeByActiveThroughput.remove(removed);
                if (removedNode != null) {
                    getPane().getChildren().remove(removedNode);
                }
            }
            for (SurveyThroughputData added : addedActiveThroughputData) {
                // Throughputs recorded on another map are dropped here and get no entry in the
                // map.
                if (added.getMapId().equals(getMapModel().getMapId())) {
                    Node newNode = AllSurveyThroughputsNode.createNode(added, pathWidth, added.isSuccess() ? "map-throughput-highlight-success" : "map-throughput-highlight-fail");
                    nodeByActiveThroughput.put(added, newNode);
                    getPane().getChildren().add(newNode);
                }
            }
        });
    }
    
    private void revalidateScale() {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double dpu = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        
        // getMxx is the horizontal scale factor of the world-to-view transform. If it or the map
        // scale is NaN or infinite, the previous width is kept.
        if (Double.isFinite(dpu) && Double.isFinite(mapScaleUnitsPerMeter)) {
            double pathWidthInMapUnits = ScalingUtils.calculateScale(45, 0.30000000000000004, 4.5, mapScaleUnitsPerMeter, dpu);
            pathWidth.set(pathWidthInMapUnits);
        }
    }
    
    @Override
    public void layerVisibilityChanged() {
        // Rebuilds from the full current selection with nothing removed. While the layer is
        // hidden, the pane is only cleared.
        SwingUtilitiesSellenia.runInAwtThread(() -> activeThroughputChanged(new HashSet<>(activeThroughputSelection.getActiveThroughputs()), Collections.emptySet()));
    }
}
