package com.sellenia.commons.specification;

/**
 * A strategy for selecting or filtering.
 * <p>
 * Specifications can be composed using an {@link AndSpecification}, {@link OrSpecification}, {@link NotSpecification}
 */
@FunctionalInterface
public interface Specification<T>
{
    /**
     * Do the select and see if it matches this specification.
     *
     * @param t The thing to select.
     * @return <code>true</code> if it matches - it passed the select, <code>false</code> otherwise.
     */
    public boolean matches( T t );

    /** The same test as a java.util.function.Predicate. */
    default java.util.function.Predicate<T> asPredicate()
    {
        return this::matches;
    }

}
