package com.sellenia.commons.specification;

/**
 * A specification that does an equals match or identity match with a given
 * object.
 */
public class IsEqualSpecification<T>
    implements Specification<T>
{
    private final T obj;

    public IsEqualSpecification( T obj )
    {
        this.obj = obj;
    }

    public boolean matches( T t )
    {
        // Null matches only null. Otherwise the argument's own equals decides.
        if ( t == null || obj == null )
        {
            return t == obj;
        }
        return t.equals( obj );
    }

}
