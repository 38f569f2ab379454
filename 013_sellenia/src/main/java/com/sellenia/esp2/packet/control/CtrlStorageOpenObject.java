/*
 * Holds an open request made of a path plus an optional 64-bit seek and 32-bit length, with type
 * 48 and subtype 4. FIELDS places path, seek and length at keys 16, 17 and 18, and of these only
 * path is built with the flag set to true. Each instance starts with all three empty, and the
 * getters hand back the Optional as stored.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageOpenObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(16, new EspPacketField(EspFieldType.STRING, "path", true));
        // seek uses INT64 and a long field while length uses INT32 and an int field, so setLength
        // takes values only up to Integer.MAX_VALUE, 2147483647.
        m.put(17, new EspPacketField(EspFieldType.INT64, "seek", false));
        m.put(18, new EspPacketField(EspFieldType.INT32, "length", false));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<String> path;
    private Optional<Long> seek;
    private Optional<Integer> length;
    
    public CtrlStorageOpenObject() {
        this.path = Optional.empty();
        this.seek = Optional.empty();
        this.length = Optional.empty();
    }
    
    public Optional<String> getPath() {
        return this.path;
    }
    
    /**
     * A null path throws NullPointerException from Optional.of; call unsetPath to clear it.
     */
    public void setPath(String v) {
        this.path = Optional.of(v);
    }
    
    public void unsetPath() {
        this.path = Optional.empty();
    }
    
    public Optional<Long> getSeek() {
        return this.seek;
    }
    
    public void setSeek(long v) {
        this.seek = Optional.of(v);
    }
    
    public void unsetSeek() {
        this.seek = Optional.empty();
    }
    
    public Optional<Integer> getLength() {
        return this.length;
    }
    
    public void setLength(int v) {
        this.length = Optional.of(v);
    }
    
    public void unsetLength() {
        this.length = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    public int getSubtype() {
        return 4;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageOpenObject [path=" + EspFieldText.value(this.path)
                + ", seek=" + EspFieldText.value(this.seek)
                + ", length=" + EspFieldText.value(this.length)
                + "]";
    }
    
}
