/*
 * Contract for registering and looking up PropertyResolver instances by type key; ROLE holds the
 * interface's fully qualified class name.
 */
package com.sellenia.util.property;

public interface PropertyResolverRepository {

    public static final String ROLE = PropertyResolverRepository.class.getName();


    public PropertyResolver getPropertyResolver(Object type);

    public void register(Object type, PropertyResolver resolver);

}
