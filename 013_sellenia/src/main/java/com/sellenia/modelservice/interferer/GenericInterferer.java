/*
 * Groups what is known of one interfering device: its UUID, type string, power, the channels it
 * affects, its band and the set of detection events that located it. The fields are set once and
 * returned as the same objects.
 */
package com.sellenia.modelservice.interferer;

import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Power;
import java.util.Set;
import java.util.UUID;

/**
 * An interfering device of the project, with the detections that located it.
 */
public class GenericInterferer {

    private final UUID id;
    private final String type;
    private final Power power;
    /**
     * The affected channels and the band are stored apart from the events' own bands and frequency
     * intervals, and nothing here checks that they agree.
     */
    private final ChannelSet affectedChannels;
    private final FrequencyBand band;
    /**
     * The event set is stored and returned as passed in. Adding to or clearing the set a caller
     * holds changes this interferer's detections too.
     */
    private final Set<DetectedInterfererEvent> detectedEvents;

    public GenericInterferer(UUID id, String type, Power power, ChannelSet affectedChannels, FrequencyBand band, Set<DetectedInterfererEvent> detectedEvents) {
        this.id = id;
        this.type = type;
        this.power = power;
        this.affectedChannels = affectedChannels;
        this.band = band;
        this.detectedEvents = detectedEvents;
    }

    public UUID getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Power getPower() {
        return power;
    }

    public ChannelSet getAffectedChannels() {
        return affectedChannels;
    }

    public FrequencyBand getBand() {
        return band;
    }

    public Set<DetectedInterfererEvent> getDetectedEvents() {
        return detectedEvents;
    }
}
