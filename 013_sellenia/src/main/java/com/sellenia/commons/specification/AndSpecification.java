package com.sellenia.commons.specification;

/**
 * Matches only if both sides match. The right hand side is not evaluated when the left hand side
 * fails.
 */
public class AndSpecification<T> implements Specification<T>
{
    private final Specification<T> leftHand;

    private final Specification<T> rightHand;

    /**
     * Creates an AndSpecification based on the given specification, combined
     * with an always satisfied one.
     * <p>
     * If you want to add two or more specifications on an AND constraint, use:
     * <code>AndSpecification.create( thisSpec ).and( thatSpec ).and( otherSpec )</code>.
     *
     * @param <T>
     *            The type of the objects to check.
     * @param spec
     *            The specification to initialize with.
     * @return A new AndSpecification.
     */
    public static <T> AndSpecification<T> create( Specification<T> spec )
    {
        // The always-true right hand side makes create(spec) match exactly what spec matches, so
        // it serves as the start of an and(...) chain.
        return new AndSpecification<T>( spec, new FixedBooleanSpecification<T>( true ) );
    }

    public static <T> AndSpecification<T> both( Specification<T> lhs, Specification<T> rhs )
    {
        return new AndSpecification<T>( lhs, rhs );
    }

    public AndSpecification( Specification<T> leftHand,
                             Specification<T> rightHand )
    {
        this.leftHand = leftHand;
        this.rightHand = rightHand;
    }

    public boolean matches( T t )
    {
        return leftHand.matches( t ) && rightHand.matches( t );
    }

    public AndSpecification<T> and( Specification<T> spec )
    {
        // Returns a new object wrapping this one; the receiver is unchanged.
        return new AndSpecification<T>( this, spec );
    }

    @Override
    public int hashCode()
    {
        // This constant hash agrees with equals but puts every instance in the same hash bucket.
        return 0;
    }

    @Override
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }

        // Exact class check, so subclass instances are never equal to this class.
        if ( ! obj.getClass().equals( getClass() ) )
        {
            return false;
        }

        AndSpecification<?> that = (AndSpecification<?>) obj;

        // Order counts: both(a, b) is not equal to both(b, a).
        return that.leftHand.equals( leftHand ) && that.rightHand.equals( rightHand );
    }

}
