package com.sellenia.commons.specification;

/**
 * Factory for creating simple specifications for selecting instances of type
 * <code>T</code>.
 * <p>
 * Generally this factory should be used in third party libraries to create a
 * default set of simple 'max' and 'min' specifications. The concrete
 * implementation, however, is customized by the using application.
 */
public interface ComparableSpecificationFactory<T, VALUE>
{

    /**
     * Creates a specification that matches all instances having a value,
     * determined by the implementation, of <code>value</code> or greater.
     *
     * @param value The threshold value for the specification.
     * @return A specification to select all instances having a value greater
     *         than or equals <code>value</code>.
     */
    T createAtLeast( VALUE value );

    /**
     * Creates a specification that matches all instances having a value,
     * determined by the implementation, of <code>value</code> or lesser.
     *
     * @param value The threshold value for the specification.
     * @return A specification to select all instances having a value lesser
     *         than or equals <code>value</code>.
     */
    T createAtMost( VALUE value );

}
