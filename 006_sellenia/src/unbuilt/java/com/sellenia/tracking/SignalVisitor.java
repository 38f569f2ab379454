/*
 * Merges one channel's observations into accumulators that are visited in ascending index order.
 */
package com.sellenia.tracking;

class SignalVisitor implements Visitor {

    int cursor;

    int lastId;

    final ValuedState source;

    final int channel;

    final double weight;

    final ObservationUpdater context;

    SignalVisitor(ObservationUpdater observationUpdater, ValuedState channelObservation, int channelID,
            double weight2) {
        context = observationUpdater;
        source = channelObservation;
        channel = channelID;
        weight = weight2;
        cursor = -1;
        lastId = -1;
    }

    public boolean visit(WeightedSummary accum) {
        // Moves the cursor forward until the entry id reaches the accumulator's index. Because the
        // cursor never rewinds, entries must be sorted by id and each visitor serves one pass. An
        // id of -1 marks the end.
        while (cursor < source.size() && lastId < accum.index) {
            cursor++;
            if (cursor >= source.size()) {
                lastId = -1;
                break;
            }
            lastId = context.listener.getEntry(channel, cursor).getIdNumber();
        }
        if (lastId == accum.index && source.hasValue(cursor)) {
            accum.addSample(source.getValue(cursor), source.getScale() * source.valueAt(cursor),
                    weight);
        }
        else if (lastId == accum.index && source.isMissing(cursor)) {
            // A missing reading is still counted, as NaN, with the channel weight.
            accum.add(Float.NaN, weight);
        }
        return true;
    }

    public boolean accepts(SignalFilter target) {
        return true;
    }
    

}
