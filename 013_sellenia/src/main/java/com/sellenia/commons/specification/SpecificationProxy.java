package com.sellenia.commons.specification;

/**
 * A specification that delegates to another, replaceable specification.
 * <p>
 * This proxy may be useful for a one time update of specifications, where the
 * connection to the old specification is not necessary or deliberately having
 * to decide whether a state update of one specification effects the other
 * specification.
 */
public class SpecificationProxy<T> implements Specification<T>
{
    /**
     * Read on every matches call, so replacing it affects every holder of this proxy immediately.
     */
    private Specification<T> delegate;
    
    /**
     * Creates a new proxy that matches everything by default.
     */
    public SpecificationProxy()
    {
        // Matches everything until a delegate is set.
        this( new FixedBooleanSpecification<T>( true ) );
    }
    
    public SpecificationProxy( Specification<T> initialDelegate )
    {
        this.delegate = initialDelegate;
    }

    public boolean matches( T t )
    {
        return delegate.matches( t );
    }
    
    public void setDelegate( Specification<T> spec )
    {
        // A null delegate makes every later matches call throw NullPointerException.
        this.delegate = spec;
    }
}
