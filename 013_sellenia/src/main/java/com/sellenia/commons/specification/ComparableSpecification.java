package com.sellenia.commons.specification;

import com.sellenia.commons.functors.ToStringTransformer;
import com.sellenia.commons.functors.Transformer;

/**
 * Base class for specifications that compare {@link Comparable} objects.
 * <p>
 * Note that this class does not override {@link Object#hashCode()}, it
 * inherits the implementation from {@link AbstractSpecification} for that.
 * Equals is implemented by <code>super.equals</code> and additionally compares for the rightHand objects being
 * equals.
 * <p>
 * Subclasses should implement {@link #matches(Comparable)} to provide a useful
 * comparison, e.g., equal, lower than, greater than, or not equal.
 *
 * @param <T>
 *            Specifies, that the class implements {@link Comparable} and can
 *            be compared to objects of that same class.
 */
public abstract class ComparableSpecification<T extends Comparable<T>>
    extends AbstractSpecification<T>
{

    /**
     * The right hand side object. The object being specified is referred to as
     * <em>left hand side object</em> and is passed into
     * {@link #matches(Comparable)}.
     */
    protected final T rightHandObject;

    /**
     * Used only by rightHandObjectString, never for matching or equality.
     */
    private final Transformer<T, String> toStringTransformer;

    protected ComparableSpecification( T rightHandObject )
    {
        this( rightHandObject, new ToStringTransformer<T>() );
    }

    protected ComparableSpecification( T rightHandObject,
                                       Transformer<T, String> rightHandObjectToString )
    {
        this.rightHandObject = rightHandObject;
        this.toStringTransformer = rightHandObjectToString;
    }

    public T getRightHandObject()
    {
        return rightHandObject;
    }

    /**
     * See {@link Specification#matches(Object)}.
     * <p>
     * Implementations should compare the given object with {@link #rightHandObject}, using its natural ordering.
     */
    @Override
    public abstract boolean matches( T t );

    @Override
    public boolean equals( Object obj )
    {
        // The cast below assumes super.equals returns true only for objects of a compatible class.
        if ( ! super.equals( obj ) )
        {
            return false;
        }

        ComparableSpecification<?> that = (ComparableSpecification<?>) obj;
        // A null right hand object makes this throw NullPointerException. The transformer is not
        // part of equality.
        return that.rightHandObject.equals( rightHandObject );
    }

    /**
     * Utility function. can be used by subclasses for adding the string of
     * {@link #rightHandObject} to a description of the essence of the
     * specification.
     *
     * @return A string for the right hand object.
     */
    protected String rightHandObjectString()
    {
        return toStringTransformer.transform( rightHandObject );
    }

}
