/*
 * Shows access point names as labels placed at each access point. Each label is offset by a
 * distance that follows the map scale and the zoom. Repository events arrive through
 * AccessPointNameLabelRepositoryListener, which builds one LabelData per access point and asks
 * this layer to redraw. Every label receives the same offset property. revalidateScale runs on
 * each view transform change and each map scale change, and updates that one shared value.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.AbstractLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.survey.repository.FilteredRepositoryProxy;
import com.sellenia.ui.graphics.layers.DefaultLayerController;

import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.transform.TransformChangedEvent;

public class AccessPointNameLabelLayer extends AbstractLabelLayer {
    /**
     * One instance, shared by every LabelData built here.
     */
    private final DoubleProperty labelOffsetProperty;
    private static final double AP_LABEL_OFFSET_FACTOR = 1.1;
    /**
     * Read by the repository listener: when false, only APs that are not Bluetooth-only get
     * labels; when true, only Bluetooth-only APs do.
     */
    boolean showBluetooth;
    /**
     * The listener reads this field back to reach its map ID index when it removes labels.
     */
    AccessPointNameLabelRepositoryListener accessPointRepositoryListener;

    public AccessPointNameLabelLayer(final MapModel mapModel,
                                     final AccessPointRepository accessPointRepository,
                                     final Optional<Runnable> spotlightCallback,
                                     final boolean showBluetooth,
                                     final DefaultLayerController layerController,
                                     final Optional<Double> labelDiameter) {
        // Wraps the repository in a FilteredRepositoryProxy and listens through it; the listener
        // also receives the unwrapped repository.
        this(mapModel, new FilteredRepositoryProxy<>(accessPointRepository), accessPointRepository, spotlightCallback, showBluetooth, layerController, labelDiameter);
    }

    public AccessPointNameLabelLayer(final MapModel mapModel,
                                     final FilteredRepositoryProxy<AccessPoint> proxy,
                                     final AccessPointRepository accessPointRepository,
                                     final Optional<Runnable> spotlightCallback,
                                     final boolean showBluetooth,
                                     final DefaultLayerController layerController,
                                     final Optional<Double> labelDiameter) {
        super(mapModel, spotlightCallback, labelDiameter);
        this.labelOffsetProperty = new SimpleDoubleProperty();
        this.showBluetooth = false;
        this.showBluetooth = showBluetooth;
        // Only the Bluetooth variant follows the layer controller's visibility; otherwise the
        // pane's visibility is left unchanged.
        if (this.showBluetooth) {
            layerController.addUpdateListener(() -> {
                getPane().setVisible(layerController.isLayerVisible());
            });
        }
        this.accessPointRepositoryListener = new AccessPointNameLabelRepositoryListener(this, accessPointRepository, getMapModel());
        proxy.addListener(accessPointRepositoryListener);
        this.getMapModel().getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, (event) -> {
            this.revalidateScale();
        });
        this.getMapModel().mapScaleProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            this.revalidateScale();
        });
        // Both calls run once at construction, because the handlers above fire only on later
        // changes.
        this.revalidateAllObjectsForCurrentMap();
        this.revalidateScale();
    }

    private void revalidateScale() {
        double mapScale = this.getMapModel().getMapScaleUnitsPerMeter();
        double viewScale = this.getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Skips the update when either scale is NaN or infinite, so the last offset is kept.
        if (Double.isFinite(viewScale) && Double.isFinite(mapScale)) {
            double baseDiameter = 30.0;
            double squaredMultiplier = 0.65;
            double maxSize = 7.5;
            double diameter = ScalingUtils.calculateScale(baseDiameter, squaredMultiplier, maxSize, mapScale, viewScale) * 2.0;
            // The offset is 0.88 times the diameter: if calculateScale returns 10, the diameter is
            // 20 and the offset 17.6.
            this.labelOffsetProperty.set(diameter * 0.8 * AP_LABEL_OFFSET_FACTOR);
        }

    }

    /**
     * A null name gives an empty Optional. The label is placed at the AP's point with
     * Pos.BOTTOM_CENTER and carries the shared offset property.
     */
    protected LabelData createLabelData(final AccessPoint ap) {
        return new LabelData(
                ap.getId(),
                ap.getMap().getId(),
                Optional.ofNullable(ap.getAccessPointNote().getName()),
                ap.getPosition().getPoint().getX(),
                ap.getPosition().getPoint().getY(),
                this.labelOffsetProperty,
                Pos.BOTTOM_CENTER);
    }
}
