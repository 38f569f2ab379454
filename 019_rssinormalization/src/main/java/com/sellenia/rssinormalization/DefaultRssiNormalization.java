/*
 * Maps between measured and reference RSSI values for one named normalization. Samples go to a
 * function builder through addMeasurement, and completeMeasurements builds the function from them.
 * Only after that do the two lookup methods work; before it they throw IllegalStateException.
 */
package com.sellenia.rssinormalization;

import com.sellenia.rssinormalization.function.Function;
import com.sellenia.rssinormalization.function.FunctionBuilder;

public class DefaultRssiNormalization implements RssiNormalization {

    private final String name;

    private final String description;

    private Integer sensitivity;

    private FunctionBuilder<Integer, Double> normalizationFunctionBuilder;

    /**
     * Stays null until completeMeasurements runs, and samples added later reach it only after
     * another completeMeasurements call.
     */
    private Function<Integer, Double> normalizationFunction = null;

    public DefaultRssiNormalization(String name, String desc, Integer sens) {
        this.name = name;
        description = desc;
        sensitivity = sens;
        normalizationFunctionBuilder = FunctionBuilder
            .integerToDoubleFunctionBuilder();
    }

    public void addMeasurement(int measured, double reference) {
        // Samples are keyed by measured value, with the reference value as the function's output.
        normalizationFunctionBuilder.addSample(measured, reference);
    }

    public void completeMeasurements() {
        normalizationFunction = normalizationFunctionBuilder.build();
    }

    @Override
    public Double getReferenceValue(int measuredValue) {
        if (normalizationFunction == null) {
            throw new IllegalStateException("Function not built!");
        }
        return normalizationFunction.evaluate(measuredValue);
    }

    @Override
    public Integer getMeasuredValue(double referenceValue) {
        if (normalizationFunction == null) {
            throw new IllegalStateException("Function not built!");
        }
        return normalizationFunction.inverse(referenceValue);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Integer getSensitivity() {
        return sensitivity;
    }

}
