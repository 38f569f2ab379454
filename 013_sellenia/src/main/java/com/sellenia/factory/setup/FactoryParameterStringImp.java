/*
 * String parameter base that reports String.class and carries a metadata string next to the value.
 * Subclasses hold the value. The metadata is set at construction or by copy, which can reach the
 * protected setter because it is in the same package.
 */
package com.sellenia.factory.setup;

public abstract class FactoryParameterStringImp extends FactoryParameterImp implements FactoryParameterString {
    private String fieldMetaData;

    public FactoryParameterStringImp(String name,String fieldMetaData) {
        this(name);
        setFieldMetaData(fieldMetaData);
    }
    /**
     * Leaves the metadata null, which toString prints as "null".
     */
    public FactoryParameterStringImp(String name) {
        super(name);
    }

    public Class getFieldClass() {
        return String.class;
    }

    public String getFieldMetaData() {
        return fieldMetaData;
    }

    /**
     * Protected, so it can be called only from subclasses and classes in this package.
     */
    protected void setFieldMetaData(String metaData) {
        fieldMetaData = metaData;
    }

    public String toString() {
        return "FactoryParameterStringImp name:" + getName() + " value:"+ getValue() + " fieldMetaData:"+ getFieldMetaData();
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.FactoryParameter#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        // Returns the value itself, so a null value yields null.
        return getValue();
    }
}
