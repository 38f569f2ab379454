/*
 * Keeps two optional integers, id and timeRel, with a read-only table that maps key 0 and key 6 to
 * INT32 descriptors. Unlike the session objects, it holds no Date, only a relative time value.
 * Both fields start empty, setters take primitive ints and wrap them with Optional.of, and unset
 * methods clear them. The object reports type 0x81 and subtype 0x40, and getDatas returns the one
 * shared static table.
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

public class DataSpectrumSweepEndObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> id = Optional.empty();
	private Optional<Integer> timeRel = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(0, new EspPacketField(EspFieldType.INT32, "id", true));
		datas.put(6, new EspPacketField(EspFieldType.INT32, "timeRel", true));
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

    public Optional<Integer> getTimeRel() {
    	return this.timeRel;
    }

    public void setTimeRel(final int timeRel) {
    	this.timeRel = Optional.of(timeRel);
    }

    public void unsetTimeRel() {
    	this.timeRel = Optional.empty();
    }

    @Override
   	public String toString() {
   		return "DataSpectrumSweepEndObject [id=" + EspFieldText.value(this.id) + ", timeRel=" + EspFieldText.value(this.timeRel) + "]";
   	}

	@Override
	public int getType() {
		return 0x81;
	}

	@Override
	public int getSubtype() {
		return 0x40;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataSpectrumSweepEndObject.DATAS;
	}
}
