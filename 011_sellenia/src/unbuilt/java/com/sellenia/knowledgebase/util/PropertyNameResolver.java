package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

/**
 * This class uses the stored properties in a knowledge base to resolve the name of a unique value.
 * 
 * <pre>
 * Stored Properties of the base:
 * 
 *   location << Name="Lobby"
 * 
 * Usage:
 * 
 *   PropertyNameResolver resolver2 = new PropertyNameResolver(parseVariable("Name"));
 *   String locationName = resolver2.resolve(location, base);
 * </pre>
 */
public class PropertyNameResolver implements UniqueValueNameResolver {

    private Variable variable;
    
    /**
     * Build a resolver for the given variable.
     * @param variable The variable used to search a property that defines the name of the unique value.
     */
    public PropertyNameResolver(Variable variable) {
        this.variable = variable;
    }

    
    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.util.UniqueValueNameResolver#resolve(com.sellenia.knowledgebase.value.UniqueValue, com.sellenia.knowledgebase.KnowledgeBase)
     */
    public String resolve(UniqueValue unique, KnowledgeBase kb) {
        Value value = kb.getProperty(unique, variable);
        // The property text is trimmed, e.g. " Lobby " gives "Lobby", and a blank value gives "".
        // A missing property gives null, which UniqueValueNameResolverChain skips.
        return value != null ? value.toString().trim() : null;
    }
    
}
