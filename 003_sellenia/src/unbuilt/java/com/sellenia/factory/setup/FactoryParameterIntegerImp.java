package com.sellenia.factory.setup;

/**
 * This is a simple abstract implementation of
 * integer access parameter.
 */
public abstract class FactoryParameterIntegerImp extends FactoryParameterImp implements FactoryParameterInteger
{
    /** This is the minimum integer value. */
    private int minValue;

    /** This is the maximum integer value. */
    private int maxValue;

    /**
     * This is the default constructor.
     * @param name the identified name of the parameter.
     * @param min is the minimum integer value.
     * @param max is the maximum integer value.
     */
    public FactoryParameterIntegerImp( String name, int min, int max )
    {
        super( name );
        // The bounds are stored as given, with no check that min does not exceed max.
        this.minValue = min;
        this.maxValue = max;
    }

    /** {@inheritDoc} */
    public int getMaximumValue()
    {
        return this.maxValue;
    }

    /** {@inheritDoc} */
    public int getMinimumValue()
    {
        return this.minValue;
    }

    /** {@inheritDoc} */
    public Class getFieldClass()
    {
        // Returns the primitive type, so reflection only matches a field declared int, not
        // Integer.
        return int.class;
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
