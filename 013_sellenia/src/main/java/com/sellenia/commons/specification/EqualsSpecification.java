package com.sellenia.commons.specification;

/**
 * A specification that does an equals match with a given object.
 */
public class EqualsSpecification<T>
    implements Specification<T>
{
    private final T obj;

    public EqualsSpecification( T obj )
    {
        this.obj = obj;
    }

    public boolean matches( T t )
    {
        // The stored object must not be null, because matches calls equals on it.
        return obj.equals( t );
    }

}
