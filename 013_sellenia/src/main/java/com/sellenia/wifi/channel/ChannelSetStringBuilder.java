package com.sellenia.wifi.channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes channels as primary numbers with runs joined into ranges: 1, 2, 3, 6 gives "1-3,6". Without
 * a range, channels follow each other when their numbers do; with one, when they are neighbours in
 * the range (so 36, 40, 44 of the 5 GHz channels give "36-44"). Expects start once, then add with
 * channels in ascending order, then end.
 */
public class ChannelSetStringBuilder {

    private final List<Integer> rangeNumbers;
    private final StringBuilder sb = new StringBuilder();
    private Channel previous;
    private boolean buildingRange;

    public ChannelSetStringBuilder() {
        this.rangeNumbers = null;
    }

    public ChannelSetStringBuilder(ChannelSet range) {
        this.rangeNumbers = new ArrayList<>();
        for (Channel each : range) {
            rangeNumbers.add(each.getPrimaryNumber());
        }
    }

    public void start(Channel channel) {
        sb.append(channel.getPrimaryNumber());
        previous = channel;
    }

    public void add(Channel channel) {
        if (follows(previous, channel)) {
            buildingRange = true;
        } else {
            if (buildingRange) {
                closeRange();
            }
            sb.append(",");
            sb.append(channel.getPrimaryNumber());
        }
        previous = channel;
    }

    private boolean follows(Channel first, Channel second) {
        if (rangeNumbers == null) {
            return first.getPrimaryNumber() + 1 == second.getPrimaryNumber();
        }
        int index = rangeNumbers.indexOf(first.getPrimaryNumber());
        return index >= 0 && index + 1 < rangeNumbers.size() && rangeNumbers.get(index + 1) == second.getPrimaryNumber();
    }

    private void closeRange() {
        sb.append("-");
        sb.append(previous.getPrimaryNumber());
        buildingRange = false;
    }

    public String end() {
        if (buildingRange) {
            closeRange();
        }
        return sb.toString();
    }
}
