/*
 * Tracks the object with the lowest score seen since the last reset, using NaN as the "nothing
 * yet" marker that hasValue() tests.
 */
package com.sellenia.util;

public class MinScoreSelector<ID> implements ScoreSelector<ID> {

    private double minScore = Double.NaN;

    private ID seletedObject = null;

    @Override
    public void update(ID obj, double score) {
        if (Double.isNaN(score) || obj == null) {
            return;
        }

        // Strict < keeps the first object on ties, and NaN scores or null objects never get here.
        if (Double.isNaN(minScore) || score < minScore) {
            minScore = score;
            seletedObject = obj;
        }
    }

    @Override
    public double getScore() {
        return minScore;
    }

    @Override
    public ID get() {
        return seletedObject;
    }

    @Override
    public void reset() {
        minScore = Double.NaN;
        seletedObject = null;
    }

    @Override
    public boolean hasValue() {
        return !Double.isNaN(minScore);
    }
}
