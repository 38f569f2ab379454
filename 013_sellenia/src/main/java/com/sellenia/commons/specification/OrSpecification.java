/*
 * Tests its specifications left to right and stops at the first match; an empty list matches
 * nothing.
 */
package com.sellenia.commons.specification;

import java.util.ArrayList;
import java.util.List;

/**
 * An OR specification, matching if any of its stored specifications matches.
 *
 * @param <T> The class of objects to test.
 */
public class OrSpecification<T>
    implements Specification<T>
{
    private final List<Specification<T>> specs;

    public OrSpecification( Specification<T> leftHand,
                            Specification<T> rightHand )
    {
        // The two-argument form builds its own list holding exactly these two.
        this.specs = new ArrayList<>();
        specs.add( leftHand );
        specs.add( rightHand );
    }

    public OrSpecification( List<Specification<T>> specs )
    {
        // The given list is stored as is, so later changes to it change what this matches.
        this.specs = specs;
    }

    public boolean matches( T t )
    {
        for (Specification<T> spec : specs)
        {
            if ( spec.matches( t ) )
            {
                return true;
            }   
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }

        if ( ! obj.getClass().equals( getClass() ) )
        {
            return false;
        }

        OrSpecification<?> that = (OrSpecification<?>) obj;

        // Compares the lists in order, so an OR of a then b differs from an OR of b then a.
        return that.specs.equals( this.specs );
    }
}
