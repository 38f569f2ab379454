/*
 * Draws one icon node per interferer on the current floor plan and keeps icon size, rotation,
 * label offset and selection flags current. Interferer data arrives per map from the repository
 * listener. Every node gets the same Scale and Rotate, which are changed in place, so all icons
 * follow together. Selection from an optional service becomes SelectedInterferer objects, and a
 * set listener flips each data's flag and redraws it when its map is shown.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.support.InterfererService;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.AmbientLight;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class InterfererLayer extends AbstractFloorPlanObjectLayer<InterfererNode, InterfererData> {

    public final static double ICON_SIZE_IN_PIXELS = 30.0;
    public final static double MAX_ICON_SIZE_IN_METERS = 0.5;
    public final static double MIN_ICON_SIZE_IN_PIXELS = 7.5;
    private final Scale iconScale = new Scale();
    private final Rotate iconRotate = new Rotate();
    /**
     * Every name label made by the listener reads this property, so setting it moves all labels at
     * once.
     */
    final DoubleProperty labelOffsetProperty = new SimpleDoubleProperty();
    
    final InterfererNameLabelLayer labelLayer;
    /**
     * The listener fills this when a positioned interferer is added and reads it to find labels to
     * revalidate.
     */
    final Map<ID, LabelData> labelDatasById = new HashMap<>();

    /**
     * The outer key is the map id and the inner key is the interferer id; inner maps are created
     * in getOrCreateFloorPlanData.
     */
    private final Map<ID, Map<ID, InterfererData>> interfererDatasByMapId = new HashMap<>();
    /**
     * This is null when the platform lacks 3D scene support, and that null is passed to each node.
     */
    private final AmbientLight light = Platform.isSupported(ConditionalFeature.SCENE3D) ?
            new AmbientLight() : null;
    
    protected final ObservableSet<SelectedInterferer> selectedInterfererSet = 
            FXCollections.observableSet(new HashSet<>());
    /**
     * Holds one SelectedInterferer per id so that a repeated selection reuses the same object; the
     * map id kept is the one seen when that id was first selected.
     */
    private final Map<ID, SelectedInterferer> selectedInterfererById = 
            new HashMap<>();

	public InterfererLayer(MapModel mapModel, Optional<Runnable> onUpdate, InterfererRepository interfererRepository,
			Optional<InterfererService> interfererService, InterfererNameLabelLayer labelLayer, Optional<Double> scaleFactor) {
        super(mapModel, onUpdate);
        // Assigned before the listener is created, because the listener's callbacks use
        // layer.labelLayer.
        this.labelLayer = labelLayer;
        interfererRepository.addListener(new InterfererRepositoryListener(this, interfererRepository, mapModel));
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED,
                event -> revalidateScale(scaleFactor));
        getMapModel().mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale(scaleFactor));
        
        // Icons turn opposite to the map to stay upright: a map at 30 degrees gives icons at -30
        // degrees.
        iconRotate.setAngle(mapModel.getMapRotate().getAngle() * -1D);
        mapModel.getMapRotate().angleProperty().addListener(
                (observable, oldValue, newValue) -> iconRotate.setAngle(-1D * newValue.doubleValue()));
        
        revalidateScale(scaleFactor);

        if(interfererService.isPresent()) {
            interfererService.get().addUpdateListener(() -> {
                // The selection is read on the caller's thread; mapping and the set update run on
                // the JavaFX thread.
                Set<Interferer> selected = interfererService.get().getSelectedInterferers();
                JavaFXUtil.runLaterInJfxThread(() -> updateSelectedInterferers(selected.stream()
                        .map(s -> selectedInterfererById.computeIfAbsent(s.getId(),
                                id -> new SelectedInterferer(this, id, s.getPosition().getMap().getId())))
                        .collect(Collectors.toSet())));
            });
        }
        
        selectedInterfererSet.addListener((SetChangeListener.Change<? extends SelectedInterferer> change) -> {
            if(change.wasAdded()) {
                SelectedInterferer selected = change.getElementAdded();
                ID mapId = selected.getMapId();
                // An unknown map or id gives null, and the change is ignored. Data on a map other
                // than the current one gets its flag set but is not redrawn now.
                InterfererData data = interfererDatasByMapId.getOrDefault(mapId, Collections.emptyMap()).get(selected.getId());

                if(data != null) {
                    updateSelection(data, true);
                    if(getMapModel().getMapId().equals(mapId)) {
                        revalidateObjects(Collections.singleton(data), Collections.emptySet());
                    }
                }
            }
            if(change.wasRemoved()) {
                SelectedInterferer selected = change.getElementRemoved();
                ID mapId = selected.getMapId();
                InterfererData data = interfererDatasByMapId.getOrDefault(mapId, Collections.emptyMap()).get(selected.getId());

                if(data != null) {
                    updateSelection(data, false);
                    if(getMapModel().getMapId().equals(mapId)) {
                        revalidateObjects(Collections.singleton(data), Collections.emptySet());
                    }
                }
            }
        });
    }
    
    /**
     * Makes the selected set match the given interferers.
     */
    private void updateSelectedInterferers(Set<SelectedInterferer> selectedInterferer) {
        // Removes stale entries first and then adds the missing ones. For current {A, B} and new
        // {B, C}, A is removed, C is added, and B fires no event.
        selectedInterfererSet.retainAll(selectedInterferer);
        selectedInterferer.stream()
            .filter(s -> !selectedInterfererSet.contains(s))
            .forEach(s -> selectedInterfererSet.add(s));
    }
    
    private void updateSelection(InterfererData data, boolean isSelected){
        data.setSelected(isSelected);
    }

    private void revalidateScale(Optional<Double> scaleFactor) {
        double scaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        // Mxx, the x scale entry of the world-to-view affine, is used as the view scale.
        double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        // Skip while the transform or the map scale is not a finite value
        if (Double.isFinite(scale) && Double.isFinite(scaleUnitsPerMeter)) {
            // If either input is not finite, the previous scale and offset stay unchanged.
            final double iconScaleFactor = 2 * ScalingUtils.calculateScale(
                    ICON_SIZE_IN_PIXELS,
                    MAX_ICON_SIZE_IN_METERS,
                    MIN_ICON_SIZE_IN_PIXELS,
                    scaleUnitsPerMeter,
                    scale,
                    scaleFactor);
            
            // This works out to 0.9 times the icon factor, divided by scaleFactor when present: a
            // factor of 1.0 with scaleFactor 2 gives 0.45, and with none it gives 0.9.
            double iconCenterToText = iconScaleFactor * 0.8 +
                    iconScaleFactor * 0.1;
            labelOffsetProperty.set(iconCenterToText / (scaleFactor.isPresent() ? scaleFactor.get() : 1));
            
            iconScale.setX(iconScaleFactor);
            iconScale.setY(iconScaleFactor);
        }
    }

    @Override
    protected InterfererNode createObjectNode(InterfererData data) {
        return new InterfererNode(data, iconScale, light, iconRotate);
    }

    @Override
    protected void updateObjectNode(InterfererNode node, InterfererData data) {
        node.updateFrom(data);
    }

    @Override
    public Map<ID, InterfererData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map with no interferer data yet, unlike getOrCreateFloorPlanData.
        return interfererDatasByMapId.get(mapId);
    }

    public Map<ID, InterfererData> getOrCreateFloorPlanData(ID mapId) {
        return interfererDatasByMapId.computeIfAbsent(mapId, id -> new HashMap<>());
    }
}
