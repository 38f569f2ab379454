/*
 * Draws interferer icons on the floor-plan map and keeps their InterfererData per map, keyed first
 * by map ID and then by interferer ID, for the base layer's node creation and update hooks. Every
 * node it creates shares one Scale and one Rotate, so a single recomputation in revalidateScale
 * resizes all icons, and a single angle listener turns them opposite to the map. Selection updates
 * from the optional selection manager are reposted to the JavaFX thread and become
 * SelectedInterferer objects cached by ID. These are synced into an observable set whose listener
 * sets the selected flag on matching data and redraws the node when that data belongs to the map
 * now shown.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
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

    public static final double MIN_ICON_SIZE_IN_PIXELS = 7.5;

    public static final double ICON_SIZE_IN_PIXELS = 30.0;

    public static final double MAX_ICON_SIZE_IN_METERS = 0.5;

    private final Rotate iconRotate;

    private final Scale iconScale;

    /**
     * Written by revalidateScale as 0.9 times the icon scale, divided by the scale override when
     * one is present.
     */
    final DoubleProperty labelOffsetProperty = new SimpleDoubleProperty();

    final InterfererNameLabelLayer labelLayer;

    final Map<ID, LabelData> labelDatasById = new HashMap<>();

    /**
     * Filled through getOrCreateFloorPlanData; maps with no entry make getFloorPlanDataByFloorId
     * return null.
     */
    private final Map<ID, Map<ID, InterfererData>> interfererDatasByMapId = new HashMap<>();

    /**
     * Null without 3D support; InterfererNode adds the light as a child only in its 3D branch, so
     * the null is never added.
     */
    private final AmbientLight light = Platform.isSupported(ConditionalFeature.SCENE3D) ? new AmbientLight() : null;

    protected final ObservableSet<SelectedInterferer> selectedInterfererSet = FXCollections.observableSet(new HashSet<>());

    /**
     * Reuses one SelectedInterferer per interferer ID, so the same object is passed to the set on
     * every update for that interferer.
     */
    private final Map<ID, SelectedInterferer> selectedInterfererById = new HashMap<>();

    public InterfererLayer(MapModel mapModel,
                           Optional<Runnable> showLegacyPreferencesWindow,
                           InterfererRepository interfererRepository,
                           Optional<InterfererSelectionManager> interfererSelectedManager,
                           InterfererNameLabelLayer labelLayer,
                           Optional<Double> scaleOverride) {
        super(mapModel, showLegacyPreferencesWindow);
        this.iconScale = new Scale();
        this.iconRotate = new Rotate();
        this.labelLayer = labelLayer;
        interfererRepository.addListener(
                new InterfererRepositoryListener(this, interfererRepository, mapModel));
        // Both view-transform changes and map-scale changes recompute the icon scale, because it
        // depends on the transform's x scale and on units per meter.
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED,
                event -> revalidateScale(scaleOverride));
        getMapModel().mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale(scaleOverride));

        // bind rotation of icons to map
        iconRotate.setAngle(mapModel.getMapRotate().getAngle() * -1);
        // The angle is seeded before the listener is attached, so icons are counter-rotated even
        // if the map angle never changes.
        mapModel.getMapRotate().angleProperty().addListener(
                (observable, oldValue, newValue) -> iconRotate.setAngle(-1 * newValue.doubleValue()));
        // Listeners fire only on later changes, so the first scale is computed here.
        revalidateScale(scaleOverride);
        if (interfererSelectedManager.isPresent()) {
            interfererSelectedManager.get().addUpdateListener(
                    () -> {
                        Set<Interferer> update = interfererSelectedManager.get().getInterferers();
                        JavaFXUtil.runLaterInJfxThread(
                                () -> {
                                    Set<SelectedInterferer> collect = update.stream()
                                            .map(interferer -> {
                                                // The map ID is taken from the interferer's position
                                                // only when the ID is first seen; later updates
                                                // reuse the cached object.
                                                return selectedInterfererById.computeIfAbsent(interferer.getId(),
                                                        id -> new SelectedInterferer(this, id,
                                                                interferer.getPosition().getMap().getId()));
                                            })
                                            .collect(Collectors.toSet());
                                    updateSelectedInterferers(collect);
                                });
                    });
        }
        selectedInterfererSet.addListener(
                (SetChangeListener<SelectedInterferer>) change -> {
                    if (change.wasAdded()) {
                        SelectedInterferer elementAdded = change.getElementAdded();
                        ID mapId = elementAdded.getMapId();
                        InterfererData data = interfererDatasByMapId
                                .getOrDefault(mapId, Collections.emptyMap())
                                .get(elementAdded.getId());
                        if (data != null) {
                            updateSelection(data, true);
                            // Data on other maps keeps the flag, but no node is redrawn here.
                            if (this.getMapModel().getMapId().equals(mapId)) {
                                revalidateObjects(Collections.singleton(data), Collections.emptySet());
                            }
                        }
                    }
                    if (change.wasRemoved()) {
                        SelectedInterferer elementRemoved = change.getElementRemoved();
                        ID mapId = elementRemoved.getMapId();
                        InterfererData data = interfererDatasByMapId
                                .getOrDefault(mapId, Collections.emptyMap())
                                .get(elementRemoved.getId());
                        if (data != null) {
                            updateSelection(data, false);
                            if (this.getMapModel().getMapId().equals(mapId)) {
                                revalidateObjects(Collections.singleton(data), Collections.emptySet());
                            }
                        }
                    }
                });
    }

    /**
     * Removing first and then adding only missing entries fires the set listener once per real
     * change: with the set at {A, B} and an update of {B, C}, A is removed and C added, while B is
     * untouched and is not redrawn.
     */
    private void updateSelectedInterferers(Set<SelectedInterferer> collect) {
        this.selectedInterfererSet.retainAll(collect);
        collect.stream().filter(interferer -> !this.selectedInterfererSet.contains(interferer)).forEach(interferer -> this.selectedInterfererSet.add(interferer));
    }

    private void updateSelection(InterfererData data, boolean selected) {
        data.setSelected(selected);
    }

    /**
     * Skips the update when either scale is not finite, leaving the previous icon scale in place.
     * Example: if calculateScale returns 5, s is 10, c is 0.8·10 + 0.1·10 = 9, and with an
     * override of 2 the label offset is 4.5, while icons scale by 10 on both axes.
     */
    private void revalidateScale(Optional<Double> scaleOverride) {
        double mapScale = getMapModel().getMapScaleUnitsPerMeter();
        double scale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        if (Double.isFinite(scale) && Double.isFinite(mapScale)) {
            double s = ScalingUtils.calculateScale(ICON_SIZE_IN_PIXELS, MAX_ICON_SIZE_IN_METERS,
                    MIN_ICON_SIZE_IN_PIXELS, mapScale, scale, scaleOverride) * 2;

            double c = (0.8 * s) + (0.1 * s);
            labelOffsetProperty.set(c / (scaleOverride.isPresent() ? scaleOverride.get() : 1.0));

            iconScale.setX(s);
            iconScale.setY(s);
        }
    }

    @Override
    protected InterfererNode createObjectNode(InterfererData accessPointColor) {
        return new InterfererNode(accessPointColor, iconScale, light, iconRotate);
    }

    @Override
    protected void updateObjectNode(InterfererNode objectNode, InterfererData interfererData) {
        objectNode.updateFrom(interfererData);
    }

    @Override
    public Map<ID, InterfererData> getFloorPlanDataByFloorId(ID mapId) {
        return this.interfererDatasByMapId.get(mapId);
    }

    public Map<ID, InterfererData> getOrCreateFloorPlanData(final ID floorPlanId) {
        return this.interfererDatasByMapId.computeIfAbsent(floorPlanId, f -> new HashMap<>());
    }
}
