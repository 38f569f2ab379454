package com.sellenia.tracking;

// Written from its callers (SlotContext, SlotEntry and its sweep comparators fill it; AbstractSampler2 and
// ProbabilityCalculator read it).

/**
 * Collects, per measurement slot of a request, the candidate positions: key ranges (code, from,
 * to) with a weight, and finally the number of candidates to draw for the slot.
 */
public interface PositionSink {

    void begin(int slotCount, EstimateMarker marker);

    void assign(int slot, short code, int from, int to, double weight, EstimateMarker marker);

    void merge(int slot, short code, int from, int to, double weight, EstimateMarker marker);

    void split(int slot, short code, int from, int to, double weight, EstimateMarker marker);

    void accept(int slot, int candidateCount, double totalWeight, EstimateMarker marker);

    /**
     * @return the number of candidate positions of the slot
     */
    int getCount(int slot, EstimateMarker marker);

    /**
     * @return the position index of the slot's i-th candidate
     */
    int getIndex(int slot, int i, EstimateMarker marker);

    int countEntryNodes(int slot, EstimateMarker marker);

    int countExitNodes(int slot, EstimateMarker marker);
}
