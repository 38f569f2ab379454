/*
 * Holds a move request with two strings, source and destination, and reports type 48 with subtype
 * 14. FIELDS puts them at keys 16 and 17 next to the inherited ID_FIELD, and both descriptors are
 * built with the flag set to true. A new object starts with both values empty until the setters
 * fill them.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageMoveObject extends AbstractCtrlEspObject {
    
    public static final Map<Integer, EspPacketField> FIELDS;
    
    static {
        Map<Integer, EspPacketField> m = new HashMap<Integer, EspPacketField>();
        m.put(0, ID_FIELD);
        m.put(16, new EspPacketField(EspFieldType.STRING, "source", true));
        m.put(17, new EspPacketField(EspFieldType.STRING, "destination", true));
        FIELDS = Collections.unmodifiableMap(m);
    }
    
    private Optional<String> source;
    private Optional<String> destination;
    
    public CtrlStorageMoveObject() {
        this.source = Optional.empty();
        this.destination = Optional.empty();
    }
    
    public Optional<String> getSource() {
        return this.source;
    }
    
    /**
     * Optional.of rejects null, so setSource(null) or setDestination(null) throws
     * NullPointerException; unsetSource and unsetDestination are the way to clear them.
     */
    public void setSource(String v) {
        this.source = Optional.of(v);
    }
    
    public void unsetSource() {
        this.source = Optional.empty();
    }
    
    public Optional<String> getDestination() {
        return this.destination;
    }
    
    public void setDestination(String v) {
        this.destination = Optional.of(v);
    }
    
    public void unsetDestination() {
        this.destination = Optional.empty();
    }
    
    public int getType() {
        return 48;
    }
    
    /**
     * Subtype 14 here and 15 in CtrlStorageMoveRespObject lie above the subtypes 1 to 11 returned
     * by the other storage classes here.
     */
    public int getSubtype() {
        return 14;
    }
    
    public Map<Integer, EspPacketField> getDatas() {
        return FIELDS;
    }
    
    public String toString() {
        return "CtrlStorageMoveObject [source=" + EspFieldText.value(this.source)
                + ", destination=" + EspFieldText.value(this.destination)
                + "]";
    }
    
}
