package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.value.UniqueValue;

/**
 * A facility that allows definition of a fixed name for unique values that does not need external resources. 
 */
public class FixedUniqueValueName implements UniqueValueNameResolver {

    private String fixedName;
    
    /**
     * 
     * @param fixedName The constant name of the unique value.
     */
    public FixedUniqueValueName(String fixedName) {
        this.fixedName = fixedName;
    }

    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.util.UniqueValueNameResolver#resolve(com.sellenia.knowledgebase.value.UniqueValue, com.sellenia.knowledgebase.KnowledgeBase)
     */
    public String resolve(UniqueValue unique, KnowledgeBase kb) {
        // Both arguments are ignored, so every unique value gets the same name, even when kb is
        // null.
        return fixedName;
    }
}
