package com.sellenia.math.quality;

import com.sellenia.math.util.BasicMathUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Provides quality score for multiple variate data of variables, ...
 */
public class MultiVariableQualityScore
{
    public static final double SCORE_LOWER_LIMIT = 0.001;
    public static final double SCORE_UPPER_LIMIT = 100.0;

    /**
     * Built with SCORE_LOWER_LIMIT rather than 0, so the constructor's limiting leaves it
     * unchanged. It has no variables. The builder returns it when values and functions don't
     * match.
     */
    public static final MultiVariableQualityScore ZERO_SCORE = new MultiVariableQualityScore(SCORE_LOWER_LIMIT, Collections.emptyList());
    private final double qualityScore;
    private final Set<VariableQualityScore> variableData;

    /**
     * Construct a quality value for multiple variables.
     *
     * @param qualityScore - product of the quality function values of each individual variable.
     * @param variableData - function values of each variable, cannot be null.
     */
    public MultiVariableQualityScore(double qualityScore, Collection<VariableQualityScore> variableData)
    {
        // The score is kept within SCORE_LOWER_LIMIT..SCORE_UPPER_LIMIT. For example, 250 is
        // stored as 100.
        this.qualityScore = BasicMathUtils.limit(qualityScore, SCORE_LOWER_LIMIT, SCORE_UPPER_LIMIT);
        // The input is copied into a set, so equal entries collapse and input order is lost. The
        // wrapper stops callers from changing the scores. A null collection throws
        // NullPointerException.
        this.variableData = Collections.unmodifiableSet(new HashSet<>(variableData));
    }

    /**
     * @return - the quality score.
     */
    public double getQualityScore()
    {
        return qualityScore;
    }

    /**
     * Allows to process each variable for transformations ...
     * @param action - called for each variable.
     */
    public void forEachVariable(Consumer<VariableQualityScore> action)
    {
        // Visit order follows the HashSet, not the order the variables were added in.
        variableData.forEach(action);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(qualityScore);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((variableData == null) ? 0 : variableData.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MultiVariableQualityScore other = (MultiVariableQualityScore) obj;
        // Compares bit patterns so equals agrees with hashCode: NaN equals NaN, and 0.0 differs
        // from -0.0.
        if (Double.doubleToLongBits(qualityScore) != Double.doubleToLongBits(other.qualityScore))
            return false;
        if (variableData == null) {
            if (other.variableData != null)
                return false;
        } else if (!variableData.equals(other.variableData))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "MultiVariableQualityScore [qualityScore=" + qualityScore + ", " + Arrays.toString(variableData.toArray()) + "]";
    }

}
