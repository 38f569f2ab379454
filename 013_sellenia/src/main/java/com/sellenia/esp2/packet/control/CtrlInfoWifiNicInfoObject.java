/*
 * Describes a type 0x01, subtype 0x10 control object that carries a single mandatory INT32 field
 * "number" under id 16. The static DATA_FIELDS table maps field ids to metadata, and getDatas
 * returns it. The number is kept as an Optional, so unsetNumber restores the empty state that a
 * new instance starts in.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlInfoWifiNicInfoObject extends AbstractCtrlEspObject  {
    /**
     * All data fields as a map of [Field id, field metadata]
     */
    public static final Map<Integer, EspPacketField> DATA_FIELDS;
    
    static {
        // The table is filled mutable and then frozen by unmodifiableMap, so later puts would
        // throw.
        final HashMap<Integer, EspPacketField> map = new HashMap<>();
        map.put(0, ID);
        // The true flag makes the field mandatory, matching the @property tag above.
        map.put(16, new EspPacketField(EspFieldType.INT32, "number", true));
        
        DATA_FIELDS = Collections.unmodifiableMap(map);
    }
    
    /**
     * @property 16:number:mandatory
     * Interface number
     */
    private Optional<Integer> number = Optional.empty();
	/**
     * Interface number
     */
    public Optional<Integer> getNumber() { return this.number; }
    /**
     * Interface number
     */
    public void setNumber(int number) { this.number = Optional.of(number); }
    /**
     * Interface number
     */
    public void unsetNumber() { this.number = Optional.<Integer>empty(); }
    
    public CtrlInfoWifiNicInfoObject() {
        super();
    }
    
    @Override
    public int getType() { return 0x01; }
    
    /**
     * Subtype 0x10 keeps this apart from the 0x20 object under the same type.
     */
    @Override
    public int getSubtype() { return 0x10; }
    
    @Override
    public Map<Integer, EspPacketField> getDatas() { return DATA_FIELDS; }
    
    @Override
    public String toString() {
        // An unset number is passed to EspFieldText.value as Optional.empty().
        return "CtrlInfoWifiNicInfoObject ["
            + "number=" + EspFieldText.value(this.number)
            + "]";
    }
}
