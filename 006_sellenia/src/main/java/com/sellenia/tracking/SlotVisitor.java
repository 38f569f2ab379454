package com.sellenia.tracking;

// Written from its callers (SlotFilter extends it; SlotGroup.visit and the visitors EstimateVisitor, DoubleLookupListener).
/**
 * Visits the groups of one location's slot data and their weighted summaries; each visit method
 * returns whether the entry was taken (a group's summaries are visited only when it is).
 */
public interface SlotVisitor {

    boolean visitSlot(SlotGroup group);

    boolean visitMeasurement(WeightedSummary summary);
}
