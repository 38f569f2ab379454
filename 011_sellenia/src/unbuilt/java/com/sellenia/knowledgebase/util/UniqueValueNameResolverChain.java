package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.value.UniqueValue;

/**
 * This class is used to chain multiple resolvers together; the first
 * non-empty name found is returned.
 */
public class UniqueValueNameResolverChain implements UniqueValueNameResolver {

    private UniqueValueNameResolver[] resolvers;
    
    public UniqueValueNameResolverChain(UniqueValueNameResolver[] resolvers) {
        this.resolvers = resolvers;
    }
    
    /* (non-Javadoc)
     * @see com.sellenia.knowledgebase.util.UniqueValueNameResolver#resolve(com.sellenia.knowledgebase.value.UniqueValue, com.sellenia.knowledgebase.KnowledgeBase)
     */
    public String resolve(UniqueValue unique, KnowledgeBase kb) {
        for (int i = 0; i < resolvers.length; i++) {
            String name = resolvers[i].resolve(unique, kb);
            // Null and empty names fall through to the next resolver; whitespace-only names are
            // returned as they are.
            if (name != null && name.length() > 0)
                return name;
        }
        // Null when no resolver names the value, which includes an empty array.
        return null;
    }
}
