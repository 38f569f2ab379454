package com.sellenia.commons.specification;

/**
 * Base of specifications that are equal when they are of the same class; subclasses with state
 * compare it too.
 */
public abstract class AbstractSpecification<T>
    implements Specification<T>
{
    @Override
    public boolean equals( Object obj )
    {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode()
    {
        return getClass().hashCode();
    }
}
