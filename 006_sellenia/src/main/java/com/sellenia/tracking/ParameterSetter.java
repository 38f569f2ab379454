/*
 * Callback that writes a numeric value into an anchor.
 */
package com.sellenia.tracking;

public interface ParameterSetter
{
    public void apply(Anchor anchor, double v);
}
