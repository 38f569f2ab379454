/*
 * Holds the record of type 128 and subtype 16 with seven optional fields: id, sessionId and
 * adapterId, then time, a long array of frequencies, waitTime and active. Each field starts empty,
 * its setter wraps a value and its unset method clears it, while DATAS gives each field's key and
 * EspFieldType to code that reads getDatas. toString lists the fields in key order, sending the
 * long array through EspFieldText.longs and the rest through EspFieldText.value.
 */
package com.sellenia.esp2.packet.data;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DataWifiScanSweepStartObject implements EspObject {
    /**
     * INT64_ARR at key 16 pairs with the long[] field and TIME at key 5 with Date, so the map
     * entry and the field type have to change together when a key is added.
     */
    public static final Map<Integer, EspPacketField> DATAS = Collections.unmodifiableMap(new HashMap<Integer, EspPacketField>() {{put(0, new EspPacketField(EspFieldType.INT32,"id", true));
put(1, new EspPacketField(EspFieldType.INT32,"sessionId", true));
put(2, new EspPacketField(EspFieldType.INT32,"adapterId", true));
put(5, new EspPacketField(EspFieldType.TIME,"time", true));
put(16, new EspPacketField(EspFieldType.INT64_ARR,"frequencies", false));
put(17, new EspPacketField(EspFieldType.INT32,"waitTime", false));
put(18, new EspPacketField(EspFieldType.INT8,"active", false));}});

    // 0 = id
    private Optional<Integer> id = Optional.empty();

    // 1 = sessionId
    private Optional<Integer> sessionId = Optional.empty();

    // 2 = adapterId
    private Optional<Integer> adapterId = Optional.empty();

    // 5 = time
    private Optional<Date> time = Optional.empty();

    // 16 = frequencies
    private Optional<long[]> frequencies = Optional.empty();

    // 17 = waitTime
    private Optional<Integer> waitTime = Optional.empty();

    // 18 = active
    private Optional<Byte> active = Optional.empty();

    public Optional<Integer> getId() {
        return id;
    }

    public void setId(int id) {
        this.id = Optional.of(id);
    }

    public void unsetId() {
        this.id = Optional.empty();
    
    }

    public Optional<Integer> getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = Optional.of(sessionId);
    }

    public void unsetSessionId() {
        this.sessionId = Optional.empty();
    
    }

    public Optional<Integer> getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(int adapterId) {
        this.adapterId = Optional.of(adapterId);
    }

    public void unsetAdapterId() {
        this.adapterId = Optional.empty();
    
    }

    public Optional<Date> getTime() {
        return time;
    }

    /**
     * setTime stores the Date reference, so changing that Date later changes this record.
     */
    public void setTime(Date time) {
        this.time = Optional.of(time);
    }

    public void unsetTime() {
        this.time = Optional.empty();
    
    }

    /**
     * Returns the same long[] held inside, so writing into it changes what toString and later
     * readers see.
     */
    public Optional<long[]> getFrequencies() {
        return frequencies;
    }

    /**
     * Optional.of throws NullPointerException on null, while an empty array is accepted and counts
     * as present, unlike the empty field that unsetFrequencies leaves.
     */
    public void setFrequencies(long[] frequencies) {
        this.frequencies = Optional.of(frequencies);
    }

    public void unsetFrequencies() {
        this.frequencies = Optional.empty();
    
    }

    public Optional<Integer> getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = Optional.of(waitTime);
    }

    public void unsetWaitTime() {
        this.waitTime = Optional.empty();
    
    }

    public Optional<Byte> getActive() {
        return active;
    }

    /**
     * active is a byte, not a boolean, so any value from -128 to 127 is stored as given.
     */
    public void setActive(byte active) {
        this.active = Optional.of(active);
    }

    public void unsetActive() {
        this.active = Optional.empty();
    
    }

    @Override
    public String toString() {
        return "DataWifiScanSweepStartObject [" +
        "id=" +EspFieldText.value(id)+", "+"sessionId=" +EspFieldText.value(sessionId)+", "+"adapterId=" +EspFieldText.value(adapterId)+", "+"time=" +EspFieldText.value(time)+", "+"frequencies=" +EspFieldText.longs(frequencies)+", "+"waitTime=" +EspFieldText.value(waitTime)+", "+"active=" +EspFieldText.value(active)+
        "]";
    }

	@Override
	public int getType() {
		return 128;
	}

	@Override
	public int getSubtype() {
		return 16;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATAS;
	}
}
