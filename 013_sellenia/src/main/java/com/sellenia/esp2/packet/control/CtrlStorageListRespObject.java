/*
 * Holds a reply with a request id, an optional error code and message, and an optional array of
 * nested file objects. The files entry in FIELDS is built with the OBJ_ARR type plus the element
 * class and that class's own FIELDS table, so the nested objects are described by the
 * CtrlStorageFileObject layout. Each instance keeps its values in Optional fields that start
 * empty, and getType and getSubtype return 48 and 3.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageListRespObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(1, new EspPacketField(EspFieldType.INT32, "requestId", true));
        m.put(240, new EspPacketField(EspFieldType.INT32, "errorCode", false));
        m.put(241, new EspPacketField(EspFieldType.STRING, "error", false));
        // Unlike the scalar entries, this descriptor also takes the element class and its field
        // table, which ties this layout to CtrlStorageFileObject.FIELDS.
        m.put(16, new EspPacketField(EspFieldType.OBJ_ARR, "files", false, CtrlStorageFileObject.class, CtrlStorageFileObject.FIELDS));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<Integer> requestId;
    private Optional<Integer> errorCode;
    private Optional<String> error;
    private Optional<CtrlStorageFileObject[]> files;
    
    public CtrlStorageListRespObject() {
        this.requestId = Optional.empty();
        this.errorCode = Optional.empty();
        this.error = Optional.empty();
        this.files = Optional.empty();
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
    
    public Optional<CtrlStorageFileObject[]> getFiles() {
        return this.files;
    }
    
    public void setFiles(CtrlStorageFileObject[] v) {
        // The array reference itself is wrapped, not copied, so later writes to its elements show
        // through getFiles; a null array throws NullPointerException.
        this.files = Optional.of(v);
    }
    
    public void unsetFiles() {
        this.files = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 3;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        // The files value is labelled file= in this output.
        return "CtrlStorageListRespObject [requestId=" + EspFieldText.value(this.requestId)
                + ", errorCode=" + EspFieldText.value(this.errorCode)
                + ", error=" + EspFieldText.value(this.error)
                + ", file=" + EspFieldText.value(this.files)
                + "]";
    }
    
}
