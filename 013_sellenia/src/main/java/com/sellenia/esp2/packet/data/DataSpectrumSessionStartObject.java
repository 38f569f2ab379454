/*
 * Stores an optional id and Date for a record reported as type 0x81 with subtype 0x00, along with
 * a static, unmodifiable table that places id under key 0 and time under key 5. Fields begin as
 * Optional.empty(), and each setter and unset method swaps in a new Optional, so the getters never
 * yield null. Passing a null Date to setTime fails inside Optional.of with a NullPointerException.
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

public class DataSpectrumSessionStartObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> id = Optional.empty();
	private Optional<Date> time = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(0, new EspPacketField(EspFieldType.INT32, "id", true));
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
    	this.time = Optional.of(time);
    }

    public void unsetTime() {
    	this.time = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataSpectrumSessionStartObject [id=" + EspFieldText.value(this.id) + ", time=" + EspFieldText.value(this.time) + "]";
   	}

	@Override
	public int getType() {
		return 0x81;
	}

	@Override
	public int getSubtype() {
		return 0x00;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataSpectrumSessionStartObject.DATAS;
	}
}
