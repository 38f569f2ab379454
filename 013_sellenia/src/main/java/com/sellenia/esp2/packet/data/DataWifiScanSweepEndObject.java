/*
 * Holds the record of type 128 and subtype 65 with an optional id and timeRel, both INT32, under
 * keys 0 and 6 of DATAS. Each field starts empty, its setter wraps the given int and its unset
 * method empties it again, and toString prints both through EspFieldText.value.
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

public class DataWifiScanSweepEndObject implements EspObject {
    /**
     * Key 6 holds timeRel here as it does in the subtype 32 record, while key 5, used for time in
     * the subtype 0, 16 and 80 records, is absent.
     */
    public static final Map<Integer, EspPacketField> DATAS = Collections.unmodifiableMap(new HashMap<Integer, EspPacketField>() {{put(0, new EspPacketField(EspFieldType.INT32,"id", true));
put(6, new EspPacketField(EspFieldType.INT32,"timeRel", true));}});

    // 0 = id
    private Optional<Integer> id = Optional.empty();

    // 6 = timeRel
    private Optional<Integer> timeRel = Optional.empty();

    public Optional<Integer> getId() {
        return id;
    }

    public void setId(int id) {
        this.id = Optional.of(id);
    }

    public void unsetId() {
        this.id = Optional.empty();
    
    }

    public Optional<Integer> getTimeRel() {
        return timeRel;
    }

    public void setTimeRel(int timeRel) {
        this.timeRel = Optional.of(timeRel);
    }

    public void unsetTimeRel() {
        this.timeRel = Optional.empty();
    
    }

    @Override
    public String toString() {
        return "DataWifiScanSweepEndObject [" +
        "id=" +EspFieldText.value(id)+", "+"timeRel=" +EspFieldText.value(timeRel)+
        "]";
    }

	@Override
	public int getType() {
		return 128;
	}

	@Override
	public int getSubtype() {
		return 65;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATAS;
	}
}
