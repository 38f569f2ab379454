/*
 * Forwards every Analyzer call to a wrapped delegate. While the delegate is null, queries answer
 * null or 0 and analysis calls do nothing. It also implements AnalyzerHook, whose reset replaces
 * the delegate.
 */
package com.sellenia.tracking;

public class DelegatingAnalyzer implements Analyzer, AnalyzerHook {
    /**
     * Package-visible and reassigned by reset, so the target of forwarding can change between
     * calls.
     */
    Analyzer delegate;

    public DelegatingAnalyzer(Analyzer delegate) {
        this.delegate = delegate;
    }

    @Override
    public AnalysisResult currentResult() {
        if (this.delegate != null) {
            return this.delegate.currentResult();
        }
        return null;
    }

    @Override
    public void analyzeTwo(int sample, int timeIncrement, AnalysisSink analysisSink, AnalysisResult priorResults) {
        if (this.delegate != null) {
            this.delegate.analyzeTwo(sample, timeIncrement, analysisSink, priorResults);
        }
    }

    @Override
    public void analyzeThree(int startSample, int endSample, int timeIncrement, AnalysisSink analysisSink, AnalysisResult priorResults) {
        if (this.delegate != null) {
            this.delegate.analyzeThree(startSample, endSample, timeIncrement, analysisSink, priorResults);
        }
    }

    @Override
    public int sampleCount() {
        if (this.delegate != null) {
            return this.delegate.sampleCount();
        }
        return 0;
    }

    @Override
    public ScoredPath pathAt(int timeIncrement, int pathIndex) {
        if (this.delegate != null) {
            return this.delegate.pathAt(timeIncrement, pathIndex);
        }
        return null;
    }

    @Override
    public int pathCost(int startSample, int endSample) {
        if (this.delegate != null) {
            return this.delegate.pathCost(startSample, endSample);
        }
        return 0;
    }

    /**
     * Swaps in Analyzer.NONE instead of null, so later calls go to that object rather than to the
     * null-case answers above.
     */
    @Override
    public void reset() {
        this.delegate = Analyzer.NONE;
    }
}
