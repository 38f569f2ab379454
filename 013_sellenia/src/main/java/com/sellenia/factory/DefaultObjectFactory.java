package com.sellenia.factory;

/**
 * This is the default implementation of ObjectFactory component for registered
 * classes. It produces new instances of the given class.
 */
public class DefaultObjectFactory implements ObjectFactory {

    private Class concreteClass;
    /**
     * Constructor.
     */
    public DefaultObjectFactory(Class concreteClass) {
        this.concreteClass = concreteClass;
    }

    /**
     * Returns new object.
     */
    public Object createObject(String objectType) {
        // Needs a public no-argument constructor. Any failure is printed and null is returned
        // instead of an exception.
        try {
            return concreteClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
