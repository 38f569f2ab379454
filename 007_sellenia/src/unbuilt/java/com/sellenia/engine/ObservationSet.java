package com.sellenia.engine;

import com.sellenia.visualization.WLAN_BAND;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A read-only view over a list of SignalSource objects. Every index goes straight to the list, so
 * an out-of-range index throws IndexOutOfBoundsException.
 */
public class ObservationSet implements ObservationList {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    private List observations;
    private PlanningContext normalizer;
    private long referenceId;

    public ObservationSet(PlanningContext normalizer, List observations) {
        // Keeps the given list itself, so later changes to it show through here.
        this.observations = observations;
        this.normalizer = normalizer;
    }
    @Override
    public int getChannel(int index) {
        return ((SignalSource)observations.get(index)).getChannel();
    }
    @Override
    public int size() {
        return observations.size();
    }
    @Override
    public Location getMeasurement(int index) {
        return createMeasurement(((SignalSource)observations.get(index)).getBand(), getChannel(index));
    }
    private Location createMeasurement(WLAN_BAND band, int channelNumber) {
        return new Location(channelNumber, band);
    }
    @Override
    public long getTimestamp(int index) {
        return ((SignalSource)observations.get(index)).getId();
    }
    @Override
    public double getRssi(int index) {
        // Only simulated sources supply their own level. Other sources, and simulated ones whose
        // read fails, fall back to the default level for the source id. The failure is logged only
        // at debug level.
        if (((SignalSource)observations.get(index)).isSimulated()) {
            try {
                return ((SignalSource)observations.get(index)).getSignalLevel();
            } catch (AnalysisException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(e.getMessage());
                }
            }
        }
        return normalizer.getDefaultSignalLevel(((SignalSource)observations.get(index)).getId());
    }
    public WLAN_BAND getBand(int index) {
        return ((SignalSource)observations.get(index)).getBand();
    }
    public boolean isCalibrated(int index) {
        return ((SignalSource)observations.get(index)).isEnabled();
    }
    @Override
    public Measurement[] getSamples(int index) {
        return normalizer.getSampleCache().getSamples(((SignalSource)observations.get(index)));
    }
    public long getLocationId(int index) {
        return ((SignalSource)observations.get(index)).getPosition().getId();
    }
    @Override
    public boolean isValid(int index) {
        // Valid means enabled and located at the reference id. referenceId is 0 until
        // setReferenceId is called.
        if (this.isCalibrated(index) && this.getLocationId(index) == referenceId) {
            return true;
        }


        return false;
    }
    public void setReferenceId(long id) {
        referenceId = id;
    }
}
