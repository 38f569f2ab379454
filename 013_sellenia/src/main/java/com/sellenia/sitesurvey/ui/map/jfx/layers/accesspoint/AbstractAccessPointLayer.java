/*
 * Base layer for access point markers on the floor-plan map. It keeps per-floor maps of
 * AccessPointData keyed by access point ID, plus two shared sizing values that are handed to
 * nodes. The constructor hooks the world-to-view transform and the map scale, so any zoom or scale
 * change reruns revalidateScale, which rewrites apSizeProperty and numberIndicatorScale. When a
 * radio group is given, its update listener reads the member list and applies it to
 * selectedRadiosSet on the JavaFX thread, so listeners of that set run there. Subclasses create
 * the nodes; updating a node delegates to its updateFrom.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioGroup;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.MapScale;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.event.EventHandler;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public abstract class AbstractAccessPointLayer
        extends AbstractFloorPlanObjectLayer<AccessPointLayerNode, AccessPointData> {

    /**
     * Extra multiplier applied after the zoom-based sizing when present; empty means zoom-based
     * sizing only.
     */
    private final Optional<Double> reportScaleFactor;
    /**
     * Outer key is the floor (map) ID and inner key the access point ID; inner maps are created
     * lazily by getOrCreateFloorPlanData.
     */
    protected final Map<ID, Map<ID, AccessPointData>> accessPointDatasByMapId = new HashMap<>();
    /**
     * One Scale object for all number indicators; revalidateScale always writes the same factor to
     * X and Y.
     */
    protected final Scale numberIndicatorScale = new Scale();
    /**
     * AP marker diameter kept in step with zoom by revalidateScale; subclasses pass this same
     * property to every node they create.
     */
    protected final DoubleProperty apSizeProperty = new SimpleDoubleProperty();
    /**
     * Radios currently in the selected group; in this class only updateSelectedRadiosGroup writes
     * it, always on the JavaFX thread.
     */
    protected final ObservableSet<Radio> selectedRadiosSet = FXCollections.observableSet(new HashSet<>());

    public AbstractAccessPointLayer(final MapModel mapModel, final Optional<Runnable> exceptionHandler,
            final Optional<RadioGroup> selectedRadioGroup, final Optional<Double> forReport) {
        super(mapModel, exceptionHandler);
        reportScaleFactor = forReport;

        // recalculate scale when anything changes that can impact the scale of the AP nodes
        getMapModel().getMapTransformModel().getWorldToViewTransform()
                .addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, new EventHandler<>() {

                    @Override
                    public void handle(final TransformChangedEvent event) {
                        revalidateScale();
                    }
                });
        getMapModel().mapScaleProperty().addListener((final ObservableValue<? extends MapScale> observable,
                final MapScale oldScale, final MapScale newScale) -> {
            revalidateScale();
        });
        // Initial run so sizes are valid before any transform or scale event fires.
        revalidateScale();

        if (selectedRadioGroup.isPresent()) {
            selectedRadioGroup.get().addUpdateListener(() -> {
                // The member list is read on the listener's own thread; only the set update is
                // deferred to the JavaFX thread.
                final List<Radio> members = selectedRadioGroup.get().listMembers();
                JavaFXUtil.runLaterInJfxThread(() -> updateSelectedRadiosGroup(members));
            });
        }
    }

    /**
     * Makes the set equal to members with minimal change events: radios no longer in the group are
     * removed, new ones added, and radios in both fire nothing. Example: set {a,b} with members
     * [b,c] removes a and adds c.
     */
    private void updateSelectedRadiosGroup(final List<Radio> members) {
        selectedRadiosSet.retainAll(members);
        // The contains filter skips radios already present; a radio repeated in members is added
        // once because the set ignores repeats.
        members.stream().filter(r -> !selectedRadiosSet.contains(r)).forEach(selectedRadiosSet::add);
    }

    /**
     * Derives marker sizes from the map's units per meter and the Mxx entry of the world-to-view
     * transform, which is read as the zoom factor.
     */
    private void revalidateScale() {
        final double mapScale = getMapModel().getMapScaleUnitsPerMeter();
        final double transformScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();

        // While either input is NaN or infinite nothing is written, so the previous sizes stay in
        // place.
        if (Double.isFinite(transformScale) && Double.isFinite(mapScale)) {
            double apScale = ScalingUtils.calculateScale(30.0, 0.65, 7.5, mapScale, transformScale);
            // The marker diameter is twice the value returned by calculateScale.
            apSizeProperty.set(apScale * 2.0);

            // Dividing by 12, the first argument, normalises the result: if calculateScale returns
            // 12 then zoom is 1.0 and the indicator scale is 1.4; if it returns 6, zoom is 0.5 and
            // the scale 0.7.
            double zoom = ScalingUtils.calculateScale(12, 1.0, 9, mapScale, transformScale) / 12.0;
            double apScaleInverse = (zoom * 1.4);
            numberIndicatorScale.setX(apScaleInverse);
            numberIndicatorScale.setY(apScaleInverse);

            // The report factor multiplies the values just set, so this block must stay after
            // them; e.g. factor 2 doubles both the diameter and the indicator scale.
            if (reportScaleFactor.isPresent()) {
                apSizeProperty.set(apSizeProperty.get() * reportScaleFactor.get());
                numberIndicatorScale.setX(numberIndicatorScale.getX() * reportScaleFactor.get());
                numberIndicatorScale.setY(numberIndicatorScale.getY() * reportScaleFactor.get());
            }
        }
    }

    @Override
    protected void updateObjectNode(final AccessPointLayerNode objectNode, final AccessPointData objectData) {
        objectNode.updateFrom(objectData);

    }

    @Override
    public Map<ID, AccessPointData> getFloorPlanDataByFloorId(final ID floorId) {
        // Returns null for a floor with no entry yet, unlike getOrCreateFloorPlanData.
        return accessPointDatasByMapId.get(floorId);
    }

    @Override
    public void revalidateAllObjectsForCurrentMap() {
        super.revalidateAllObjectsForCurrentMap();
    }

    @Override
    public void layerDataInitialized() {
        super.layerDataInitialized();
    }

    @Override
    public void revalidateObjects(final Collection<AccessPointData> objectDatas,
            final Collection<AccessPointData> previousObjectDatas) {
        super.revalidateObjects(objectDatas, previousObjectDatas);
    }

    /**
     * Stores an empty map on first access, so callers can put data straight into the returned map
     * and it is kept.
     */
    public Map<ID, AccessPointData> getOrCreateFloorPlanData(final ID mapId) {
        return accessPointDatasByMapId.computeIfAbsent(mapId, id -> {
            return new HashMap<>();
        });
    }

}
