/*
 * Keeps an array of SlotEntry objects, each built with the shared context and its own index,
 * starting with three.
 */
package com.sellenia.tracking;

class SlotPool implements SlotHolder {
    final SlotContext context;
    SlotEntry[] slots;

    public SlotPool(SlotContext context) {
        this.context = context;
        this.slots = new SlotEntry[3];
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new SlotEntry(context, i);
        }
    }

    @Override
    public void ensureSlots(int count) {
        // Grows only, and a count at or below the current length changes nothing. For three slots
        // and a count of 5, entries 0 to 2 are kept as the same objects and entries 3 and 4 are
        // created.
        if (this.slots.length < count) {
            SlotEntry[] oldSlots = this.slots;
            this.slots = new SlotEntry[count];
            for (int i = 0; i < count; ++i) {
                if (i < oldSlots.length) {
                    this.slots[i] = oldSlots[i];
                    continue;
                }
                this.slots[i] = new SlotEntry(this.context, i);
            }
        }
    }
}
