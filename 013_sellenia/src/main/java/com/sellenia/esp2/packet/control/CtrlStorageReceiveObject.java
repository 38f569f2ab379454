/*
 * Holds a single request id under key 1 for an object with type 48 and subtype 6, and starts with
 * that id empty.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageReceiveObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    
    public CtrlStorageReceiveObject() {
        this.requestId = Optional.empty();
    }
    
    public Optional<Integer> getRequestId() {
        return this.requestId;
    }
    
    /**
     * The int is boxed, so no null can reach Optional.of here.
     */
    public void setRequestId(int v) {
        this.requestId = Optional.of(v);
    }
    
    public void unsetRequestId() {
        this.requestId = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 6;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        // The Optional's own text is printed here rather than a formatted value, so a set id shows
        // as requestId=Optional[7] and an empty one as requestId=Optional.empty.
        return "CtrlStorageReceiveObject [requestId=" + this.requestId
                + "]";
    }
    
}
