/*
 * Keeps one observable access point radius and derives every radio box position and size from it
 * as JavaFX bindings, so labels grow and shrink together when the radius changes. The constructor
 * computes a first radius from the world-to-view transform's x scale and the map's units per
 * meter. followTransforms attaches listeners so that later zoom or map scale changes recompute it,
 * and unfollowTransforms detaches those same listener instances. Box offsets are expressed in
 * multiples of the radius, measured from a marker position that the caller supplies.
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
 * Simple helper class which does the geometry calculations for AP radio graphics
 */
public class ApRadioGraphicsPositionManager {
  /**
   * Target on-screen radius, passed to ScalingUtils.calculateScale together with a meter cap and a
   * pixel floor; the floor is a quarter of it, 7.5 pixels.
   */
  public static final double AP_NODE_RADIUS_IN_PIXELS = 30;
  public static final double AP_NODE_MAX_RADIUS_IN_METERS = 0.65;
  public static final double AP_NODE_MIN_RADIUS_IN_PIXELS = AP_NODE_RADIUS_IN_PIXELS / 4.0;

  /**
   * Horizontal gap between the marker and the box, in radii; with the marker's own radius the box
   * starts 1.6 radii to the right.
   */
  public static final double RADIO_BOX_X_MARGIN_RELATIVE = 2 * 0.3;
  public static final double RADIO_BOX_Y_MARGIN_RELATIVE = 0.3;

  public static final double RADIO_BOX_HEIGHT_RELATIVE = 1.5;
  public static final double RADIO_BOX_WIDTH_RELATIVE = 2.0;
  /**
   * Wide-channel boxes are 4.75 radii wide instead of 2.0, which also moves their centre further
   * right.
   */
  public static final double RADIO_BOX_WIDTH_RELATIVE_WIDE_CHANNEL = 4.75;
  public static final double RADIO_BOX_ROUNDING_RELATIVE = 1.5;
  public static final double RADIO_BOX_BORDER_RELATIVE = 0.2;
  public static final double RADIO_BOX_FONT_SIZE_RELATIVE = 1;

  private final Transform worldToViewTransform;
  private final ReadOnlyDoubleProperty mapScaleUnitsPerMeter;
  private final Optional<Double> reportScaleFactor;
  /**
   * Single source for every binding returned below; the geometry only changes when revalidateScale
   * writes here.
   */
  private final DoubleProperty apRadius = new SimpleDoubleProperty();

  /**
   * Held in fields so that unfollowTransforms can remove exactly the instances that
   * followTransforms added.
   */
  private EventHandler<TransformChangedEvent> transformListener;
  private ChangeListener<Number> scaleListener;

  public ApRadioGraphicsPositionManager(Transform worldToViewTransform,
                                        ReadOnlyDoubleProperty mapScaleUnitsPerMeter,
                                        Optional<Double> reportScaleFactor) {
    this.worldToViewTransform = worldToViewTransform;
    this.mapScaleUnitsPerMeter = mapScaleUnitsPerMeter;
    this.reportScaleFactor = reportScaleFactor;
    transformListener = event -> revalidateScale();
    scaleListener = (observable, oldValue, newValue) -> revalidateScale();

    // Gives the bindings a usable radius before any listener is attached.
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
    double mapScaleUnitsPerMeterValue = mapScaleUnitsPerMeter.get();
    double mapTransformScale = worldToViewTransform.getMxx();
    // If either input is NaN or infinite, the earlier radius stays in place instead of being
    // overwritten with a bad value.
    if (Double.isFinite(mapTransformScale) && Double.isFinite(mapScaleUnitsPerMeterValue)) {
      apRadius.set(ScalingUtils.calculateScale(AP_NODE_RADIUS_IN_PIXELS,
        AP_NODE_MAX_RADIUS_IN_METERS, AP_NODE_MIN_RADIUS_IN_PIXELS, mapScaleUnitsPerMeterValue, mapTransformScale));
    }
    // Applied after scaling, so report output is enlarged or reduced proportionally; for example a
    // radius of 10 with factor 2 becomes 20.
    if (reportScaleFactor.isPresent()) {
      apRadius.set(apRadius.get() * reportScaleFactor.get());
    }
  }

  public ObservableDoubleValue radioBoxTopLeftX(DoubleProperty markerXProperty) {
    // Left edge equals marker X plus 1.6 radii; at radius 10 that is marker X plus 16.
    return markerXProperty.add(apRadius.multiply(1 + RADIO_BOX_X_MARGIN_RELATIVE));
  }

  public ObservableDoubleValue radioBoxCenterX(DoubleProperty markerXProperty) {
    // Centre equals marker X plus 1.6 + 1.0 = 2.6 radii.
    return markerXProperty.add(apRadius.multiply(1 + RADIO_BOX_X_MARGIN_RELATIVE + RADIO_BOX_WIDTH_RELATIVE / 2.0));
  }

  public ObservableDoubleValue radioBoxCenterXForWideChannel(DoubleProperty markerXProperty) {
    // Centre equals marker X plus 1.6 + 2.375 = 3.975 radii.
    return markerXProperty.add(apRadius.multiply(1 + RADIO_BOX_X_MARGIN_RELATIVE + RADIO_BOX_WIDTH_RELATIVE_WIDE_CHANNEL / 2.0));
  }

  private DoubleBinding radioYAnchor(final int rowNumber, final int totalLines) {
    // Moves the top of the row stack up by half its total height, which centres the stack on
    // marker Y. For 3 lines: -0.75*3 - 0.15*2 = -2.55 radii, and the stack spans 3*1.5 boxes plus
    // 2*0.3 gaps = 5.1 radii.
    final double anchorMultiplier = -(RADIO_BOX_HEIGHT_RELATIVE / 2.0);
    final double lineBreakOffset = -0.15 * (totalLines - 1);
    return apRadius.multiply(lineBreakOffset).add(apRadius.multiply(anchorMultiplier * totalLines));
  }

  public ObservableDoubleValue radioBoxTopLeftY(DoubleProperty markerYProperty, final int rowNumber,
                                                final int totalLines) {
    // Each row is 1.8 radii below the previous one; with 3 lines, row 0 starts at -2.55 and row 2
    // at +1.05, so it ends at +2.55 radii.
    return markerYProperty.add(
      radioYAnchor(rowNumber, totalLines)
        .add(apRadius.multiply((RADIO_BOX_Y_MARGIN_RELATIVE + RADIO_BOX_HEIGHT_RELATIVE) * rowNumber)));
  }

  public ObservableDoubleValue radioBoxCenterY(DoubleProperty markerYProperty, final int rowNumber,
                                               final int totalLines) {
    // Same as the top edge plus half a box height (0.75 radii).
    return markerYProperty.add(
      radioYAnchor(rowNumber, totalLines)
        .add(apRadius.multiply((RADIO_BOX_Y_MARGIN_RELATIVE + RADIO_BOX_HEIGHT_RELATIVE) * rowNumber
          + RADIO_BOX_HEIGHT_RELATIVE / 2.0)));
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

  public ObservableDoubleValue radioBoxFontSize(double lineBreakFontFactor) {
    // Font size is the radius divided by the factor, so a factor of 2 halves the text; the factor
    // must be nonzero.
    return apRadius.multiply(1 / lineBreakFontFactor);
  }
}
