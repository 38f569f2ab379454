/*
 * Bounded int parameter, which copy casts to when both sides report int.class.
 */
package com.sellenia.factory.setup;

public interface FactoryParameterInteger extends FactoryParameter {
    public int getMinimumValue();
    public int getMaximumValue();
    public int getValue();
    public void setValue(int newValue);
}
