package com.sellenia.tracking;

/**
 * Supplies a double for each index from a ModelInput.
 */
public interface IndexedValueSource {

    void setInput(ModelInput context);

    double valueAt(int index);
}
