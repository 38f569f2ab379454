/*
 * Holds four optional values (id, sessionId, specAnId and time) and a static, unmodifiable table
 * that assigns the three INT32 fields to keys 0, 1 and 2 and the TIME field to key 5. Every field
 * starts empty and changes only through its set and unset methods, which replace the whole
 * Optional. toString prints all four through EspFieldText.value. The object reports type 0x81 with
 * subtype 0x10.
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

public class DataSpectrumSweepStartObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> id = Optional.empty();
	private Optional<Integer> sessionId = Optional.empty();
	private Optional<Integer> specAnId = Optional.empty();
	private Optional<Date> time = Optional.empty();

	static {
		// Filling a local HashMap first and wrapping it once means DATAS is never visible in a
		// half-built state and cannot be modified later through its public reference.
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(0, new EspPacketField(EspFieldType.INT32, "id", true));
		datas.put(1, new EspPacketField(EspFieldType.INT32, "sessionId", true));
		datas.put(2, new EspPacketField(EspFieldType.INT32, "specAnId", true));
		datas.put(5, new EspPacketField(EspFieldType.TIME, "time", true));
		DATAS = Collections.unmodifiableMap(datas);
	}

	public Optional<Integer> getId() {
    	return this.id;
    }

    public void setId(final int id) {
    	this.id = Optional.of(id);
    }

    public void unsetId() {
    	this.id = Optional.empty();
    }

    public Optional<Integer> getSessionId() {
    	return this.sessionId;
    }

    public void setSessionId(final int sessionId) {
    	this.sessionId = Optional.of(sessionId);
    }

    public void unsetSessionId() {
    	this.sessionId = Optional.empty();
    }

    public Optional<Integer> getSpecAnId() {
    	return this.specAnId;
    }

    public void setSpecAnId(final int specAnId) {
    	this.specAnId = Optional.of(specAnId);
    }

    public void unsetSpecAnId() {
    	this.specAnId = Optional.empty();
    }

    public Optional<Date> getTime() {
    	return this.time;
    }

    public void setTime(final Date time) {
    	// Optional.of throws NullPointerException for a null Date; the three int setters take
    	// primitives and so cannot be given null.
    	this.time = Optional.of(time);
    }

    public void unsetTime() {
    	this.time = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataSpectrumSweepStartObject [id=" + EspFieldText.value(this.id) + ", sessionId=" + EspFieldText.value(this.sessionId)
   				+ ", specAnId=" + EspFieldText.value(this.specAnId) + ", time=" + EspFieldText.value(this.time) + "]";
   	}

	@Override
	public int getType() {
		return 0x81;
	}

	@Override
	public int getSubtype() {
		return 0x10;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataSpectrumSweepStartObject.DATAS;
	}
}
