package com.sellenia.commons.specification;

/**
 * Factory for creating {@link Specification}s.
 */
public class Specifications
{
    /**
     * Creates a specification that matches all instances whose value is equal
     * to <code>value</code>.
     *
     * @param <T>   The specification type to create, extending the given value.
     * @param value The value to compare with.
     * @return A new specification for matching all instances that equal to
     *         <code>value</code>.
     */
    public static <T extends Comparable<T>> Specification<T> equalComparable(
            T value )
    {
        // Equality here means compareTo returns 0, which can differ from equals. For example,
        // BigDecimal 1.0 and 1.00 compare as 0 but are not equal.
        return new ComparableSpecification<T>( value )
        {
            @Override
            public boolean matches( T t )
            {
                // A null argument throws NullPointerException, as in the other comparison
                // specifications below.
                return t.compareTo( rightHandObject ) == 0;
            }
        };
    }

    /**
     * Creates a specification that matches all instances whose value is lower
     * than <code>value</code>.
     *
     * @param <T>   The specification type to create, extending the given value.
     * @param value The value to compare with.
     * @return A new specification for matching all instances that are lesser than
     *         <code>value</code>.
     */
    public static <T extends Comparable<T>> Specification<T> lessThan(
            T value )
    {
        return new ComparableSpecification<T>( value )
        {
            @Override
            public boolean matches( T t )
            {
                // Strict: lessThan(5) matches 4 but not 5.
                return t.compareTo( rightHandObject ) < 0;
            }
        };
    }

   /**
     * Creates a specification that matches all instances whose value is greater
     * than <code>value</code>.
     *
     * @param <T>   The specification type to create, extending the given value.
     * @param value The value to compare with.
     * @return A new specification for matching all instances that are greater than
     *         <code>value</code>.
     */
    public static <T extends Comparable<T>> Specification<T> greaterThan(
                T value )
    {
        return new ComparableSpecification<T>( value )
        {
            @Override
            public boolean matches( T t )
            {
                // Strict: greaterThan(5) matches 6 but not 5.
                return t.compareTo( rightHandObject ) > 0;
            }
        };
    }

    /**
     * Creates a specification that matches all instances whose value is lower or
     * equal to <code>value</code>.
     *
     * @param <T>   The specification type to create, extending the given value.
     * @param value The value to compare with.
     * @return A new specification for matching all instances that are lesser or
     *         equal to <code>value</code>.
     */
    public static <T extends Comparable<T>> Specification<T> lessThanOrEqual( T value )
    {
        return new LesserThanOrEqualSpecification<>( value );
    }

    /**
     * Creates a specification that matches all instances whose value is greater or
     * equal to <code>value</code>.
     *
     * @param <T>   The specification type to create, extending the given value.
     * @param value The value to compare with.
     * @return A new specification for matching all instances that are greater or
     *         equal to <code>value</code>.
     */
    public static <T extends Comparable<T>> Specification<T> greaterThanOrEqual( T value )
    {
        return new GreaterThanOrEqualSpecification<>( value );
    }

    /**
     * Same as constructing AndSpecification directly, but typed as Specification, so and(...)
     * chaining is unavailable on the result.
     */
    public static <T> Specification<T> and(
            Specification<T> lhs,
            Specification<T> rhs )
    {
        return new AndSpecification<T>( lhs, rhs );
    }

    public static <T> Specification<T> or(
            Specification<T> lhs, Specification<T> rhs )
    {
        // Builds a fresh two-element list, so the result does not share a list with anyone.
        return new OrSpecification<T>( lhs, rhs );
    }

    public static <T> Specification<T> not( Specification<T> spec )
    {
        return new NotSpecification<T>( spec );
    }

    /**
     * Creates a new specification that returns <code>true</code> in
     * {@link Specification#matches(Object)}, if the given object's class equals
     * <code>klass</code>.
     *
     * @param <T>   The class in question.
     * @param klass The class to use for testing.
     * @return The new specification.
     */
    public static <T> Specification<T> ofClass( final Class<? extends T> klass )
    {
        return new Specification<T>()
        {
            @Override
            public boolean matches( T t )
            {
                // Exact class match, so subclasses do not match; ofClass(Number.class) rejects an
                // Integer. A null argument throws NullPointerException.
                return t.getClass() == klass;
            }
        };
    }
}
