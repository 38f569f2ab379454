/*
 * Tracks how much of a total area passes an evaluation and turns that amount into a percentage.
 */
package com.sellenia.sitesurvey.ui.planning;

class PlanEvaluationResult {

    double totalAreaSize;
    double totalSuccessAreaSize;

    public PlanEvaluationResult(final double totalAreaSize) {
        this.totalAreaSize = totalAreaSize;
    }

    public void addSuccess(double slotArea) {
        totalSuccessAreaSize += slotArea;
    }

    /**
     * A non-finite success total counts as zero; for example, 50 passing out of a total of 200
     * gives 25.0.
     */
    public double retrieveSuccessPercentage() {
        double sizeForPercentage = Double.isFinite(this.totalSuccessAreaSize) ?
            this.totalSuccessAreaSize :
            0.0
        ;

        return 100.0 * sizeForPercentage / totalAreaSize;
    }
}
