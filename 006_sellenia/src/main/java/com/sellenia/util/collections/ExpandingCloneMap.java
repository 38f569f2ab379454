package com.sellenia.util.collections;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * An expanding map whose new values are copies of a prototype collection, so each key gets a
 * collection of its own of the same kind.
 */
public class ExpandingCloneMap<KEY, VALUE extends Collection<?>> extends ExpandingMap<KEY, VALUE>
{
    public ExpandingCloneMap(final VALUE prototype)
    {
        super(new ValueFactory<KEY, VALUE>()
        {
            @SuppressWarnings("unchecked")
            public VALUE createValueForKey(KEY key)
            {
                try {
                    Method clone = prototype.getClass().getMethod("clone");
                    return (VALUE) clone.invoke(prototype);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Prototype cannot be copied: " + prototype.getClass(), e);
                }
            }
        });
    }
}
