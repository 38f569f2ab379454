/*
 * Stores one spectrum record: a sweepId, a relative time, a frequency range given by freqFrom and
 * freqTo, a listenTime, an isSweep byte and a raw values array, each held as an Optional that
 * starts empty. A static, unmodifiable table ties integer keys to each value's EspPacketField
 * type. The three 64-bit fields sit under keys 16 to 18, and values sits under 32. The object
 * reports type 0x81, subtype 0x20, and toString prints the array as hex and the rest as plain
 * values.
 */
package com.sellenia.esp2.packet.data;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DataSpectrumObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> sweepId = Optional.empty();
	private Optional<Integer> timeRel = Optional.empty();
	/**
	 * These fields are Long so the INT64 entries fit in full; an int would lose any value above
	 * 2147483647.
	 */
	private Optional<Long> freqFrom = Optional.empty();
	private Optional<Long> freqTo = Optional.empty();
	private Optional<Long> listenTime = Optional.empty();
	/**
	 * isSweep is kept as a raw byte rather than a boolean, so any of the 256 byte values can be
	 * stored and printed.
	 */
	private Optional<Byte> isSweep = Optional.empty();
	private Optional<byte[]> values = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(1, new EspPacketField(EspFieldType.INT32, "sweepId", true));
		datas.put(6, new EspPacketField(EspFieldType.INT32, "timeRel", true));
		datas.put(16, new EspPacketField(EspFieldType.INT64, "freqFrom", true));
		datas.put(17, new EspPacketField(EspFieldType.INT64, "freqTo", true));
		datas.put(18, new EspPacketField(EspFieldType.INT64, "listenTime", true));
		datas.put(19, new EspPacketField(EspFieldType.INT8, "isSweep", true));
		datas.put(32, new EspPacketField(EspFieldType.INT8_ARR, "values", true));
		DATAS = Collections.unmodifiableMap(datas);
	}

	public Optional<Integer> getSweepId() {
    	return this.sweepId;
    }

    public void setSweepId(final int sweepId) {
    	this.sweepId = Optional.of(sweepId);
    }

    public void unsetSweepId() {
    	this.sweepId = Optional.empty();
    }

    public Optional<Integer> getTimeRel() {
    	return this.timeRel;
    }

    public void setTimeRel(final int timeRel) {
    	this.timeRel = Optional.of(timeRel);
    }

    public void unsetTimeRel() {
    	this.timeRel = Optional.empty();
    }

    public Optional<Long> getFreqFrom() {
    	return this.freqFrom;
    }

    public void setFreqFrom(final long freqFrom) {
    	this.freqFrom = Optional.of(freqFrom);
    }

    public void unsetFreqFrom() {
    	this.freqFrom = Optional.empty();
    }

    public Optional<Long> getFreqTo() {
    	return this.freqTo;
    }

    public void setFreqTo(final long freqTo) {
    	this.freqTo = Optional.of(freqTo);
    }

    public void unsetFreqTo() {
    	this.freqTo = Optional.empty();
    }

    public Optional<Long> getListenTime() {
    	return this.listenTime;
    }

    public void setListenTime(final long listenTime) {
    	this.listenTime = Optional.of(listenTime);
    }

    public void unsetListenTime() {
    	this.listenTime = Optional.empty();
    }

    public Optional<Byte> getIsSweep() {
    	return this.isSweep;
    }

    public void setIsSweep(final byte isSweep) {
    	this.isSweep = Optional.of(isSweep);
    }

    public void unsetIsSweep() {
    	this.isSweep = Optional.empty();
    }

    public Optional<byte[]> getValues() {
    	return this.values;
    }

    public void setValues(final byte[] values) {
    	// Optional.of throws NullPointerException on a null array, so use unsetValues to clear the
    	// samples.
    	this.values = Optional.of(values);
    }

    public void unsetValues() {
    	this.values = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataSpectrumObject [sweepId=" + EspFieldText.value(this.sweepId) + ", timeRel=" + EspFieldText.value(this.timeRel)
   				+ ", freqFrom=" + EspFieldText.value(this.freqFrom) + ", freqTo=" + EspFieldText.value(this.freqTo) + ", listenTime="
   				+ EspFieldText.value(this.listenTime) + ", isSweep=" + EspFieldText.value(this.isSweep) + ", values=" + EspFieldText.hex(this.values) + "]";
   	}

	@Override
	public int getType() {
		return 0x81;
	}

	@Override
	public int getSubtype() {
		return 0x20;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		// All instances share this one read-only map, so it carries no per-object data.
		return DataSpectrumObject.DATAS;
	}
}
