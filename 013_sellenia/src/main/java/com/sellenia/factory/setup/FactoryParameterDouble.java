/*
 * Bounded double parameter; ObjectFactorySetupSnapshot saves and restores these by position.
 */
package com.sellenia.factory.setup;

public interface FactoryParameterDouble extends FactoryParameter {
    public double getMinimumValue();
    public double getMaximumValue();
    public double getValue();
    public void setValue(double newValue);
}
