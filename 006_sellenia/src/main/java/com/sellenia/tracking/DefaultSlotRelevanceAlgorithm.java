// Written from its callers (SlotRelevanceObjectFactory): no part holds it.
package com.sellenia.tracking;

/**
 * The "default" SlotRelevanceAlgorithm that SlotRelevanceObjectFactory creates.
 */
public class DefaultSlotRelevanceAlgorithm {

    public DefaultSlotRelevanceAlgorithm() {
    }
}
