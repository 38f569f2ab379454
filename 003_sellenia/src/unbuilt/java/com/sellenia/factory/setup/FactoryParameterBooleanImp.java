package com.sellenia.factory.setup;

/**
 * This is a simple abstract implementation of
 * boolean access parameter.
 */
public abstract class FactoryParameterBooleanImp extends FactoryParameterImp implements FactoryParameterBoolean
{
    /**
     * This is the default constructor.
     * @param name the identified name of the parameter.
     */
    public FactoryParameterBooleanImp( String name )
    {
        // Reflection distinguishes boolean.class from Boolean.class, so the target field must be
        // declared as primitive boolean.
        super( name );
    }

    /** {@inheritDoc} */
    public Class getFieldClass()
    {
        return boolean.class;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return "FactoryParameterStringImp" + " name:" + getName()
        + " value:" + getValue();
    }
}
