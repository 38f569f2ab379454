/*
 * Double parameter base that stores minimum and maximum bounds fixed at construction and reports
 * double.class. Subclasses hold the value through getValue and setValue.
 */
package com.sellenia.factory.setup;

public abstract class FactoryParameterDoubleImp extends FactoryParameterImp implements FactoryParameterDouble {
    private double minValue;
    private double maxValue;

    public FactoryParameterDoubleImp(String name, double min, double max) {
        super(name);
        minValue = min;
        maxValue = max;
    }

    public double getMaximumValue() { return maxValue; }
    public double getMinimumValue() { return minValue; }

    /**
     * ObjectFactorySetupSnapshot and getParametersByType(double.class) select parameters by this
     * primitive class.
     */
    public Class getFieldClass() {
        return double.class;
    }

    public String toString() {
        return "FactoryParameterStringImp name:" + getName() + " value:"+ getValue() + " min:"+minValue + " max:"+ maxValue;
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.FactoryParameter#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        // Double.toString gives forms like "2.5" or "1.0E-4".
        return Double.toString(getValue());
    }
}
