/*
 * Invalidates the wrapped hypothesis calculator's cache on every result callback; the result
 * itself is not read.
 */
package com.sellenia.engine;

class CompletionListener implements ResultCallback {
    final AbstractHypothesisCalculator target;

    CompletionListener(AbstractHypothesisCalculator target) {
        this.target = target;
    }

    public void onResult(PointEstimate result) {
        target.invalidateCache();
    }
}
