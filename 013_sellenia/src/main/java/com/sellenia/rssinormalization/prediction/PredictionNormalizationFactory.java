/*
 * Keeps one process-wide prediction normalization provider. get builds it on first use from the
 * type currently set in VisualizationTweakControls, and wraps it so its conversion set is computed
 * only once. reset drops it, so the next get rebuilds it from the current type and offsets. Both
 * methods synchronize on the single instance.
 */
package com.sellenia.rssinormalization.prediction;

import com.sellenia.visualization.VisualizationTweakControls;
import com.sellenia.visualization.VisualizationTweakControls.PREDICTION_NORMALIZATION_TYPE;

/**
 * The prediction normalization of the type chosen in
 * {@link VisualizationTweakControls#predictionNormalizationTypeProperty}, built once and kept until
 * {@link #reset()} (called when the type or an offset changes).
 */
public final class PredictionNormalizationFactory {

    private static final PredictionNormalizationFactory INSTANCE = new PredictionNormalizationFactory();

    /**
     * Null until the first get, and again after each reset.
     */
    private PredictionNormalizationProvider provider;

    private PredictionNormalizationFactory() {
    }

    public static PredictionNormalizationFactory getInstance() {
        return INSTANCE;
    }

    public synchronized PredictionNormalizationProvider get() {
        if (provider == null) {
            // The type is read here and not at reset, so a type change takes effect only on the
            // next get.
            provider = cached(create(VisualizationTweakControls.predictionNormalizationTypeProperty.get()));
        }
        return provider;
    }

    public synchronized void reset() {
        provider = null;
    }

    private static PredictionNormalizationProvider create(PREDICTION_NORMALIZATION_TYPE type) {
        // No type chosen means predictions stay as they are.
        if (type == null) {
            return new NoPredictionNormalizationProvider();
        }
        switch (type) {
        case THREE_OFFSETS:
            return new ThreeOffsetPredictionNormalizationProvider();
        case MAP_CHANNEL_BASED:
            return new FileBasedChannelPredictionNormalizationProvider();
        // Any enum value not named above also falls back to the range-based file provider.
        case RANGE_CHANNEL_BASED:
        default:
            return new FileBasedRangePredictionNormalizationProvider();
        }
    }

    private static PredictionNormalizationProvider cached(PredictionNormalizationProvider provider) {
        return new PredictionNormalizationProvider() {
            // Filled on the first call and then returned as is; reset throws away the whole
            // wrapper, so a fresh set is built after it.
            private volatile com.sellenia.wifi.normalization.RssiConversionFunctionSet functions;

            @Override
            public com.sellenia.wifi.normalization.RssiConversionFunctionSet getPredictionNormalizationFunctions() {
                if (functions == null) {
                    functions = provider.getPredictionNormalizationFunctions();
                }
                return functions;
            }
        };
    }
}
