/*
 * Matches objects by Class.isInstance, so subclasses match and null never does. equals needs
 * super.equals to pass and the same type, and hashCode uses the type alone.
 */
package com.sellenia.commons.specification;

/**
 * Matches the objects that are instances of the given type.
 */
public class InstanceOfSpecification<T>
    extends AbstractSpecification<T>
{
    private final Class<?> type;

    public InstanceOfSpecification( Class<?> type )
    {
        this.type = type;
    }

    public boolean matches( T t )
    {
        return type.isInstance( t );
    }

    @Override
    public int hashCode()
    {
        return type.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
        return super.equals( obj ) && ( (InstanceOfSpecification<?>) obj ).type.equals( type );
    }
}
