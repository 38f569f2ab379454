/*
 * Holds the reply to a save request, with a request id and an optional error code and error text,
 * and reports type 48 with subtype 9. Its FIELDS entries match those of the move and open replies
 * key for key, so among these three classes only getSubtype and the class name differ.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageSaveRespObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        // The flag is true for requestId only; the error code and message at 240 and 241 are built
        // with false.
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        m.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    private Optional<Integer> errorCode;
    private Optional<String> error;
    
    public CtrlStorageSaveRespObject() {
        this.requestId = Optional.empty();
        this.errorCode = Optional.empty();
        this.error = Optional.empty();
    }
    
    public Optional<Integer> getRequestId() {
        return this.requestId;
    }
    
    /**
     * Each setter replaces any earlier value; a null passed to setError throws
     * NullPointerException from Optional.of.
     */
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
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 9;
    }
    
    /**
     * Every instance returns the same static map, so its entries describe the class layout, not
     * the values set on this object.
     */
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageSaveRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", errorCode=" + EspFieldText.value(this.errorCode)
                + ", error=" + EspFieldText.value(this.error)
                + "]";
    }
    
}
