/*
 * Describes one frequency range as six optional long values with their own tag map. It neither
 * extends AbstractCtrlEspObject nor has a type or subtype, and its map has no 0x00 id entry.
 * CtrlConfigSpecAnConfigObject passes this class and its DATA_MAP to the descriptor of its
 * freqRanges array, so instances of this class appear as elements of that array.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlConfigFrequencyRange {
	
	/**
	 * Tags come in two blocks, 0x10 and 0x11 for freqLow and freqHi and 0x20 to 0x23 for
	 * samplingBw, resolutionBw, listenTime and delayTime, all INT64 to match the long fields.
	 */
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		final Map<Integer, EspPacketField> map = new HashMap<>();
		
		
		map.put(0x10, new EspPacketField(EspFieldType.INT64, "freqLow", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT64, "freqHi", true));
		map.put(0x20, new EspPacketField(EspFieldType.INT64, "samplingBw", true));
		map.put(0x21, new EspPacketField(EspFieldType.INT64, "resolutionBw", true));
		map.put(0x22, new EspPacketField(EspFieldType.INT64, "listenTime", true));
		map.put(0x23, new EspPacketField(EspFieldType.INT64, "delayTime", true));
		
		// CtrlConfigSpecAnConfigObject reads this field in its own static block; touching a
		// non-constant static field makes Java initialize this class first, so the map is already
		// built when it is handed over.
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	/**
	 * Each value starts empty, and the setters store any long as given, with no range check and no
	 * ordering check between freqLow and freqHi.
	 */
	private Optional<Long> freqLow = Optional.empty();
	private Optional<Long> freqHi = Optional.empty();
	private Optional<Long> samplingBw = Optional.empty();
	private Optional<Long> resolutionBw = Optional.empty();
	private Optional<Long> listenTime = Optional.empty();
	private Optional<Long> delayTime = Optional.empty();
	
	public Optional<Long> getFreqLow() {
		return freqLow;
	}
	public void setFreqLow(long freqLow) {
		this.freqLow = Optional.of(freqLow);
	}
	public void unsetFreqLow() {
		this.freqLow = Optional.empty();
	}
	public Optional<Long> getFreqHi() {
		return freqHi;
	}
	public void setFreqHi(long freqHi) {
		this.freqHi = Optional.of(freqHi);
	}
	public void unsetFreqHi() {
		this.freqHi = Optional.empty();
	}
	public Optional<Long> getSamplingBw() {
		return samplingBw;
	}
	public void setSamplingBw(long samplingBw) {
		this.samplingBw = Optional.of(samplingBw);
	}
	public void unsetSamplingBw() {
		this.samplingBw = Optional.empty();
	}
	public Optional<Long> getResolutionBw() {
		return resolutionBw;
	}
	public void setResolutionBw(long resolutionBw) {
		this.resolutionBw = Optional.of(resolutionBw);
	}
	public void unsetResolutionBw() {
		this.resolutionBw = Optional.empty();
	}
	public Optional<Long> getListenTime() {
		return listenTime;
	}
	public void setListenTime(long listenTime) {
		this.listenTime = Optional.of(listenTime);
	}
	public void unsetListenTime() {
		this.listenTime = Optional.empty();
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
	@Override
	public String toString() {
		return "CtrlConfigFrequencyRange [freqLow=" + EspFieldText.value(freqLow) + ", freqHi=" + EspFieldText.value(freqHi)
				+ ", samplingBw=" + EspFieldText.value(samplingBw) + ", resolutionBw=" + EspFieldText.value(resolutionBw)
				+ ", listenTime=" + EspFieldText.value(listenTime) + ", delayTime=" + EspFieldText.value(delayTime) + "]";
	}
}
