/*
 * Holds a control request with type 0x02 and subtype 0x20 whose fields are an id, an enabled byte,
 * an optional delay and an array of CtrlConfigFrequencyRange elements. The 0x20 entry of DATA_MAP
 * is the only descriptor here that also takes an element class and that class's own map, so the
 * nested ranges are described by their own tags. Every instance shares the static map through
 * getDatas.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlConfigSpecAnConfigObject extends AbstractCtrlEspObject {
	
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		map.put(0x10, new EspPacketField(EspFieldType.INT32, "specAnId", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT8, "enabled", true));
		map.put(0x12, new EspPacketField(EspFieldType.INT64, "delayTime", false));
		// Keys 0x10 and 0x11 of the element map are the same numbers used here for specAnId and
		// enabled, so the two maps must not be merged.
		map.put(0x20, new EspPacketField(EspFieldType.OBJ_ARR, "freqRanges", false, CtrlConfigFrequencyRange.class, CtrlConfigFrequencyRange.DATA_MAP));
		
		DATA_MAP = Collections.unmodifiableMap(map);
		
	}
	
	private Optional<Integer> specAnId = Optional.empty();
	private Optional<Byte> enabled = Optional.empty();
	private Optional<Long> delayTime = Optional.empty();
    private Optional<CtrlConfigFrequencyRange[]> freqRanges = Optional.empty();
	
	
	public Optional<Integer> getSpecAnId() {
		return specAnId;
	}


	public void setSpecAnId(int specAnId) {
		this.specAnId = Optional.of(specAnId);
	}
	
	public void unsetSpecAnId() {
		this.specAnId = Optional.empty();
	}


	public Optional<Byte> getEnabled() {
		return enabled;
	}


	public void setEnabled(byte enabled) {
		this.enabled = Optional.of(enabled);
	}
	
	public void unsetEnabled() {
		this.enabled = Optional.empty();
	}

	public Optional<Long> getDelayTime() {
		return delayTime;
	}


	public void setDelayTime(long delayTime) {
		this.delayTime = Optional.of(delayTime);
	}
	
	public void unsetDelayTime() {
		this.delayTime = Optional.empty();
	}

	public Optional<CtrlConfigFrequencyRange[]> getFreqRanges() {
		return freqRanges;
	}


	/**
	 * Optional.of keeps the array reference, not a copy, so later changes to the array or its
	 * elements show through getFreqRanges; a null array throws NullPointerException.
	 */
	public void setFreqRanges(final CtrlConfigFrequencyRange[] freqRanges) {
		this.freqRanges = Optional.of(freqRanges);
	}

	public void unsetFreqRanges() {
		this.freqRanges = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x02;
	}

	@Override
	public int getSubtype() {
		return 0x20;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}


	@Override
	public String toString() {
		// The range array goes through EspFieldText.array, while the scalar fields go through
		// EspFieldText.value; the inherited id is left out.
		return "CtrlConfigSpecAnConfigObject [specAnId=" + EspFieldText.value(specAnId) + ", enabled="
				+ EspFieldText.value(enabled) + ", delayTime=" + EspFieldText.value(delayTime) + ", freqRanges="
				+ EspFieldText.array(freqRanges) + "]";
	}

}
