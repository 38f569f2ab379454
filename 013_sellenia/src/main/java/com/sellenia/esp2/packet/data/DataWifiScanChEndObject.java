/*
 * Holds an optional sweepId, relative time and noise byte, with a read-only table that maps keys 1
 * and 6 to INT32 and key 17 to INT8. Each field starts empty. Setters wrap primitives with
 * Optional.of, and unset methods restore the empty Optional, so absence is tracked separately from
 * a value of zero. The object identifies itself as type 0x80, subtype 0x40, and getDatas returns
 * the same static map for every instance.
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

public class DataWifiScanChEndObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> sweepId = Optional.empty();
	private Optional<Integer> timeRel = Optional.empty();
	/**
	 * noise is a signed Java byte, so the range it can hold runs from -128 to 127.
	 */
	private Optional<Byte> noise = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(1, new EspPacketField(EspFieldType.INT32, "sweepId", true));
		datas.put(6, new EspPacketField(EspFieldType.INT32, "timeRel", true));
		// noise is the only entry in this table built with false as its last argument; sweepId and
		// timeRel pass true.
		datas.put(17, new EspPacketField(EspFieldType.INT8, "noise", false));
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

    public Optional<Byte> getNoise() {
    	return this.noise;
    }

    public void setNoise(final byte noise) {
    	this.noise = Optional.of(noise);
    }

    public void unsetNoise() {
    	this.noise = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataWifiScanChEndObject [sweepId=" + EspFieldText.value(this.sweepId) + ", timeRel=" + EspFieldText.value(this.timeRel)
   				+ ", noise=" + EspFieldText.value(this.noise) + "]";
   	}

	@Override
	public int getType() {
		return 0x80;
	}

	@Override
	public int getSubtype() {
		return 0x40;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataWifiScanChEndObject.DATAS;
	}
}
