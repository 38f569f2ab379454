/*
 * Holds a reply with a request id, an optional error code and message, and two 64-bit counts named
 * total and used. The static FIELDS table maps each integer key to a field descriptor, and
 * getDatas hands out that same table for every instance. Each instance keeps its own values in
 * Optional fields that start empty: setters wrap a value, unset methods clear it, and getType and
 * getSubtype return the fixed pair 48 and 1.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageInfoRespObject extends AbstractCtrlEspObject {
    
    /**
     * Shared by every instance and read-only once the static block finishes, so a put on it throws
     * UnsupportedOperationException.
     */
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        // Filled as a plain HashMap first and wrapped afterwards; putting the same key twice here
        // would silently keep only the later descriptor.
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        // Of the entries built here, requestId alone gets true as its third argument; the error
        // pair sits at keys 240 and 241, apart from the data keys 16 and 17.
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        m.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        m.put(16, new EspPacketField(EspFieldType.INT64, "total", false));
        m.put(17, new EspPacketField(EspFieldType.INT64, "used", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    private Optional<Integer> errorCode;
    private Optional<String> error;
    private Optional<Long> total;
    private Optional<Long> used;
    
    public CtrlStorageInfoRespObject() {
        this.requestId = Optional.empty();
        this.errorCode = Optional.empty();
        this.error = Optional.empty();
        this.total = Optional.empty();
        this.used = Optional.empty();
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
    
    public Optional<Integer> getErrorCode() {
        return this.errorCode;
    }
    
    public void setErrorCode(int v) {
        this.errorCode = Optional.of(v);
    }
    
    public void unsetErrorCode() {
        this.errorCode = Optional.empty();
    }
    
    public Optional<String> getError() {
        return this.error;
    }
    
    /**
     * Optional.of rejects null, so passing null throws NullPointerException instead of clearing
     * the field; unsetError does the clearing.
     */
    public void setError(String v) {
        this.error = Optional.of(v);
    }
    
    public void unsetError() {
        this.error = Optional.empty();
    }
    
    public Optional<Long> getTotal() {
        return this.total;
    }
    
    public void setTotal(long v) {
        this.total = Optional.of(v);
    }
    
    public void unsetTotal() {
        this.total = Optional.empty();
    }
    
    public Optional<Long> getUsed() {
        return this.used;
    }
    
    public void setUsed(long v) {
        this.used = Optional.of(v);
    }
    
    public void unsetUsed() {
        this.used = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 1;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageInfoRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", errorCode=" + EspFieldText.value(this.errorCode)
                + ", error=" + EspFieldText.value(this.error)
                + ", total=" + EspFieldText.value(this.total)
                + ", used=" + EspFieldText.value(this.used)
                + "]";
    }
    
}
