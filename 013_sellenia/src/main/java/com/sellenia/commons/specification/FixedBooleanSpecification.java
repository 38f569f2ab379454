/*
 * A specification whose answer ignores its argument and is fixed at construction; alwaysMatch and
 * neverMatch return fresh true and false instances.
 */
package com.sellenia.commons.specification;

public class FixedBooleanSpecification<T> implements Specification<T>
{
    public static <T> Specification<T> alwaysMatch()
    {
        return new FixedBooleanSpecification<T>( true );
    }

    public static <T> Specification<T> neverMatch()
    {
        return new FixedBooleanSpecification<T>( false );
    }

    private final boolean result;

    public FixedBooleanSpecification( boolean result )
    {
        this.result = result;
    }

    @Override
    public boolean matches( T t )
    {
        return result;
    }

    @Override
    public int hashCode()
    {
        // A constant hash stays consistent with equals, since equal instances always share it.
        return 0;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }

        // An exact class check, so a subclass instance never equals this one.
        if ( ! obj.getClass().equals( getClass() ) )
        {
            return false;
        }

        FixedBooleanSpecification<?> that = (FixedBooleanSpecification<?>) obj;
        return that.result == this.result;
    }
}
