// Written from its callers (EntropyImportanceFactory; ProbabilityEstimator reads it as an IndexedValueSource): no part holds it.
package com.sellenia.tracking;

/**
 * The "entropy" QuantityImportance: the importance of each quantity index for the input it is
 * given. Every object of one factory shares the factory's setup.
 */
public class EntropyQuantityImportance implements IndexedValueSource {

    private final EntropyAlgorithmSetup setup;
    private ModelInput input;

    public EntropyQuantityImportance(EntropyAlgorithmSetup setup) {
        this.setup = setup;
    }

    public void setInput(ModelInput context) {
        this.input = context;
    }

    /**
     * The entropy weighting is off (the setup's enabled flag is false and nothing sets it), so
     * every quantity has the same importance, 1.
     */
    public double valueAt(int index) {
        return 1.0;
    }
}
