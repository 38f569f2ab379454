package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.modelservice.MapPoint;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Map;

public class ErrorAverageEvaluator extends AbstractErrorEvaluator {
    private BaseConfiguration estimator;
    private AreaSource trainVectorCache;

    public ErrorAverageEvaluator(BaseConfiguration estimator) {
        super("ErrorAverage", new Average(), estimator);
        this.estimator = estimator;
    }
    @Override
    public void applyModules(Map positioningService) {
        super.applyModules(positioningService);
        trainVectorCache = (AreaSource)positioningService.get("trainVectorCache");
    }
    @Override
    protected double computeError(MapObjectRef trainVector, PositionHypothesis testVector) {
        // NaN means no error value: either no areas are loaded, or the estimate lies on another
        // map.
        if (trainVectorCache.areaCount() == 0) {
            return Double.NaN;
        }
        SurveyPoint realPosition = trainVector.getPosition();
        MapPoint estimatedMapPoint = testVector.getMapPoint();
        double gridResolution = slotResolver.resolve(realPosition.slot).getGridResolution();
        if (estimatedMapPoint.getMapId() == realPosition.getMapId()) {
            // The error is expressed in grid cells. For example, a distance of 6.0 at resolution
            // 2.0 gives 3.0.
            return realPosition.distance(estimatedMapPoint) / gridResolution;
        }
        return Double.NaN;
    }
}
