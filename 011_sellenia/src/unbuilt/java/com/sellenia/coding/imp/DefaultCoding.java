/*
 * Names a coding by a short ID and a string, and maps terms to field codings that convert values
 * between byte arrays and strings. A term's field coding is looked up first in the map filled by
 * setFieldCoding. On a miss, selectCoding is asked, and any non-null answer is cached in the map
 * so later lookups skip it. toString and toBytes both go through that lookup and return null when
 * no coding is found.
 */
package com.sellenia.coding.imp;

import com.sellenia.coding.Coding;
import com.sellenia.coding.FieldCoding;
import com.sellenia.term.Term;

import java.util.HashMap;

public class DefaultCoding implements Coding {

    protected short codingID;
    protected String codingName;

    public DefaultCoding(short codingID, String codingName) {
        this.codingID = codingID;
        this.codingName = codingName;
    }

    /* (non-Javadoc)
     * @see com.sellenia.coding.Coding#getID()
     */
    public short getID() {
        return codingID;
    }

    /* (non-Javadoc)
     * @see com.sellenia.coding.Coding#getName()
     */
    public String getName() {
        return codingName;
    }
    
    private HashMap term2field = new HashMap();
    
    public void setFieldCoding(Term term, FieldCoding fieldCoding) {
        term2field.put(term, fieldCoding);
    }
    
    /**
     * Fallback for terms that have no field coding set; here it returns null, so only
     * setFieldCoding entries resolve unless a subclass overrides it.
     */
    protected FieldCoding selectCoding(Term term) {
        return null;
    }
    
    public FieldCoding getFieldCoding(Term term) {
        FieldCoding field = (FieldCoding)term2field.get(term);
        if (field == null) {
            field = selectCoding(term);
            // Null results are not cached, so selectCoding runs again on every miss for that term.
            if (field != null) term2field.put(term, field);
        }
        return field;
    }
    
    public String toString(Term term, byte[] data) {
    	FieldCoding field = getFieldCoding(term);
        // Decoding always starts at offset zero of the array.
        return field != null ? field.toString(data, 0) : null;
    }
    
    public byte[] toBytes(Term term, String value) {
    	FieldCoding field = getFieldCoding(term);
        return field != null ? field.toBytes(value) : null;
    }
}
