/*
 * Carries the measured details of one interference detection: frequency, bandwidth and power
 * figures, duty, frequency deviation with its type, modulation type, pulse and phase timing,
 * symbol figures, addresses, a signature identifier and a transmit group id. Every field is a
 * boxed or String value that stays null until its setter runs, so an event may carry any subset of
 * them. Two nested enums give the frequency deviation type and modulation type codes, mapped
 * through getValue and fromValue.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): InterferenceDetectionEventAttributes.
 */
public class InterferenceDetectionEventAttributes {
    /**
     * The Double fields carry no unit or range check; whatever the caller stores, including
     * negatives or NaN, is returned unchanged.
     */
    private Double centerFrequency;
    private Double bandWidth;
    private Double power;
    private Double duty;
    private Double frequencyDeviation;
    /**
     * Stored apart from frequencyDeviation, so setting one neither sets nor clears the other, and
     * a deviation value can be present with a null type or the reverse.
     */
    private FrequencyDeviationTypeEnum frequencyDeviationType;
    private ModulationTypeEnum modulationType;
    private Double peakToAveragePowerRatio;
    /**
     * Integer and Long fields are boxed, so any unset value reads null, and unboxing it into int
     * or long throws NullPointerException.
     */
    private Integer bitsPerSymbol;
    private Double clockError;
    /**
     * Both addresses are kept as free-form Strings; no format is parsed or checked.
     */
    private String deviceAddress;
    private String networkAddress;
    /**
     * phaseOffset, pulseDuration and pulsePeriod are Longs stored without conversion, while
     * pulsesPerSecond is an Integer; no code here keeps pulsesPerSecond consistent with
     * pulsePeriod.
     */
    private Long phaseOffset;
    private Long pulseDuration;
    private Long pulsePeriod;
    private Integer pulsesPerSecond;
    /**
     * A Long like the timing fields above, set independently of signatureIdentifier.
     */
    private Long signatureFirstIdentified;
    private String signatureIdentifier;
    private Integer symbolRate;
    /**
     * Like the fields above it has no default and is not tied to any other field.
     */
    private Integer transmitGroupId;

    public Double getCenterFrequency() {
        return centerFrequency;
    }

    public void setCenterFrequency(Double centerFrequency) {
        this.centerFrequency = centerFrequency;
    }

    public Double getBandWidth() {
        return bandWidth;
    }

    public void setBandWidth(Double bandWidth) {
        this.bandWidth = bandWidth;
    }

    public Double getPower() {
        return power;
    }

    public void setPower(Double power) {
        this.power = power;
    }

    public Double getDuty() {
        return duty;
    }

    public void setDuty(Double duty) {
        this.duty = duty;
    }

    public Double getFrequencyDeviation() {
        return frequencyDeviation;
    }

    public void setFrequencyDeviation(Double frequencyDeviation) {
        this.frequencyDeviation = frequencyDeviation;
    }

    public FrequencyDeviationTypeEnum getFrequencyDeviationType() {
        return frequencyDeviationType;
    }

    public void setFrequencyDeviationType(FrequencyDeviationTypeEnum frequencyDeviationType) {
        this.frequencyDeviationType = frequencyDeviationType;
    }

    public ModulationTypeEnum getModulationType() {
        return modulationType;
    }

    public void setModulationType(ModulationTypeEnum modulationType) {
        this.modulationType = modulationType;
    }

    public Double getPeakToAveragePowerRatio() {
        return peakToAveragePowerRatio;
    }

    public void setPeakToAveragePowerRatio(Double peakToAveragePowerRatio) {
        this.peakToAveragePowerRatio = peakToAveragePowerRatio;
    }

    public Integer getBitsPerSymbol() {
        return bitsPerSymbol;
    }

    public void setBitsPerSymbol(Integer bitsPerSymbol) {
        this.bitsPerSymbol = bitsPerSymbol;
    }

    public Double getClockError() {
        return clockError;
    }

    public void setClockError(Double clockError) {
        this.clockError = clockError;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getNetworkAddress() {
        return networkAddress;
    }

    public void setNetworkAddress(String networkAddress) {
        this.networkAddress = networkAddress;
    }

    public Long getPhaseOffset() {
        return phaseOffset;
    }

    public void setPhaseOffset(Long phaseOffset) {
        this.phaseOffset = phaseOffset;
    }

    public Long getPulseDuration() {
        return pulseDuration;
    }

    public void setPulseDuration(Long pulseDuration) {
        this.pulseDuration = pulseDuration;
    }

    public Long getPulsePeriod() {
        return pulsePeriod;
    }

    public void setPulsePeriod(Long pulsePeriod) {
        this.pulsePeriod = pulsePeriod;
    }

    public Integer getPulsesPerSecond() {
        return pulsesPerSecond;
    }

    public void setPulsesPerSecond(Integer pulsesPerSecond) {
        this.pulsesPerSecond = pulsesPerSecond;
    }

    public Long getSignatureFirstIdentified() {
        return signatureFirstIdentified;
    }

    public void setSignatureFirstIdentified(Long signatureFirstIdentified) {
        this.signatureFirstIdentified = signatureFirstIdentified;
    }

    public String getSignatureIdentifier() {
        return signatureIdentifier;
    }

    public void setSignatureIdentifier(String signatureIdentifier) {
        this.signatureIdentifier = signatureIdentifier;
    }

    public Integer getSymbolRate() {
        return symbolRate;
    }

    public void setSymbolRate(Integer symbolRate) {
        this.symbolRate = symbolRate;
    }

    public Integer getTransmitGroupId() {
        return transmitGroupId;
    }

    public void setTransmitGroupId(Integer transmitGroupId) {
        this.transmitGroupId = transmitGroupId;
    }

    /**
     * Two deviation types; fromValue("PEAK") returns PEAK, and any other text, including "peak",
     * returns null.
     */
    public static enum FrequencyDeviationTypeEnum {
        PEAK("PEAK"),
        RMS("RMS");

        private final String value;

        FrequencyDeviationTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static FrequencyDeviationTypeEnum fromValue(String value) {
            for (FrequencyDeviationTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * Twelve modulation codes, with UNKNOWN as an explicit constant distinct from the null that
     * fromValue returns for an unlisted code.
     */
    public static enum ModulationTypeEnum {
        UNKNOWN("UNKNOWN"),
        TONE("TONE"),
        VIDEO_GENERIC("VIDEO_GENERIC"),
        VIDEO_NTSC("VIDEO_NTSC"),
        VIDEO_PAL("VIDEO_PAL"),
        AM("AM"),
        FM("FM"),
        FSK("FSK"),
        QAM("QAM"),
        OFDM("OFDM"),
        CHIRP("CHIRP"),
        PSK("PSK");

        private final String value;

        ModulationTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /** The constant with the given code, or null for a code this model does not know. */
        public static ModulationTypeEnum fromValue(String value) {
            // Exact match against each code in declaration order; "OFDM" returns OFDM on the tenth
            // comparison, and null returns null without throwing because equals is called on the
            // constant's code.
            for (ModulationTypeEnum each : values()) {
                if (each.value.equals(value)) {
                    return each;
                }
            }
            return null;
        }
    }
}
