/*
 * Draws attenuation areas on the floor plan and builds their labels, which show the height range
 * and the attenuation in dB/m. Two repository listeners registered in the constructor, first the
 * one for area types and then the one for areas, fill the per-floor data, the type colours and the
 * type copies that node creation and label text read on the JavaFX thread. The outline width is
 * recomputed whenever the view transform or map scale changes. A dashed gray rectangle previews a
 * rectangular area while it is being drawn, and a change of length unit rebuilds every label.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.attenuationarea;

import com.sellenia.locale.Localization;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.LabelData;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.LengthUnit;
import com.sellenia.accesspoint.LengthUnitSetting;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.transform.TransformChangedEvent;

public class AttenuationAreaLayer extends AbstractFloorPlanObjectLayer<AttenuationAreaNode, AttenuationAreaData> {

    /**
     * Passed to ScalingUtils.calculateScale; the pixel width also sets the dash length as a
     * multiple of the outline width.
     */
    private static final double PATH_WIDTH_IN_PIXELS = 3.0;
    private static final double MAX_PATH_WIDTH_IN_METERS = 0.3;
    private static final double MIN_PATH_WIDTH_IN_PIXELS = 1.5;

    final AttenuationAreaLabelLayer labelLayer;
    /**
     * Area id to its current label; lets the area listener find the label to add to or drop from
     * the label layer.
     */
    final Map<ID, LabelData> labelDatasById = new HashMap<>();
    /**
     * Floor id to the areas on that floor, keyed by area id.
     */
    final Map<ID, Map<ID, AttenuationAreaData>> attenuationAreaDatasByMap = new HashMap<>();
    private final DoubleProperty pathWidth = new SimpleDoubleProperty();
    /**
     * Type id to a colour property, shared with every node.
     */
    final Map<ID, ObjectProperty<Color>> areaColorByType = new HashMap<>();
    final Map<ID, AttenuationAreaType> typesJfx = new HashMap<>();
    private final Rectangle rectangularAreaCandidateNode;
    final SimpleDoubleProperty labelOffset = new SimpleDoubleProperty(0);
    /**
     * The unit used for label text, written and read on the JavaFX thread.
     */
    private LengthUnit currLengthUnitJfx = LengthUnit.METERS;

    public AttenuationAreaLayer(MapModel mapModel, Optional<Runnable> callBack, AttenuationAreaRepository attenuationAreaRepository, AttenuationAreaTypeRepository attenuationAreaTypeRepository, ObjectProperty<Optional<Rectangle2D>> rectangularAreaCandidateBoundsProperty, AttenuationAreaLabelLayer labelLayer, LengthUnitSetting lengthUnitSetting, Optional<Double> scale) {
        super(mapModel, callBack);

        this.labelLayer = labelLayer;

        this.rectangularAreaCandidateNode = new Rectangle();
        rectangularAreaCandidateNode.setFill(Color.TRANSPARENT);
        rectangularAreaCandidateNode.setStroke(Color.GRAY);
        rectangularAreaCandidateNode.strokeWidthProperty().bind(pathWidth);
        // The dash array needs an initial element because the listener below replaces index 0; it
        // keeps the dash length at three times the outline width.
        rectangularAreaCandidateNode.getStrokeDashArray().add(pathWidth.get() * PATH_WIDTH_IN_PIXELS);
        pathWidth.addListener((observable, oldValue, newValue) ->
                rectangularAreaCandidateNode.getStrokeDashArray().set(0, newValue.doubleValue() * PATH_WIDTH_IN_PIXELS));

        lengthUnitSetting.addUpdateListener(() -> {
            lengthUnitUpdated(lengthUnitSetting.getLengthUnit(), false);
        });

        // The first call only stores the unit, since no labels exist yet; later changes also
        // rebuild all labels.
        lengthUnitUpdated(lengthUnitSetting.getLengthUnit(), true);

        attenuationAreaTypeRepository.addListener(new AttenuationAreaTypeRepositoryListener(this, attenuationAreaTypeRepository));
        attenuationAreaRepository.addListener(new AttenuationAreaRepositoryListener(this, (EntityRepository) attenuationAreaRepository));

        // Both the view transform and the map scale feed the outline width, so either change
        // recomputes it.
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(TransformChangedEvent.TRANSFORM_CHANGED, e -> revalidateScale(scale));
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale(scale));

        rectangularAreaCandidateBoundsProperty.addListener((observable, oldValue, newValue) -> revalidateRectangularAreaCandidate(newValue));
        // Applies the current bounds once, so the rectangle is hidden or placed before any change
        // arrives.
        revalidateRectangularAreaCandidate(rectangularAreaCandidateBoundsProperty.get());

        revalidateScale(scale);
    }

    private void lengthUnitUpdated(LengthUnit updatedLengthUnit, boolean firstTime) {
        JavaFXUtil.runLaterInJfxThread(() -> {
            currLengthUnitJfx = updatedLengthUnit;
            if (!firstTime) {
                recreateAllLabels();
            }
        });
    }

    private void revalidateRectangularAreaCandidate(Optional<Rectangle2D> newValue) {
        if (newValue.isPresent()) {
            rectangularAreaCandidateNode.setX(newValue.get().getMinX());
            rectangularAreaCandidateNode.setY(newValue.get().getMinY());
            rectangularAreaCandidateNode.setWidth(newValue.get().getWidth());
            rectangularAreaCandidateNode.setHeight(newValue.get().getHeight());
            rectangularAreaCandidateNode.setVisible(true);
        } else {
            rectangularAreaCandidateNode.setVisible(false);
        }
    }

    private void revalidateScale(Optional<Double> scale) {
        double mapScaleUnitsPerMeter = getMapModel().getMapScaleUnitsPerMeter();
        double viewScale = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // Skips the update while either scale is not finite, keeping the last width.
        if (!Double.isFinite(viewScale) || !Double.isFinite(mapScaleUnitsPerMeter)) {
            return;
        }

        pathWidth.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS, MAX_PATH_WIDTH_IN_METERS, MIN_PATH_WIDTH_IN_PIXELS, mapScaleUnitsPerMeter, viewScale, scale));
    }

    @Override
    public void clearPane() {
        super.clearPane();
        // Adds the candidate rectangle back after the base class has cleared the pane, so the
        // preview still shows.
        getPane().getChildren().add(rectangularAreaCandidateNode);
    }

    @Override
    protected AttenuationAreaNode createObjectNode(AttenuationAreaData data) {
        // Every node gets the same width property and colour map.
        return new AttenuationAreaNode(data, pathWidth, areaColorByType);
    }

    @Override
    protected void updateObjectNode(AttenuationAreaNode node, AttenuationAreaData data) {
        node.updateFrom(data);
    }

    @Override
    public Map<ID, AttenuationAreaData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a floor that has no areas.
        return attenuationAreaDatasByMap.get(mapId);
    }

    private static String formatLength(Length length, LengthUnit lengthUnit) {
        // Zero, negative and NaN lengths give an empty string, which leaves that height out of the
        // label.
        if (!length.greaterThan(new Length(0)) || Double.isNaN(length.getValue())) {
            //Do not show label
            return new String();
        }
        final DecimalFormat decimalFormat = Localization.createDefaultDecimalFormat(1);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        if (lengthUnit.equals(LengthUnit.FEET)) {
            return LengthUnit.FEET.display(length, decimalFormat);
        } else {
            return LengthUnit.METERS.display(length, decimalFormat);
        }
    }

    /**
     * Builds the label text. Example: lower edge 0, upper edge 2.5 m, 3.46 dB/m gives only the
     * upper height, then the separator, then "3.5 dB/m". An unknown type yields an empty label.
     */
    String createLabelFor(AttenuationAreaData areaData) {
        AttenuationAreaType type = typesJfx.get(areaData.getTypeId());
        StringBuilder sb = new StringBuilder();

        String from = "";
        String to = "";

        if (type != null) {
            from = formatLength(type.getLowerEdgeHeightFromFloor(), currLengthUnitJfx);
            to = formatLength(type.getUpperEdgeHeightFromFloor(), currLengthUnitJfx);
            if (!from.isEmpty()) {
                sb.append(from).append(" - ");
            }
            if (!to.isEmpty()) {
                sb.append(to);
            }
            // The separator is added only when at least one height was printed.
            if (sb.length() > 0) {
                sb.append("  /  ");
            }

            double dbPerMeter = type.getAttenuationFactor().todBPerMeter();
            // Rounds half up to one decimal: 3.46 becomes round(34.6) / 10 = 3.5.
            double roundedTo1Decimal = Math.round(dbPerMeter * 10) / 10.0;

            sb.append(roundedTo1Decimal).append(" dB/m");
        }

        return sb.toString();
    }

    void recreateAllLabels() {
        // Rebuilds the labels of every floor, not just the shown one, so each shows the current
        // unit and type values.
        for (ID mapId : attenuationAreaDatasByMap.keySet()) {
            HashMap<ID, LabelData> labelsForThisFloor = new HashMap<>();
            attenuationAreaDatasByMap.get(mapId).forEach((id, data) -> {
                // Areas without a label position get no label.
                if (data.getLabelPosition() != null) {
                    LabelData labelData = new LabelData(id, data.getMapId(), Optional.of(createLabelFor(data)), data.getLabelPosition().getX(), data.getLabelPosition().getY(), labelOffset, Pos.CENTER);
                    labelDatasById.put(id, labelData);
                    labelsForThisFloor.put(id, labelData);
                }
            });
            labelLayer.getOrCreateLabelsByFloorId(mapId).putAll(labelsForThisFloor);
        }
        // Only the current map is revalidated; the other floors pick up their labels from the
        // stored maps.
        labelLayer.revalidateAllLabelsForCurrentMap();
    }
}
