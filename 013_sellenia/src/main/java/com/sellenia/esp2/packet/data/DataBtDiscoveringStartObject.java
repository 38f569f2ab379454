/*
 * Carries four optional values (id, sessionId, adapterId and time) and the read-only key table
 * that gives each one its EspPacketField type. All four start as Optional.empty(). Each set method
 * wraps its argument with Optional.of, and each unset method restores the empty state, so presence
 * is tracked field by field. The class reports type 0x90 with subtype 0x10; it shares the 0x90
 * type with the other Bt classes here and differs only by subtype.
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

public class DataBtDiscoveringStartObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> id = Optional.empty();
	private Optional<Date> time = Optional.empty();
	private Optional<Integer> sessionId = Optional.empty();
	private Optional<Integer> adapterId = Optional.empty();

	static {
		// The map is filled while still mutable and then wrapped once, so DATAS cannot be changed
		// through its public reference; the keys used here are 0, 1, 2 and 5.
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(0, new EspPacketField(EspFieldType.INT32, "id", true));
		datas.put(1, new EspPacketField(EspFieldType.INT32, "sessionId", true));
		datas.put(2, new EspPacketField(EspFieldType.INT32, "adapterId", true));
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

    public Optional<Date> getTime() {
    	return this.time;
    }

    public void setTime(final Date time) {
    	// A null Date makes Optional.of throw NullPointerException, while the int setters take
    	// primitives and cannot receive null at all.
    	this.time = Optional.of(time);
    }

    public void unsetTime() {
    	this.time = Optional.empty();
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

    public Optional<Integer> getAdapterId() {
    	return this.adapterId;
    }

    public void setAdapterId(final int adapterId) {
    	this.adapterId = Optional.of(adapterId);
    }

    public void unsetAdapterId() {
    	this.adapterId = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataBtDiscoveringStartObject [id=" + EspFieldText.value(this.id) + ", time=" + EspFieldText.value(this.time) + "]";
   	}

	@Override
	public int getType() {
		return 0x90;
	}

	@Override
	public int getSubtype() {
		return 0x10;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		// Every instance returns this one static map, so it holds no per-object state.
		return DataBtDiscoveringStartObject.DATAS;
	}
}
