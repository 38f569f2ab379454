/*
 * Holds the reply to a move: a request id plus an optional numeric error code and text message,
 * with type 48 and subtype 15. FIELDS has the same keys as the open and save replies, key 1 for
 * requestId and keys 240 and 241 for the error pair. Each instance holds its own values in
 * Optional fields that start empty.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageMoveRespObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        // requestId is built with the flag true, while errorCode and error are built with false.
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        m.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    private Optional<Integer> errorCode;
    private Optional<String> error;
    
    public CtrlStorageMoveRespObject() {
        this.requestId = Optional.empty();
        this.errorCode = Optional.empty();
        this.error = Optional.empty();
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
    
    /**
     * The int argument is boxed before wrapping, so this setter cannot receive null; setError,
     * which takes a String, throws NullPointerException on null.
     */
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
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 15;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageMoveRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", errorCode=" + EspFieldText.value(this.errorCode)
                + ", error=" + EspFieldText.value(this.error)
                + "]";
    }
    
}
