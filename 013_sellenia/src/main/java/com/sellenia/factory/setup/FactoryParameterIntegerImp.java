/*
 * Int parameter base that stores minimum and maximum bounds fixed at construction and reports
 * int.class. Subclasses hold the value through getValue and setValue.
 */
package com.sellenia.factory.setup;

public abstract class FactoryParameterIntegerImp extends FactoryParameterImp implements FactoryParameterInteger {
    private int minValue;
    private int maxValue;

    public FactoryParameterIntegerImp(String name, int min, int max) {
        super(name);
        minValue = min;
        maxValue = max;
    }

    public int getMaximumValue() { return maxValue; }
    public int getMinimumValue() { return minValue; }

    /**
     * copy and getParametersByType(int.class) pick this parameter by this primitive class.
     */
    public Class getFieldClass() {
        return int.class;
    }

    public String toString() {
        return "FactoryParameterStringImp name:" + getName() + " value:"+ getValue() + " min:"+minValue + " max:"+ maxValue;
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.FactoryParameter#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        // Integer.toString gives plain decimal, e.g. "-3" or "42".
        return Integer.toString(getValue());
    }
}
