/*
 * Lazily yields only signal strength measurements whose strength lies between -100 and 0 inclusive
 * and whose logical source has a known access point channel matching the scan channel. The
 * constructor drains the access point properties into a channel table, then looks ahead to the
 * first accepted measurement. next returns that look-ahead and fetches the following one, so
 * hasNext is just a null check.
 */
package com.sellenia.positioning.model.filter;

import com.sellenia.modelservice.SignalStrengthMeasurement;
import com.sellenia.modelservice.WlanAccessPointProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * Filters unknown and invalid signal strength measurements heard on the
 * wrong channels.
 */
public class SignalStrengthFilter implements Iterator<SignalStrengthMeasurement> {

    SignalStrengthMeasurement nextMeasurement = null;
    Iterator<SignalStrengthMeasurement> measurements;
    HashMap<UUID, Integer> channelsByLogicalSourceId = new HashMap<UUID, Integer>();
    private int minSignalStrength = -100;
    private int maxSignalStrength = 0;

    
    public SignalStrengthFilter(Iterator<SignalStrengthMeasurement> aMeasurements, Iterator<WlanAccessPointProperties> aWlanAccessPointPropertiesIterator) {
        // Map each known logical signal source to its access point channel.
        while (aWlanAccessPointPropertiesIterator.hasNext()) {
            WlanAccessPointProperties p = aWlanAccessPointPropertiesIterator.next();
            // A later entry for the same logical source id overwrites the earlier channel.
            channelsByLogicalSourceId.put(p.getLogicalSignalSourceId(), p.getAccessPointChannel());
        }
        measurements = aMeasurements;
        advance();
    }

    @Override
    public boolean hasNext() {
        return nextMeasurement != null;
    }

    @Override
    public SignalStrengthMeasurement next() {
        if (nextMeasurement == null)
            throw new NoSuchElementException();

        SignalStrengthMeasurement m = nextMeasurement;
        advance();
        return m;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
    private void advance() {
        nextMeasurement = null;
        // Loops until one measurement is accepted or the source runs dry; if none is accepted,
        // nextMeasurement stays null and iteration ends.
        while (measurements.hasNext() && nextMeasurement == null) {
            SignalStrengthMeasurement aMeasurement = measurements.next();
            if (aMeasurement.getSignalStrength() < minSignalStrength)
                continue;
            if (aMeasurement.getSignalStrength() > maxSignalStrength)
                continue;
            // Sources missing from the channel table give null here, and all their measurements
            // are dropped.
            Integer channel = channelsByLogicalSourceId.get(aMeasurement.getLogicalSignalSourceId());

            // A non-positive scan channel is accepted for any access point channel.
            if ((channel != null) && (aMeasurement.getScanChannel() <= 0|| aMeasurement.getScanChannel() == channel)) {
                // For access point channel 6, scan channels 6, 0 and -1 are accepted and 11 is
                // not.
                nextMeasurement = aMeasurement;
            }
        }
    }

}
