/*
 * Derives one observable AP radius from the map scale, the world-to-view transform's x scale and
 * an optional report factor. It hands out JavaFX bindings that size and place radio boxes as
 * multiples of that radius. revalidateScale writes the radius, and every binding returned tracks
 * it, so boxes resize without being rebuilt. The constructor computes the radius once, but later
 * transform or scale changes only reach it after followTransforms, and unfollowTransforms detaches
 * the same listener instances.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.accesspoint;

import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;

import java.util.Optional;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableDoubleValue;
import javafx.event.EventHandler;
import javafx.scene.transform.Transform;
import javafx.scene.transform.TransformChangedEvent;

/**
 * Calculates the location and size of different graphical elements on radio boxes.
 */
public class ApRadioGraphicsPositionManager {

    public static final double AP_NODE_RADIUS_IN_PIXELS = 30.0;
    public static final double AP_NODE_MAX_RADIUS_IN_METERS = 0.65;
    /**
     * We don't want AP nodes to reach zero size even if it is several meters
     * big in real dimensions.
     */
    public static final double AP_NODE_MIN_RADIUS_IN_PIXELS = AP_NODE_RADIUS_IN_PIXELS / 4.0;

    /**
     * Box sizes below are multiples of the AP radius: with a radius of 30 the normal box is 60
     * wide and 45 tall, and stacked boxes are 9 apart.
     */
    public static final double RADIO_BOX_X_MARGIN_RELATIVE = 0.6;
    public static final double RADIO_BOX_Y_MARGIN_RELATIVE = 0.3;
    public static final double RADIO_BOX_HEIGHT_RELATIVE = 1.5;
    public static final double RADIO_BOX_WIDTH_RELATIVE = 2.0;
    public static final double RADIO_BOX_WIDTH_RELATIVE_WIDE_CHANNEL = 4.75;
    public static final double RADIO_BOX_ROUNDING_RELATIVE = 0.5;
    public static final double RADIO_BOX_BORDER_RELATIVE = 0.2;
    public static final double RADIO_BOX_FONT_SIZE_RELATIVE = 1.0;

    private final Transform worldToViewTransform;
    private final ReadOnlyDoubleProperty mapScaleUnitsPerMeter;
    private final Optional<Double> reportScaleFactor;

    /**
     * Single source for every binding below; it keeps its previous value whenever revalidateScale
     * sees a non-finite zoom or scale.
     */
    private final DoubleProperty apRadius = new SimpleDoubleProperty();
    /**
     * Listeners are kept in fields so unfollowTransforms can remove exactly the instances that
     * followTransforms added.
     */
    private EventHandler<TransformChangedEvent> transformListener;
    private ChangeListener<Number> scaleListener;

    public ApRadioGraphicsPositionManager(Transform worldToViewTransform, ReadOnlyDoubleProperty mapScaleUnitsPerMeter, Optional<Double> reportScaleFactor) {
        this.worldToViewTransform = worldToViewTransform;
        this.mapScaleUnitsPerMeter = mapScaleUnitsPerMeter;
        this.reportScaleFactor = reportScaleFactor;
        transformListener = event -> revalidateScale();
        scaleListener = (obs, oldValue, newScaleValue) -> revalidateScale();
        // Initial computation, so the bindings have a value before any listener is attached.
        revalidateScale();
    }

    public void followTransforms() {
        worldToViewTransform.addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, transformListener);
        mapScaleUnitsPerMeter.addListener(scaleListener);
    }

    public void unfollowTransforms() {
        worldToViewTransform.removeEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, transformListener);
        mapScaleUnitsPerMeter.removeListener(scaleListener);
    }

    public void revalidateScale() {
        double mapScale = mapScaleUnitsPerMeter.get();
        // Only the transform's Mxx entry is read as the zoom.
        double zoom = worldToViewTransform.getMxx();
        // With a NaN or infinite zoom or scale the radius is left as it was instead of being set
        // to a non-finite value.
        if (Double.isFinite(zoom) && Double.isFinite(mapScale)) {
            apRadius.set(
                    ScalingUtils.calculateScale(
                            AP_NODE_RADIUS_IN_PIXELS,
                            AP_NODE_MAX_RADIUS_IN_METERS,
                            AP_NODE_MIN_RADIUS_IN_PIXELS,
                            mapScale,
                            zoom));
        }
        // The report factor is applied on top of the calculated radius; for example, 0.5 turns a
        // radius of 30 into 15.
        if (reportScaleFactor.isPresent()) {
            apRadius.set(apRadius.get() * reportScaleFactor.get());
        }
    }

    // Horizontal offsets include the AP radius itself plus the margin
    public ObservableDoubleValue radioBoxTopLeftX(DoubleProperty apCenterX) {
        // 1.6 is one radius plus the 0.6 X margin, so with radius 30 the box's left edge sits 48
        // to the right of the AP center.
        return apCenterX.add(apRadius.multiply(1.6));
    }

    public ObservableDoubleValue radioBoxCenterX(DoubleProperty apCenterX) {
        // 2.6 is 1.6 plus half of the 2.0 box width; with radius 30 the box center is 78 right of
        // the AP center.
        return apCenterX.add(apRadius.multiply(2.6));
    }

    public ObservableDoubleValue radioBoxCenterXForWideChannel(DoubleProperty apCenterX) {
        // 3.975 is 1.6 plus half of the 4.75 wide-channel box width.
        return apCenterX.add(apRadius.multiply(3.975));
    }

    /**
     * Returns the top of a stack of radiosCount boxes, each 1.5 radii tall with 0.3-radius gaps,
     * centered vertically on the AP; index does not affect the result. For 2 radios the anchor is
     * -(0.15 + 1.5) = -1.65 radii, so the stack spans -1.65 to +1.65.
     */
    private DoubleBinding radioYAnchor(int index, int radiosCount) {
        return apRadius.multiply(-RADIO_BOX_Y_MARGIN_RELATIVE / 2 * (radiosCount - 1))
                .add(apRadius.multiply(-RADIO_BOX_HEIGHT_RELATIVE / 2 * radiosCount));
    }

    public ObservableDoubleValue radioBoxTopLeftY(DoubleProperty apCenterY, int index, int radiosCount) {
        // Box i starts i * 1.8 radii below the anchor, with index 0 topmost; for 2 radios box 1
        // tops at -1.65 + 1.8 = 0.15 radii.
        return apCenterY.add(radioYAnchor(index, radiosCount)
                        .add(apRadius.multiply(index * (RADIO_BOX_HEIGHT_RELATIVE + RADIO_BOX_Y_MARGIN_RELATIVE))));
    }

    public ObservableDoubleValue radioBoxCenterY(DoubleProperty apCenterY, int index, int radiosCount) {
        // Same as the top-left Y plus half a box height, which is 0.75 radii.
        return apCenterY.add(radioYAnchor(index, radiosCount)
                        .add(apRadius.multiply(index * (RADIO_BOX_HEIGHT_RELATIVE + RADIO_BOX_Y_MARGIN_RELATIVE) + RADIO_BOX_HEIGHT_RELATIVE / 2)));
    }

    public ObservableDoubleValue radioBoxWidth() {
        return apRadius.multiply(RADIO_BOX_WIDTH_RELATIVE);
    }

    public ObservableDoubleValue radioBoxWidthForWideChannel() {
        return apRadius.multiply(RADIO_BOX_WIDTH_RELATIVE_WIDE_CHANNEL);
    }

    public ObservableDoubleValue radioBoxHeight() {
        return apRadius.multiply(RADIO_BOX_HEIGHT_RELATIVE);
    }

    public ObservableDoubleValue radioBoxRoundingRadius() {
        return apRadius.multiply(RADIO_BOX_ROUNDING_RELATIVE);
    }

    public ObservableDoubleValue radioBoxBorder() {
        return apRadius.multiply(RADIO_BOX_BORDER_RELATIVE);
    }

    public ObservableDoubleValue radioBoxFontSize(double font_size) {
        // The factor is 1.0 / font_size, so the result grows with the radius and shrinks as
        // font_size grows; for example, radius 30 with font_size 12 gives 2.5. font_size must be
        // nonzero.
        return apRadius.multiply(RADIO_BOX_FONT_SIZE_RELATIVE / font_size);
    }

}
