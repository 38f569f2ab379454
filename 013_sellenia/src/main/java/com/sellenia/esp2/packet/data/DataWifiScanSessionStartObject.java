/*
 * Holds the record of type 128 and subtype 0 with an optional id and time, each empty until its
 * setter runs and empty again after its unset method. getDatas returns the static DATAS map, whose
 * keys 0 and 5 carry the INT32 id and the TIME time.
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

public class DataWifiScanSessionStartObject implements EspObject {
    /**
     * Only keys 0 and 5 are present, so keys 1 to 4 have no field in this record.
     */
    public static final Map<Integer, EspPacketField> DATAS = Collections.unmodifiableMap(new HashMap<Integer, EspPacketField>() {{put(0, new EspPacketField(EspFieldType.INT32,"id", true));
put(5, new EspPacketField(EspFieldType.TIME,"time", true));}});

    // 0 = id
    private Optional<Integer> id = Optional.empty();

    // 5 = time
    private Optional<Date> time = Optional.empty();

    public Optional<Integer> getId() {
        return id;
    }

    public void setId(int id) {
        this.id = Optional.of(id);
    }

    public void unsetId() {
        this.id = Optional.empty();
    
    }

    public Optional<Date> getTime() {
        return time;
    }

    /**
     * Optional.of rejects a null Date with NullPointerException, so clearing goes through
     * unsetTime.
     */
    public void setTime(Date time) {
        this.time = Optional.of(time);
    }

    public void unsetTime() {
        this.time = Optional.empty();
    
    }

    @Override
    public String toString() {
        return "DataWifiScanSessionStartObject [" +
        "id=" +EspFieldText.value(id)+", "+"time=" +EspFieldText.value(time)+
        "]";
    }

	@Override
	public int getType() {
		return 128;
	}

	@Override
	public int getSubtype() {
		return 0;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATAS;
	}
}
