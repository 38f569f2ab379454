/*
 * String parameter with metadata that copy transfers along with the value.
 */
package com.sellenia.factory.setup;

public interface FactoryParameterString extends FactoryParameter {
    public String getValue();
    public void setValue(String newValue);
    public String getFieldMetaData();
}
