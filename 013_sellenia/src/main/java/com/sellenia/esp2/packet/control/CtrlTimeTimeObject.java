/*
 * Holds a time value and an optional time zone string, reported as type 16 and subtype 0 rather
 * than the storage type 48. FIELDS places the TIME entry at key 5 with the flag true and timeZone
 * at key 16 with the flag false.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlTimeTimeObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(5, new EspPacketField(EspFieldType.TIME, "time", true));
        m.put(16, new EspPacketField(EspFieldType.STRING, "timeZone", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Date> time;
    private Optional<String> timeZone;
    
    public CtrlTimeTimeObject() {
        this.time = Optional.empty();
        this.timeZone = Optional.empty();
    }
    
    public Optional<Date> getTime() {
        return this.time;
    }
    
    /**
     * The Date is wrapped by reference, not copied, so changing that Date after this call also
     * changes the stored time; a null Date throws NullPointerException.
     */
    public void setTime(Date v) {
        this.time = Optional.of(v);
    }
    
    public void unsetTime() {
        this.time = Optional.empty();
    }
    
    public Optional<String> getTimeZone() {
        return this.timeZone;
    }
    
    public void setTimeZone(String v) {
        this.timeZone = Optional.of(v);
    }
    
    public void unsetTimeZone() {
        this.timeZone = Optional.empty();
    }
    
    public int getType() {
        // Type 16 is shared with CtrlTimeTimeRespObject, which uses subtype 1.
        return 16;
    }
    
    public int getSubtype() {
        return 0;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlTimeTimeObject [time=" + EspFieldText.value(this.time)
                + ", timeZone=" + EspFieldText.value(this.timeZone)
                + "]";
    }
    
}
