/*
 * Holds a single optional string, path, for a request object whose type and subtype are 48 and 2.
 * FIELDS maps key 0 to the inherited ID_FIELD and key 16 to the path descriptor, and getDatas
 * returns that one shared, read-only map.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageListObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(16, new EspPacketField(EspFieldType.STRING, "path", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<String> path;
    
    public CtrlStorageListObject() {
        this.path = Optional.empty();
    }
    
    public Optional<String> getPath() {
        return this.path;
    }
    
    /**
     * Passing null throws NullPointerException from Optional.of; a path is cleared with unsetPath,
     * and a new object starts with it empty.
     */
    public void setPath(String v) {
        this.path = Optional.of(v);
    }
    
    public void unsetPath() {
        this.path = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 2;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageListObject [path=" + EspFieldText.value(this.path)
                + "]";
    }
    
}
