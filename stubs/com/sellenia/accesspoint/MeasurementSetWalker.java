/*
 * Stand-in for the visualization engine's propagation/obstacle model
 * (com.sellenia.accesspoint.MeasurementSetWalker, in no part; the engine's obfuscated classes are its internals).
 * Walks the surveys' measurement sets, each at its map point, for the allowed signal sources. Not rebuilt: visits
 * none.
 */
package com.sellenia.accesspoint;

import com.sellenia.modelservice.MapPoint;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.positioning.model.survey.SurveyModelService;

import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

public class MeasurementSetWalker {

    public interface MeasurementSet {

        List<SignalStrengthMeasurement> getMeasurements();
    }

    private final ModelService modelService;
    private final SurveyModelService surveyModelService;
    private final Set<?> allowedSignalSources;

    public MeasurementSetWalker(ModelService modelService, SurveyModelService surveyModelService, Set<?> allowedSignalSources) {
        this.modelService = modelService;
        this.surveyModelService = surveyModelService;
        this.allowedSignalSources = allowedSignalSources;
    }

    public void walk(BiConsumer<MapPoint, MeasurementSet> visitor) {
    }
}
