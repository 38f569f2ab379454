package com.sellenia.tracking;

/**
 * Accepts or rejects slots.
 */

public interface SlotFilter
    extends SlotVisitor
{

    /**
     * Decides for each slot whether slotData passes this filter.
     */
    public boolean accepts(SlotData slotData);

}
