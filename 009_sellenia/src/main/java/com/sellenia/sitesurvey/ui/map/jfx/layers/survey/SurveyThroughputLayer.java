/*
 * Draws throughput survey data on the floor plan. A repository listener fills the per-map data map
 * held here, and the base layer turns those entries into nodes through createObjectNode and
 * updateObjectNode. Path width and the number-indicator scale live in one shared property and one
 * shared Scale transform that every node receives, so rescaling reaches all nodes without
 * rebuilding them. Both are recomputed whenever the world-to-view transform or the map scale
 * changes, and once at construction.
 */
package com.sellenia.sitesurvey.ui.map.jfx.layers.survey;

import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.recording.throughput.Throughput;
import com.sellenia.sitesurvey.ui.map.jfx.MapModel;
import com.sellenia.sitesurvey.ui.map.jfx.ScalingUtils;
import com.sellenia.sitesurvey.ui.map.jfx.label.ObjectNumberLabelLayer;
import com.sellenia.sitesurvey.ui.map.jfx.layers.AbstractFloorPlanObjectLayer;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.repository.EntityRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.transform.Scale;
import javafx.scene.transform.TransformChangedEvent;

public class SurveyThroughputLayer
    extends AbstractFloorPlanObjectLayer<AllSurveyThroughputsNode, AllSurveyThroughputsData> {


    /**
     * Widens the meter cap: 0.2 * 1.5 gives MAX_PATH_WIDTH_IN_METERS of 0.3.
     */
    private static final double WIDTH_MULTIPLIER = 1.5;

    // Settings for line width in pixels
    public static final double PATH_WIDTH_IN_PIXELS = 45.0;

    // Limits for line width
    public static final double MAX_PATH_WIDTH_IN_METERS = 0.2 * WIDTH_MULTIPLIER;
    public static final double MIN_PATH_WIDTH_IN_PIXELS = 4.5;


    /**
     * Shared by every node this layer creates and written only by revalidateScale, so a single set
     * restyles all paths.
     */
    private final DoubleProperty pathWidth = new SimpleDoubleProperty();
    /**
     * A single Scale instance handed to each node, so setting its X and Y resizes every number
     * indicator together.
     */
    private final Scale numberIndicatorScale = new Scale();


    // RAW DATA:
    final Map<ID, Map<ID, AllSurveyThroughputsData>> surveyThroughputDatasByMapId = new HashMap<>();
    private final Optional<ObjectNumberLabelLayer<Throughput>> numberLayer;


    public SurveyThroughputLayer(MapModel mapModel,
            Optional<Runnable> onDataChanged,
            SurveyRepository surveyRepository,
            Optional<ObjectNumberLabelLayer<Throughput>> numberLayer,
            Optional<Double> sizeMultiplier) {
        super(mapModel, onDataChanged);
        this.numberLayer = numberLayer;
        // The listener's init takes an EntityRepository, hence the cast of the survey repository.
        surveyRepository.addListener(new SurveyThroughputRepositoryListener(this, (EntityRepository) surveyRepository));
        mapModel.getMapTransformModel().getWorldToViewTransform().addEventHandler(
                TransformChangedEvent.TRANSFORM_CHANGED, event -> revalidateScale(sizeMultiplier));
        mapModel.mapScaleProperty().addListener((observable, oldValue, newValue) -> revalidateScale(sizeMultiplier));

        // Initial computation so the shared values are set before any transform or scale change
        // fires.
        revalidateScale(sizeMultiplier);
    }


    private void revalidateScale(Optional<Double> override) {
        double scaleFactor = getMapModel().getMapScaleUnitsPerMeter();
        // The horizontal scale component of the world-to-view transform serves as pixels per
        // meter.
        double pixelsPerMeter = getMapModel().getMapTransformModel().getWorldToViewTransform().getMxx();
        // A NaN or infinite input skips the update, leaving the previous width and indicator scale
        // in place.
        if (Double.isFinite(pixelsPerMeter) && Double.isFinite(scaleFactor)) {
            pathWidth.set(ScalingUtils.calculateScale(PATH_WIDTH_IN_PIXELS, MAX_PATH_WIDTH_IN_METERS, MIN_PATH_WIDTH_IN_PIXELS, scaleFactor, pixelsPerMeter, override));
            // Uses the same calculation with a base of 12, and dividing by 12 turns the size into
            // a factor: a result of 18 gives a scale of 1.5 on both axes.
            double circleSize = ScalingUtils.calculateScale(12, 1, 9, scaleFactor, pixelsPerMeter, override) / 12;
            numberIndicatorScale.setX(circleSize);
            numberIndicatorScale.setY(circleSize);
        }
    }


    // LAYER STUFF:

    @Override
    protected AllSurveyThroughputsNode createObjectNode(AllSurveyThroughputsData allSurveyThroughputsData) {
        // Passes the shared property and Scale rather than their current values, so later
        // rescaling still reaches this node.
        return new AllSurveyThroughputsNode(allSurveyThroughputsData, pathWidth, numberIndicatorScale, numberLayer);
    }

    @Override
    protected void updateObjectNode(AllSurveyThroughputsNode allSurveyThroughputsNode,
            AllSurveyThroughputsData allSurveyThroughputsData) {
        allSurveyThroughputsNode.updateFrom(allSurveyThroughputsData);
    }

    @Override
    public Map<ID, AllSurveyThroughputsData> getFloorPlanDataByFloorId(ID mapId) {
        // Returns null for a map that has no entry yet, since inner maps are created only through
        // the listener's getOrCreateFloorPlanData.
        return surveyThroughputDatasByMapId.get(mapId);
    }

}
