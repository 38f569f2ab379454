/*
 * Describes a type 0x01, subtype 0x20 control object that carries a single mandatory INT32 field
 * "number" under id 16. DATA_FIELDS holds the id-to-metadata table, and getDatas hands that table
 * out. The getters, setters and unsetters keep the value as an Optional, so an unset number stays
 * Optional.empty().
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlInfoSpecAnInfoObject extends AbstractCtrlEspObject  {
    /**
     * All data fields as a map of [Field id, field metadata]
     */
    public static final Map<Integer, EspPacketField> DATA_FIELDS;
    
    static {
        // The map is filled while it is still mutable and only then wrapped as unmodifiable, so
        // new fields must be added here.
        final HashMap<Integer, EspPacketField> map = new HashMap<>();
        // ID from AbstractCtrlEspObject sits at key 0 in every object in this package.
        map.put(0, ID);
        map.put(16, new EspPacketField(EspFieldType.INT32, "number", true));
        
        DATA_FIELDS = Collections.unmodifiableMap(map);
    }
    
    /**
     * @property 16:number:mandatory
     * Spectrum analyzer number
     */
    private Optional<Integer> number = Optional.empty();
	/**
     * Spectrum analyzer number
     */
    public Optional<Integer> getNumber() { return this.number; }
    /**
     * Spectrum analyzer number
     */
    public void setNumber(int number) { this.number = Optional.of(number); }
    /**
     * Spectrum analyzer number
     */
    public void unsetNumber() { this.number = Optional.<Integer>empty(); }
    
    public CtrlInfoSpecAnInfoObject() {
        super();
    }
    
    @Override
    public int getType() { return 0x01; }
    
    /**
     * Subtype 0x20 under type 0x01 separates this object from 0x10 and 0x21.
     */
    @Override
    public int getSubtype() { return 0x20; }
    
    /**
     * Returns the shared static table, not a copy per instance.
     */
    @Override
    public Map<Integer, EspPacketField> getDatas() { return DATA_FIELDS; }
    
    @Override
    public String toString() {
        return "CtrlInfoSpecAnInfoObject ["
            + "number=" + EspFieldText.value(this.number)
            + "]";
    }
}
