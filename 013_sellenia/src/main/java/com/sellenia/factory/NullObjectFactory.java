package com.sellenia.factory;

/**
 * This is the default implementation of ObjectFactory component for unregistered
 * classes. It produces null instances of the given class.
 */
public class NullObjectFactory implements ObjectFactory {

    private static volatile ObjectFactory instance = null;

    /**
     * Created lazily under the class lock. volatile makes the finished instance visible to other
     * threads.
     */
    public static ObjectFactory getInstance() {
        synchronized(NullObjectFactory.class) {
            if (instance == null) {
                instance = new NullObjectFactory();
            }
        }
        return  instance;
    }

    private NullObjectFactory() {
        new ObjectFactory() {

            public Object createObject(String objectType) {
                //Returns null object intentionally
                return null;
            }
        };
    }

    /**
     * Returns new null object.
     */
    public Object createObject(String objectType) {
        // Always returns null. Used for types with neither a registration nor a loadable concrete
        // class.
        return null;
    }
}
