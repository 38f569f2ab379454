package com.sellenia.math.radio.threed;

import com.sellenia.rssinormalization.prediction.PredictionNormalizationFactory;
import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.wifi.normalization.IdentityRssiConversionFunctionSet;
import com.sellenia.wifi.normalization.RssiConversionFunctionSet;

import org.apache.log4j.Logger;

/**
 * Shared propagation constants and the choice of RSSI conversion applied to predicted signal
 * strengths.
 */
public interface PropagationService {

    static final Logger logger = Logger.getLogger(PropagationService.class);

    static final double DEFAULT_RECEIVER_HEIGHT_M = 1.0d;

    /**
     * Identity conversion: predicted values pass through unchanged.
     */
    static RssiConversionFunctionSet NO_PREDICTION_NORMALIZATION = IdentityRssiConversionFunctionSet.getInstance();

    // default offsets for predicted signal strength when prediction normalization is needed
    static final int DEFAULT_PREDICTION_NORMALIZATION_OFFSET_2_4GHz = -4;
    static final int DEFAULT_PREDICTION_NORMALIZATION_OFFSET_UNII1_5GHz = 4;
    static final int DEFAULT_PREDICTION_NORMALIZATION_OFFSET_OTHER_5GHz = 2;

    static final String PROPAGATION_MODEL = "FloorBasedPropagatedSlotModel";

    /**
     * @return air absorption for the given floor
     */
    public double getAirAbsorbtionForFloor(long floorId);

    /**
     * returns prediction normalization offsets to conform predictions with measurements
     */
    static RssiConversionFunctionSet getPredictionNormalizationFunctions()
    {
        return PredictionNormalizationFactory.getInstance().get().getPredictionNormalizationFunctions();
    }

    /**
     * Returns the identity conversion unless the adapter uses a mobile device offset or
     * prediction normalization is forced on; otherwise the registered prediction normalization.
     */
    public static RssiConversionFunctionSet getPredictionNormalization (WlanAdapterInfo currentClientAdapter)
    {
        // forcePredictionNormalization overrides the adapter: normalization applies when either is
        // set.
        if ((!currentClientAdapter.isMobileDeviceOffset()) && (!VisualizationTweakControls.forcePredictionNormalization.get())) {
            // no adapter specific adjustment or forced prediction normalization
            return IdentityRssiConversionFunctionSet.getInstance();
        }

        if (VisualizationTweakControls.forcePredictionNormalization.get()) {
            // Logged on every call while forced on, so this can repeat often.
            logger.info("Prediction normalization if forced on. 2.4GHz:" + VisualizationTweakControls.predictionOffset2_4GHz.get() + " UNII1:" + VisualizationTweakControls.predictionOffsetUNII1_5GHz.get() + " Upper 5GHz:" + VisualizationTweakControls.predictionOffsetOther5GHz.get());
        }

        // The mobile-offset and forced cases return the same factory functions as
        // getPredictionNormalizationFunctions.
        return PredictionNormalizationFactory.getInstance().get().getPredictionNormalizationFunctions();
    }

}
