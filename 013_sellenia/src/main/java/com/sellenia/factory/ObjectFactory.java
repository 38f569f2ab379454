package com.sellenia.factory;

/**
 * <code>ObjectFactory</code> implementation must be able to construct application objects.
 * Specific instances can be created, for example, by evaluating the object type and by
 * reading metadata that characterize the instance (e.g., configuration parameters).
 * <p>
 * They can be seen as an extension of framework Factory Method and Abstract Factory
 * patterns.
 * </p>
 */
public interface ObjectFactory {

    /**
     * Creates new object instance.
     *
     * @param   objectType  tells which kind of object we want to create;
     *          It may contain object version. For example, the objectType
     *          may be a class name or a logical component name.
     */
    public Object createObject(String objectType);
}
