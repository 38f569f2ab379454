package com.sellenia.tracking;

// Written from its implementer SlotPool, the tag SlotContext.createTag hands out.

/**
 * Scratch scorers of one caller, one per measurement slot.
 */
public interface SlotHolder extends Tag {

    /**
     * Grows the holder to at least count slots.
     */
    void ensureSlots(int count);
}
