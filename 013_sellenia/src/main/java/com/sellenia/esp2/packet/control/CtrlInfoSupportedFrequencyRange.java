package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Not a control object: it does not extend AbstractCtrlEspObject and has no header entry, type,
 * subtype or getDatas. It is used as the element type of supFreqRanges in
 * CtrlInfoSpecAnInfoRespObject, which points at this class's DATA_FIELDS. The setters accept any
 * long, and nothing here checks that freqLow does not exceed freqHi or that a Min does not exceed
 * its Max.
 */
public class CtrlInfoSupportedFrequencyRange  {
    /**
     * All data fields as a map of [Field id, field metadata]
     */
    public static final Map<Integer, EspPacketField> DATA_FIELDS;
    
    static {
        // Only freqLow and freqHi are mandatory. Every other limit may stay unset, so readers must
        // handle Optional.empty() for all of them.
        final HashMap<Integer, EspPacketField> map = new HashMap<>();
        // INT64 values held as long, so the full 64-bit range can be set.
        map.put(16, new EspPacketField(EspFieldType.INT64, "freqLow", true));
        map.put(17, new EspPacketField(EspFieldType.INT64, "freqHi", true));
        map.put(18, new EspPacketField(EspFieldType.INT32, "rangeGroup", false));
        // Each quantity has a Min and Max pair at ids 32 to 39: sampling bandwidth 32 and 33,
        // resolution bandwidth 34 and 35, listen time 36 and 37, delay time 38 and 39. Each also
        // has an options list at ids 48 to 51 in the same order, so 48 belongs with 32 and 33, and
        // 51 with 38 and 39.
        map.put(32, new EspPacketField(EspFieldType.INT64, "samplingBwMin", false));
        map.put(33, new EspPacketField(EspFieldType.INT64, "samplingBwMax", false));
        // INT64_ARR fields are held as long[]. The setter stores the caller's array without
        // copying, and the getter returns that same array, so later changes by either side show in
        // this object. An empty array still counts as set.
        map.put(48, new EspPacketField(EspFieldType.INT64_ARR, "samplingBwOptions", false));
        // Resolution bandwidth ids 34, 35 and 49 sit between the sampling and listen time entries
        // in the put calls. Only the ids matter, since HashMap keeps no put order.
        map.put(34, new EspPacketField(EspFieldType.INT64, "resolutionBwMin", false));
        map.put(35, new EspPacketField(EspFieldType.INT64, "resolutionBwMax", false));
        map.put(49, new EspPacketField(EspFieldType.INT64_ARR, "resolutionBwOptions", false));
        map.put(36, new EspPacketField(EspFieldType.INT64, "listenTimeMin", false));
        map.put(37, new EspPacketField(EspFieldType.INT64, "listenTimeMax", false));
        map.put(50, new EspPacketField(EspFieldType.INT64_ARR, "listenTimeOptions", false));
        map.put(38, new EspPacketField(EspFieldType.INT64, "delayTimeMin", false));
        map.put(39, new EspPacketField(EspFieldType.INT64, "delayTimeMax", false));
        map.put(51, new EspPacketField(EspFieldType.INT64_ARR, "delayTimeOptions", false));
        
        DATA_FIELDS = Collections.unmodifiableMap(map);
    }
    
    /**
     * @property 16:freqLow:mandatory
     * Spectrum analyzer lower frequency
     */
    private Optional<Long> freqLow = Optional.empty();
	/**
     * Spectrum analyzer lower frequency
     */
    public Optional<Long> getFreqLow() { return this.freqLow; }
    /**
     * Spectrum analyzer lower frequency
     */
    public void setFreqLow(long freqLow) { this.freqLow = Optional.of(freqLow); }
    /**
     * Spectrum analyzer lower frequency
     */
    public void unsetFreqLow() { this.freqLow = Optional.<Long>empty(); }
	/**
     * @property 17:freqHi:mandatory
     * Spectrum analyzer higher frequency
     */
    private Optional<Long> freqHi = Optional.empty();
	/**
     * Spectrum analyzer higher frequency
     */
    public Optional<Long> getFreqHi() { return this.freqHi; }
    /**
     * Spectrum analyzer higher frequency
     */
    public void setFreqHi(long freqHi) { this.freqHi = Optional.of(freqHi); }
    /**
     * Spectrum analyzer higher frequency
     */
    public void unsetFreqHi() { this.freqHi = Optional.<Long>empty(); }
	/**
     * @property 18:rangeGroup:optional
     * Range group
     */
    private Optional<Integer> rangeGroup = Optional.empty();
	/**
     * Range group
     */
    public Optional<Integer> getRangeGroup() { return this.rangeGroup; }
    /**
     * Range group
     */
    public void setRangeGroup(int rangeGroup) { this.rangeGroup = Optional.of(rangeGroup); }
    /**
     * Range group
     */
    public void unsetRangeGroup() { this.rangeGroup = Optional.<Integer>empty(); }
	/**
     * @property 32:samplingBwMin:optional
     * Sampling bandwidth minimum
     */
    private Optional<Long> samplingBwMin = Optional.empty();
	/**
     * Sampling bandwidth minimum
     */
    public Optional<Long> getSamplingBwMin() { return this.samplingBwMin; }
    /**
     * Sampling bandwidth minimum
     */
    public void setSamplingBwMin(long samplingBwMin) { this.samplingBwMin = Optional.of(samplingBwMin); }
    /**
     * Sampling bandwidth minimum
     */
    public void unsetSamplingBwMin() { this.samplingBwMin = Optional.<Long>empty(); }
	/**
     * @property 33:samplingBwMax:optional
     * Sampling bandwidth maximum
     */
    private Optional<Long> samplingBwMax = Optional.empty();
	/**
     * Sampling bandwidth maximum
     */
    public Optional<Long> getSamplingBwMax() { return this.samplingBwMax; }
    /**
     * Sampling bandwidth maximum
     */
    public void setSamplingBwMax(long samplingBwMax) { this.samplingBwMax = Optional.of(samplingBwMax); }
    /**
     * Sampling bandwidth maximum
     */
    public void unsetSamplingBwMax() { this.samplingBwMax = Optional.<Long>empty(); }
	/**
     * @property 48:samplingBwOptions:optional
     * Sampling bandwidth options
     */
    private Optional<long[]> samplingBwOptions = Optional.empty();
	/**
     * Sampling bandwidth options
     */
    public Optional<long[]> getSamplingBwOptions() { return this.samplingBwOptions; }
    /**
     * Sampling bandwidth options
     */
    public void setSamplingBwOptions(long[] samplingBwOptions) { this.samplingBwOptions = Optional.of(samplingBwOptions); }
    /**
     * Sampling bandwidth options
     */
    public void unsetSamplingBwOptions() { this.samplingBwOptions = Optional.<long[]>empty(); }
	/**
     * @property 34:resolutionBwMin:optional
     * Resolution bandwidth minimum
     */
    private Optional<Long> resolutionBwMin = Optional.empty();
	/**
     * Resolution bandwidth minimum
     */
    public Optional<Long> getResolutionBwMin() { return this.resolutionBwMin; }
    /**
     * Resolution bandwidth minimum
     */
    public void setResolutionBwMin(long resolutionBwMin) { this.resolutionBwMin = Optional.of(resolutionBwMin); }
    /**
     * Resolution bandwidth minimum
     */
    public void unsetResolutionBwMin() { this.resolutionBwMin = Optional.<Long>empty(); }
	/**
     * @property 35:resolutionBwMax:optional
     * Resolution bandwidth maximum
     */
    private Optional<Long> resolutionBwMax = Optional.empty();
	/**
     * Resolution bandwidth maximum
     */
    public Optional<Long> getResolutionBwMax() { return this.resolutionBwMax; }
    /**
     * Resolution bandwidth maximum
     */
    public void setResolutionBwMax(long resolutionBwMax) { this.resolutionBwMax = Optional.of(resolutionBwMax); }
    /**
     * Resolution bandwidth maximum
     */
    public void unsetResolutionBwMax() { this.resolutionBwMax = Optional.<Long>empty(); }
	/**
     * @property 49:resolutionBwOptions:optional
     * Resolution bandwidth options
     */
    private Optional<long[]> resolutionBwOptions = Optional.empty();
	/**
     * Resolution bandwidth options
     */
    public Optional<long[]> getResolutionBwOptions() { return this.resolutionBwOptions; }
    /**
     * Resolution bandwidth options
     */
    public void setResolutionBwOptions(long[] resolutionBwOptions) { this.resolutionBwOptions = Optional.of(resolutionBwOptions); }
    /**
     * Resolution bandwidth options
     */
    public void unsetResolutionBwOptions() { this.resolutionBwOptions = Optional.<long[]>empty(); }
	/**
     * @property 36:listenTimeMin:optional
     * Listen time minimum
     */
    private Optional<Long> listenTimeMin = Optional.empty();
	/**
     * Listen time minimum
     */
    public Optional<Long> getListenTimeMin() { return this.listenTimeMin; }
    /**
     * Listen time minimum
     */
    public void setListenTimeMin(long listenTimeMin) { this.listenTimeMin = Optional.of(listenTimeMin); }
    /**
     * Listen time minimum
     */
    public void unsetListenTimeMin() { this.listenTimeMin = Optional.<Long>empty(); }
	/**
     * @property 37:listenTimeMax:optional
     * Listen time maximum
     */
    private Optional<Long> listenTimeMax = Optional.empty();
	/**
     * Listen time maximum
     */
    public Optional<Long> getListenTimeMax() { return this.listenTimeMax; }
    /**
     * Listen time maximum
     */
    public void setListenTimeMax(long listenTimeMax) { this.listenTimeMax = Optional.of(listenTimeMax); }
    /**
     * Listen time maximum
     */
    public void unsetListenTimeMax() { this.listenTimeMax = Optional.<Long>empty(); }
	/**
     * @property 50:listenTimeOptions:optional
     * Listen time options
     */
    private Optional<long[]> listenTimeOptions = Optional.empty();
	/**
     * Listen time options
     */
    public Optional<long[]> getListenTimeOptions() { return this.listenTimeOptions; }
    /**
     * Listen time options
     */
    public void setListenTimeOptions(long[] listenTimeOptions) { this.listenTimeOptions = Optional.of(listenTimeOptions); }
    /**
     * Listen time options
     */
    public void unsetListenTimeOptions() { this.listenTimeOptions = Optional.<long[]>empty(); }
	/**
     * @property 38:delayTimeMin:optional
     * Delay time minimum
     */
    private Optional<Long> delayTimeMin = Optional.empty();
	/**
     * Delay time minimum
     */
    public Optional<Long> getDelayTimeMin() { return this.delayTimeMin; }
    /**
     * Delay time minimum
     */
    public void setDelayTimeMin(long delayTimeMin) { this.delayTimeMin = Optional.of(delayTimeMin); }
    /**
     * Delay time minimum
     */
    public void unsetDelayTimeMin() { this.delayTimeMin = Optional.<Long>empty(); }
	/**
     * @property 39:delayTimeMax:optional
     * Delay time maximum
     */
    private Optional<Long> delayTimeMax = Optional.empty();
	/**
     * Delay time maximum
     */
    public Optional<Long> getDelayTimeMax() { return this.delayTimeMax; }
    /**
     * Delay time maximum
     */
    public void setDelayTimeMax(long delayTimeMax) { this.delayTimeMax = Optional.of(delayTimeMax); }
    /**
     * Delay time maximum
     */
    public void unsetDelayTimeMax() { this.delayTimeMax = Optional.<Long>empty(); }
	/**
     * @property 51:delayTimeOptions:optional
     * Delay time options
     */
    private Optional<long[]> delayTimeOptions = Optional.empty();
	/**
     * Delay time options
     */
    public Optional<long[]> getDelayTimeOptions() { return this.delayTimeOptions; }
    /**
     * Delay time options
     */
    public void setDelayTimeOptions(long[] delayTimeOptions) { this.delayTimeOptions = Optional.of(delayTimeOptions); }
    /**
     * Delay time options
     */
    public void unsetDelayTimeOptions() { this.delayTimeOptions = Optional.<long[]>empty(); }
    
    /**
     * No field is set on construction. freqLow and freqHi stay empty until set, although they are
     * mandatory.
     */
    public CtrlInfoSupportedFrequencyRange() {
        super();
    }
    
    @Override
    public String toString() {
        // The long[] fields go through EspFieldText.longs and the scalar Optionals through EspFieldText.value; keep that split
        // when adding a field. Every field in DATA_FIELDS appears here.
        return "CtrlInfoSupportedFrequencyRange ["
            + "freqLow=" + EspFieldText.value(this.freqLow)
            + ", freqHi=" + EspFieldText.value(this.freqHi)
            + ", rangeGroup=" + EspFieldText.value(this.rangeGroup)
            + ", samplingBwMin=" + EspFieldText.value(this.samplingBwMin)
            + ", samplingBwMax=" + EspFieldText.value(this.samplingBwMax)
            + ", samplingBwOptions=" + EspFieldText.longs(this.samplingBwOptions)
            + ", resolutionBwMin=" + EspFieldText.value(this.resolutionBwMin)
            + ", resolutionBwMax=" + EspFieldText.value(this.resolutionBwMax)
            + ", resolutionBwOptions=" + EspFieldText.longs(this.resolutionBwOptions)
            + ", listenTimeMin=" + EspFieldText.value(this.listenTimeMin)
            + ", listenTimeMax=" + EspFieldText.value(this.listenTimeMax)
            + ", listenTimeOptions=" + EspFieldText.longs(this.listenTimeOptions)
            + ", delayTimeMin=" + EspFieldText.value(this.delayTimeMin)
            + ", delayTimeMax=" + EspFieldText.value(this.delayTimeMax)
            + ", delayTimeOptions=" + EspFieldText.longs(this.delayTimeOptions)
            + "]";
    }
}
