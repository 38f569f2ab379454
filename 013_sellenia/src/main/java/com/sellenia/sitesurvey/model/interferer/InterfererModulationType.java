/*
 * Lists the modulation schemes that an event's attributes can report, each with a readable label,
 * and UNKNOWN for a scheme that was not determined.
 */
package com.sellenia.sitesurvey.model.interferer;

public enum InterfererModulationType {
    UNKNOWN("Unknown modulation"),
    TONE("Tone / CW (Continuous Wave)"),
    VIDEO_GENERIC("Video (unspecified/undetermined)"),
    VIDEO_NTSC("NTSC Video (National Television Systems Committee)"),
    VIDEO_PAL("PAL Video (Phase Alternating Line)"),
    AM("AM (Amplitude Modulation)"),
    FM("FM (Frequency Modulation)"),
    FSK("FSK (Frequency Shift Keying)"),
    QAM("QAM (Quadrature Amplitude Modulation)"),
    OFDM("OFDM (Orthogonal Frequency Division Multiplexing)"),
    CHIRP("Chirp"),
    PSK("PSK (Phase Shift Keying)");
    
    private String description;
    
    private InterfererModulationType(String description) {
        this.description = description;
    }
    
    /**
     * Returns the label fixed in the constructor, which differs from name() and so cannot be used
     * for lookup.
     */
    public String describe() {
        return description;
    }
}
