/*
 * Holds one immutable name, value and score, with value equality and a short text form.
 */
package com.sellenia.math.quality;

import java.util.Objects;

/**
 * The quality score of one variable: its name, its value and the score the value got (0..100).
 */
public class VariableQualityScore
{
    private final String name;
    private final double variableValue;
    private final double variableScore;

    public VariableQualityScore(String name, double variableValue, double variableScore)
    {
        this.name = name;
        this.variableValue = variableValue;
        this.variableScore = variableScore;
    }

    public String getName()
    {
        return name;
    }

    public double getVariableValue()
    {
        return variableValue;
    }

    public double getVariableScore()
    {
        return variableScore;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof VariableQualityScore))
            return false;
        VariableQualityScore other = (VariableQualityScore) obj;
        // The values and scores must match exactly, so results of slightly different computations,
        // such as 0.1 + 0.2 and 0.3, are not equal.
        return name.equals(other.name) && variableValue == other.variableValue && variableScore == other.variableScore;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares.
        return Objects.hash(name, variableValue, variableScore);
    }

    @Override
    public String toString()
    {
        // A name of speed, a value of 12.5 and a score of 80.0 print as speed=12.5 (80.0).
        return name + "=" + variableValue + " (" + variableScore + ")";
    }
}
