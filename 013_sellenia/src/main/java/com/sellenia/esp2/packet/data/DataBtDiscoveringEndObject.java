/*
 * Holds an id and a time as optional values, together with a fixed, read-only table that maps
 * integer keys to EspPacketField descriptors. Each property starts empty. A setter fills it and
 * the matching unset method empties it again, so callers test the getter's Optional rather than
 * checking for null. getType and getSubtype return the constant pair 0x90/0x40, and getDatas gives
 * every instance the same static table.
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

public class DataBtDiscoveringEndObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> id = Optional.empty();
	private Optional<Date> time = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(0, new EspPacketField(EspFieldType.INT32, "id", true));
		datas.put(6, new EspPacketField(EspFieldType.TIME, "time", true));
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
    	// Optional.of throws NullPointerException for a null Date, so clearing the time must go
    	// through unsetTime.
    	this.time = Optional.of(time);
    }

    public void unsetTime() {
    	this.time = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataBtDiscoveringEndObject [id=" + EspFieldText.value(this.id) + ", time=" + EspFieldText.value(this.time) + "]";
   	}

	@Override
	public int getType() {
		return 0x90;
	}

	@Override
	public int getSubtype() {
		return 0x40;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataBtDiscoveringEndObject.DATAS;
	}
}
