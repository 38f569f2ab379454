package com.sellenia.commons.specification;

/**
 * A specification that accepts any object.
 *
 * @param <T> The type of objects to match, which will always return <code>true</code>.
 */
public class MatchAllSpecification<T> implements Specification<T>
{
    /**
     * Matches every input, null included. It has no equals override, so two instances are equal
     * only if they are the same object.
     */
    @Override
    public boolean matches( T t )
    {
        return true;
    }
}
