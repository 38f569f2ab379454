package com.sellenia.math.quality;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builder which should help to build instance of {@link MultiVariableQualityScore} with calculation
 * of overall quality
 *
 */
public class MultiVariableQualityScoreFunctionBuilder
{

    private final Map<String, QualityFunction> functionMap = new HashMap<>();
    private final Map<String, Double> valueMap = new HashMap<>();

    /**
     * Add a quality function for a specific variable name
     *
     * @param name - name of the variable, cannot be null.
     * @param function - quality function to be used for the variable, cannot be null.
     */
    public void addFunction(String name, QualityFunction function)
    {
        functionMap.put(name, function);
    }

    /**
     * @param name - name of the variable
     * @return The QualityFunction for the variable in question
     */
    public QualityFunction getFunction(String name)
    {
        return functionMap.get(name);
    }

    /**
     * @return names of the known variables.
     */
    public Set<String> getNames()
    {
        // This is a read-only view, so later addFunction calls show through it.
        return Collections.unmodifiableSet(functionMap.keySet());
    }

    /**
     * Delete any stored variable values
     */
    public void reset()
    {
        // Only values are cleared; the registered functions stay, so the builder can be reused for
        // the next sample.
        valueMap.clear();
    }

    /**
     * Store a value for a variable
     *
     * @param name - name of the variable
     * @param value - numeric value of the variable
     */
    public void addValue(String name, double value)
    {
        // NaN and infinities are dropped silently, and any earlier value for the name is kept. A
        // variable given only non-finite values counts as missing in build.
        if (Double.isFinite(value))
        {
            valueMap.put(name, value);
        }
    }

    /**
     * @param name - name of the variable
     * @return value for the variable name
     */
    public double getValue(String name)
    {
        Double value = valueMap.get(name);
        if (value != null)
        {
            return value;
        }
        // NaN here means no finite value was stored for the name.
        return Double.NaN;
    }

    /**
     * Calculates overall quality value
     *
     * @return MultiVariableQualityScore
     */
    public MultiVariableQualityScore build()
    {
        // Every function needs a value and every value needs a function. Otherwise the result is
        // ZERO_SCORE, not a partial product.
        if (!functionMap.keySet().equals(valueMap.keySet()))
        {
            return MultiVariableQualityScore.ZERO_SCORE;
        }

        List<VariableQualityScore> variableData = new ArrayList<>(functionMap.keySet().size());
        double result = 1.0d;
        // Calculate quality function value for each variable. Final value is the product of these values
        for (Map.Entry<String, Double> entry : valueMap.entrySet())
        {
            QualityFunction function = functionMap.get(entry.getKey());
            double varibleResult = function.getQuality(entry.getValue());
            // The per-variable score is on a 0..100 scale. For example, quality 0.8 is stored as
            // 80.
            variableData.add(new VariableQualityScore(entry.getKey(), entry.getValue().doubleValue(), 100.0 * varibleResult));
            // The overall score is the product: 0.8 and 0.5 give 0.4, reported as 40 before
            // limiting. One zero-quality variable pulls the total to the lower limit.
            result *= varibleResult;
        }
        return new MultiVariableQualityScore(100.0 * result, variableData);
    }
}
