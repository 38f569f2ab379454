package com.sellenia.factory.setup;

/**
 * This is a simple abstract implementation of
 * string access parameter.
 */
public abstract class FactoryParameterStringImp extends FactoryParameterImp implements FactoryParameterString
{
    /** This holds the meta data string related to the parameter. */
    private String fieldMetaData;

    /**
     * This is the default constructor.
     * @param name the identified name of the parameter.
     * @param fieldMetaData the meta data string related to the parameter.
     * Note: The explicit format of the string is of no relevance to
     * the framework. It can be anything the tool can understand.
     */
    public FactoryParameterStringImp( String name, String fieldMetaData )
    {
        // Chains to the one-argument constructor so the name is passed up in one place, then
        // stores the meta data.
        this( name );
        setFieldMetaData( fieldMetaData );
    }

    /**
     * This is the default constructor.
     * With this constructor the meta data has to
     * be set with {@link #setFieldMetaData(String)}.
     * @param name the identified name of the parameter.
     */
    public FactoryParameterStringImp( String name )
    {
        // The meta data stays null until setFieldMetaData is called, so getFieldMetaData and
        // toString report null until then.
        super( name );
    }

    /** {@inheritDoc} */
    public Class getFieldClass()
    {
        return String.class;
    }

    /** {@inheritDoc} */
    public String getFieldMetaData()
    {
        return this.fieldMetaData;
    }

    /**
     * This function sets the string holding the
     * meta data of the parameter.
     * @param metaData the meta data of the parameter.
     */
    protected void setFieldMetaData(String metaData)
    {
        // Protected, so after construction only subclasses and classes in this package can replace
        // the meta data.
        this.fieldMetaData = metaData;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        return "FactoryParameterStringImp" + " name:" + getName()
        + " value:" + getValue()
        + " fieldMetaData:" + getFieldMetaData();
    }
}
