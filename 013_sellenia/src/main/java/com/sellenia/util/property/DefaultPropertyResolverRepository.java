/*
 * Keeps a map from arbitrary type keys to PropertyResolver instances; lookups and registrations
 * are synchronized on the repository, and registering a key again replaces the earlier resolver.
 */
package com.sellenia.util.property;

import java.util.HashMap;

public class DefaultPropertyResolverRepository implements PropertyResolverRepository {

    private final HashMap<Object, PropertyResolver> resolvers = new HashMap<Object, PropertyResolver>();


    public synchronized PropertyResolver getPropertyResolver(Object type) {
        return resolvers.get(type);
    }

    public synchronized void register(Object type, PropertyResolver resolver) {
        resolvers.put(type, resolver);
    }

}
