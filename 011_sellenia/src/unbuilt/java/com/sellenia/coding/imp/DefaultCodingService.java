/*
 * Keeps registered codings in two maps, one keyed by short ID and one by name, so that either key
 * finds the same coding.
 */
package com.sellenia.coding.imp;

import com.sellenia.coding.Coding;
import com.sellenia.coding.CodingService;

import java.util.HashMap;

public class DefaultCodingService implements CodingService {
    
    private HashMap id2coding = new HashMap();
    private HashMap name2coding = new HashMap();
    
    /* (non-Javadoc)
     * @see com.sellenia.coding.CodingService#register(com.sellenia.coding.Coding)
     */
    public void register(Coding coding) {
        // The short is boxed so that getCoding(short) can find it again through Short equality.
        Short id = new Short(coding.getID());
        id2coding.put(id, coding);
        // Registering a second coding with an existing ID or name replaces only that map's entry,
        // so the two maps can then point at different codings.
        name2coding.put(coding.getName(), coding);
    }
    
    /* (non-Javadoc)
     * @see com.sellenia.coding.CodingService#getCoding(short)
     */
    public Coding getCoding(short contextID) {
        // Returns null when nothing was registered under this ID.
        return (Coding)id2coding.get(new Short(contextID));
    }
    
    /* (non-Javadoc)
     * @see com.sellenia.coding.CodingService#getCoding(java.lang.String)
     */
    public Coding getCoding(String contextName) {
        return (Coding)name2coding.get(contextName);
    }
}
