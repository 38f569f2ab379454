/*
 * Boolean parameter base that reports the primitive boolean.class and renders its value as "true"
 * or "false"; subclasses supply the value storage.
 */
package com.sellenia.factory.setup;

public abstract class FactoryParameterBooleanImp extends FactoryParameterImp implements FactoryParameterBoolean {
    public FactoryParameterBooleanImp(String name) {
        super(name);
    }

    /**
     * copy and getParametersByType compare against this primitive class.
     */
    public Class getFieldClass() {
        return boolean.class;
    }

    public String toString() {
        return "FactoryParameterStringImp name:" + getName() + " value:"+ getValue();
    }

    /* (non-Javadoc)
     * @see com.sellenia.factory.setup.FactoryParameter#getValueAsString()
     */
    @Override
    public String getValueAsString() {
        return Boolean.toString(getValue());
    }
}
