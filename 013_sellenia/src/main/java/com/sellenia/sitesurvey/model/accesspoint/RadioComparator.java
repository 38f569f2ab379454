package com.sellenia.sitesurvey.model.accesspoint;

import java.util.Comparator;
import java.util.Optional;

/**
 * Orders the radios of an access point: simulated radios by their index in the access point
 * where both have one, all others by band and channel (RadioBandChannelComparator).
 */
public class RadioComparator implements Comparator<Radio> {

    private final RadioBandChannelComparator bandChannelComparator = new RadioBandChannelComparator();

    @Override
    public int compare(Radio first, Radio second) {
        Optional<Integer> firstIndex = indexOf(first);
        Optional<Integer> secondIndex = indexOf(second);
        if (firstIndex.isPresent() && secondIndex.isPresent()) {
            int result = firstIndex.get().compareTo(secondIndex.get());
            if (result != 0) {
                return result;
            }
        }
        return bandChannelComparator.compare(first, second);
    }

    private static Optional<Integer> indexOf(Radio radio) {
        return radio.isSimulated() ? ((SimulatedRadio<?, ?>) radio).getAccessPointIndex() : Optional.empty();
    }
}
