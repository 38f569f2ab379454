package com.sellenia.tracking;

import com.sellenia.positioning.quantity.QuantityIDSet;

// Written from its implementer SlotContext (what the "RelevanceAlgorithm" factory creates).

/**
 * A tracking component built from the positioning data store and the trained model, which then
 * fills the candidate positions of each measurement of a record into a position sink.
 */
public interface ComponentInitializer {

    void createProgressListener(EstimatorEvent event);

    void buildRanges(PositioningDataStore mapModel, ModelInput context) throws InterruptedException;

    /**
     * @return per-caller scratch state, to be handed back to fillRecord
     */
    Tag createTag();

    void fillRecord(ScoreSource record, QuantityIDSet quantities, Tag tag, PositionSink sink, EstimateMarker ref);
}
