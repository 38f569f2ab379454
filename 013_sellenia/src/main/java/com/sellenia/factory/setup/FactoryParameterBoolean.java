/*
 * Cast target in copy when both sides report boolean.class.
 */
package com.sellenia.factory.setup;

public interface FactoryParameterBoolean extends FactoryParameter {
    public boolean getValue();
    public void setValue(boolean newValue);
}
