package com.sellenia.factory.setup;

/**
 * This is a simple abstract implementation of
 * double precision access parameter.
 */
public abstract class FactoryParameterDoubleImp extends FactoryParameterImp implements FactoryParameterDouble
{
    /** This is the minimum double precision value. */
    private double minValue;

    /** This is the maximum double precision value. */
    private double maxValue;

    /**
     * This is the default constructor.
     * @param name the identified name of the parameter.
     * @param min is the minimum double precision value.
     * @param max is the maximum double precision value.
     */
    public FactoryParameterDoubleImp( String name, double min, double max )
    {
        super( name );
        // The bounds are stored as given, with no check that min does not exceed max.
        this.minValue = min;
        this.maxValue = max;
    }

    /** {@inheritDoc} */
    public double getMaximumValue()
    {
        return this.maxValue;
    }

    /** {@inheritDoc} */
    public double getMinimumValue()
    {
        return this.minValue;
    }

    /** {@inheritDoc} */
    public Class getFieldClass()
    {
        // Returns the primitive type, so reflection only matches a field declared double, not
        // Double.
        return double.class;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return "FactoryParameterStringImp" + " name:" + getName()
        + " value:" + getValue()
        + " min:" + this.minValue
        + " max:" + this.maxValue;
    }
}
