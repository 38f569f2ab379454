/*
 * Walks a SurveyRecorder's blocks of entries and yields one record per entry, holding the entry's
 * valid values stored by quantity id. Timestamps are rebuilt by adding each entry's index to a
 * running time that starts at the recorder's first timestamp. The same SlotRecord, Accumulator and
 * ValueStore are reused for every element, so a caller must copy what it needs before calling next
 * again.
 */
package com.sellenia.engine;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the slot records of a survey recorder.
 */
class ObservationIterator implements Iterator {

    final SurveyRecorder source;
    int groupIndex;
    int sampleIndex;
    SlotRecord result;
    Accumulator accumulator;
    ValueStore valueStore;
    /**
     * prepared means the lookahead for the current position is done; hasPending means that
     * lookahead found an element.
     */
    boolean prepared;
    boolean hasPending;
    long curTime;

    ObservationIterator(SurveyRecorder source) {
        this.source = source;
        groupIndex = 0;
        sampleIndex = 0;
        result = new SlotRecord(source.owner);
        accumulator = new Accumulator();
        valueStore = accumulator.create(source.owner.quantityService.getLocationDependentQuantityCount(), 0L);
        prepared = false;
        hasPending = false;
        curTime = source.firstTimestamp;
    }

    public boolean hasNext() {
        if (!prepared) {
            prepare();
        }
        return hasPending;
    }

    private void prepare() {
        prepared = true;
        hasPending = false;
        // Empty blocks are skipped; the loop stops at the first entry found or when the blocks run
        // out.
        while (hasPending == false && groupIndex < source.blocks.size()) {
            SlotEntry sg = (SlotEntry) source.blocks.get(groupIndex);
            if (sampleIndex >= sg.entries.length) {
                ++groupIndex;
                sampleIndex = 0;
                continue;
            }
            WeightedEntry entry = sg.entries[sampleIndex++];
            ValueSet vals = entry.value;
            // Example: first timestamp 1000 and entry indexes 0, 5, 5 give times 1000, 1005, 1010.
            curTime = curTime + entry.index;
            valueStore.setTimestamp(curTime);
            valueStore.reset();
            for (int i = 0; i < vals.size(); ++i) {
                // Position i of the value set maps through the registry, keyed by the block index,
                // to a quantity id; invalid positions stay unset after the reset.
                int quantityId = source.owner.registry.getEntry(sg.index, i).getIdNumber();
                if (vals.isValid(i)) {
                    valueStore.storeValue(quantityId, vals.getValue(i), 1.0d);
                }
            }
            result.index = sg.index;
            result.result = accumulator;
            hasPending = true;
        }
    }

    public ObservationRecord next() {
        if (!prepared) {
            prepare();
        }
        if (!hasPending) {
            throw new NoSuchElementException();
        }
        // Clearing both flags makes the next hasNext or next advance to the following entry.
        prepared = false;
        hasPending = false;
        return result;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

}
