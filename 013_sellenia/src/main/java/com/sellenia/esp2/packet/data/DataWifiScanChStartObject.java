/*
 * Keeps an optional sweepId, relative time and frequency, along with a static, unmodifiable table
 * that assigns keys 1 and 6 to INT32 and key 16 to INT64. All three values start empty. Setters
 * take primitives, so they never store null, and unset methods put the empty Optional back. The
 * object reports type 0x80 with subtype 0x11, and toString prints each field through
 * EspFieldText.value.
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

public class DataWifiScanChStartObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> sweepId = Optional.empty();
	private Optional<Integer> timeRel = Optional.empty();
	/**
	 * frequency is a Long to match the INT64 entry under key 16, since an int would drop any value
	 * above 2147483647.
	 */
	private Optional<Long> frequency = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(1, new EspPacketField(EspFieldType.INT32, "sweepId", true));
		datas.put(6, new EspPacketField(EspFieldType.INT32, "timeRel", true));
		datas.put(16, new EspPacketField(EspFieldType.INT64, "frequency", true));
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

    public Optional<Long> getFrequency() {
    	return this.frequency;
    }

    public void setFrequency(final long frequency) {
    	this.frequency = Optional.of(frequency);
    }

    public void unsetFrequency() {
    	this.frequency = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataWifiScanChStartObject [sweepId=" + EspFieldText.value(this.sweepId) + ", timeRel=" + EspFieldText.value(this.timeRel)
   				+ ", frequency=" + EspFieldText.value(this.frequency) + "]";
   	}

	@Override
	public int getType() {
		return 0x80;
	}

	@Override
	public int getSubtype() {
		// 0x11 differs from the 0x40 subtype used with the same type 0x80, so the type and subtype
		// pair tells these two objects apart.
		return 0x11;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataWifiScanChStartObject.DATAS;
	}
}
