/*
 * Builds an integer-indexed table from the setup's evidence values between its min and max levels;
 * setup is assigned before populate because the overrides read it.
 */
package com.sellenia.tracking;

public class CountedRangeSeries extends IntRangeTable {

    private ValueEvidenceSetup setup;
    
    public CountedRangeSeries(ValueEvidenceSetup setup) {
        this.setup = setup;
        populate();
    }

    @Override
    protected double valueAt(int count) {
        return setup.evidenceAt(count);
    }

    @Override
    protected int getLastIndex() {
        return setup.getMaxLevel();
    }

    @Override
    protected int getFirstIndex() {
        return setup.getMinLevel();
    }
}
