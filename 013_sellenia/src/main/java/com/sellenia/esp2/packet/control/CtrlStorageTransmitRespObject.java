/*
 * Holds a reply with a request id, an optional error code and message, and an optional hash
 * string, reported as type 48 and subtype 11. Its FIELDS table repeats the reply layout of keys 1,
 * 240 and 241 and adds one entry at key 19 for hash. Each instance keeps the four values in
 * Optional fields that start empty, and toString lists them in the order requestId, errorCode,
 * error, hash.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageTransmitRespObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        m.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        // The other storage classes here put their data entries at keys 16 to 18, while hash uses
        // key 19; its descriptor is built with the flag false.
        m.put(19, new EspPacketField(EspFieldType.STRING, "hash", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    private Optional<Integer> errorCode;
    private Optional<String> error;
    private Optional<String> hash;
    
    public CtrlStorageTransmitRespObject() {
        this.requestId = Optional.empty();
        this.errorCode = Optional.empty();
        this.error = Optional.empty();
        this.hash = Optional.empty();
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
    
    public void setError(String v) {
        this.error = Optional.of(v);
    }
    
    public void unsetError() {
        this.error = Optional.empty();
    }
    
    public Optional<String> getHash() {
        return this.hash;
    }
    
    /**
     * Optional.of throws NullPointerException on a null hash; unsetHash is the way to mark it
     * absent.
     */
    public void setHash(String v) {
        this.hash = Optional.of(v);
    }
    
    public void unsetHash() {
        this.hash = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 11;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageTransmitRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", errorCode=" + EspFieldText.value(this.errorCode)
                + ", error=" + EspFieldText.value(this.error)
                + ", hash=" + EspFieldText.value(this.hash)
                + "]";
    }
    
}
