/*
 * Converts values to strings, turning null into the text "null" rather than failing.
 */
package com.sellenia.commons.functors;

public class ToStringTransformer<T> implements Transformer<T, String>
{
    public String transform(final T source)
    {
        if (source == null)
            return "" + (Object)null;
        return source.toString();
    }
}
