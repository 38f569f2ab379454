/*
 * Holds the reply carrying a request id and a time value, reported as type 16 and subtype 1.
 * FIELDS uses key 1 for requestId and key 5 for time, both built with the flag true, and unlike
 * the storage replies here it has no error entries at keys 240 and 241.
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

public class CtrlTimeTimeRespObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(5, new EspPacketField(EspFieldType.TIME, "time", true));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    /**
     * Empty until setTime is called, because the constructor starts both fields empty.
     */
    private Optional<Date> time;
    
    public CtrlTimeTimeRespObject() {
        this.requestId = Optional.empty();
        this.time = Optional.empty();
    }
    
    public Optional<Integer> getRequestId() {
        return this.requestId;
    }
    
    public void setRequestId(int v) {
        this.requestId = Optional.of(v);
    }
    
    public void unsetRequestId() {
        this.requestId = Optional.empty();
    }
    
    public Optional<Date> getTime() {
        return this.time;
    }
    
    /**
     * As with the request object, the Date reference is kept as given, so later changes to that
     * Date show in getTime; a null Date throws NullPointerException.
     */
    public void setTime(Date v) {
        this.time = Optional.of(v);
    }
    
    public void unsetTime() {
        this.time = Optional.empty();
    }
    
    public int getType() {
        return 16;
    }
    
    public int getSubtype() {
        return 1;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlTimeTimeRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", time=" + EspFieldText.value(this.time)
                + "]";
    }
    
}
