package com.sellenia.factory;

import com.sellenia.factory.setup.ObjectFactorySetup;

/**
 * This service provided the functionality to create new objects or retrieve shared object.
 * Objects is created with {@link ObjectFactory} and they are referenced with key
 * objectType or logical component name.
 */
public interface ObjectFactoryService extends ObjectFactory {

    /**
     * Role name for ObjectFactoryService
     */
    public static final String ROLE = ObjectFactoryService.class.getName();

    /**
     * Default share group
     */
    public static final String DEFAULT_SHARE_GROUP = "Shared";

    
    /**
     * In DefaultObjectFactoryService, GLOBAL shares across the whole service, SYSTEM shares within
     * the outermost subsystem being created, and SUBSYSTEM within the innermost. The last two work
     * only while createSubsystem is running.
     */
    public enum SharingLevel {
        GLOBAL,
        SYSTEM,
        SUBSYSTEM;
    }

    /**
     * Resolves the factory corresponding to the given objectType.
     * objectType is logical component (class) name.
     *
     * @param   objectType  tells which kind of object factory we want to find;
     *          It may contain object version.  For example, the objectType
     *          may be a class name or a logical component name.
     * @return  associated factory
     */
    public ObjectFactory getObjectFactory(String objectType);

    /**
     * A null objectVersion means the version is chosen from the active setup, falling back to the
     * DEFAULT setup and then to registration order.
     */
    public ObjectFactory getObjectFactory(String objectType, String objectVersion);

    /**
     * Uses the same version resolution as getObjectFactory. The result may be null when no factory
     * can produce the type.
     */
    public Object createObject(String objectType, String objectVersion);

    /**
     * Creates shared object. It means that be object with same type created
     * only once and further calls for the creation returns the old instance.
     *
     * @param   objectType  tells which kind of object we want to create;
     *          It may contain object version. For example, the objectType
     *          may be a class name or a logical component name.
     */
    public Object getSharedObject(String objectType);
    
    /**
     * Uses the default share group and no explicit version.
     */
    public Object getSharedObject(String objectType,
                                  SharingLevel sharingLevel);

    /**
     * The second argument is a share group, not a version. This overload always shares at GLOBAL
     * level.
     */
    public Object getSharedObject(String objectType, String shareGroup);

    /**
     * Creates shared object. It means that be object with same type created
     * only once and further calls for the creation returns the old instance.
     *
     * @param   objectType  tells which kind of object we want to create;
     * @param   objectVersion  version of the object
     * @param   shareGroup identitifer of share group to use
     */
    public Object getSharedObject(String objectType, String objectVersion, String shareGroup);

    /**
     * Creates or returns shared object with the given sharing level.
     *
     * @param   objectType  tells which kind of object we want to create;
     * @param   objectVersion  version of the object
     * @param   shareGroup identitifer of share group to use
     * @param   sharingLevel the level of sharing 
     */
    public Object getSharedObject(String objectType, String objectVersion, String shareGroup, SharingLevel sharingLevel);

    /**
     * Creates new subsystem. Everything shared in this subsystem, such as
     * factory components, agents and collection candidates, are shared only
     * inside the subsystem.
     */
    public Object createSubsystem(String rootObjectType);

    /**
     * Creates new subsystem. Everything shared in this subsystem, such as
     * factory components, agents and collection candidates, are shared only
     * inside the subsystem.
     */
    public Object createSubsystem(String rootObjectType, String rootObjectVersion);

    /**
     * Registers {@link ObjectFactory} associated with object type and for factory component created
     * object or factory is selected with objectVersion (i.e. Java class name).
     *
     * @param   objectType  tells which kind of object we want to create;
     *          It may contain object version.  For example, the objectType
     *          may be a class name or a logical component name.
     */
    public void register(String objectType, String objectVersion, ObjectFactory factory);

    /**
     * Unregisters given factory from the service.
     *
     * @param   objectType  tells which kind of object factory we want to unregister;
     *          It may contain object version.  For example, the objectType
     *          may be a class name; a logical component name is if we use {@link DefaultObjectFactoryService}.
     */
    public void unregister(String objectType, String objectVersion);

    /**
     * Returns the name of the active setup.
     *
     * @return the active setup
     */
    public String getActiveSetup();

    /**
     * This method registers external parameteri specific to forseen environment.
     *
     * @param objectType
     * @param objectFactorySetup
     */
    public void registerExternalParameters(String objectType, ObjectFactorySetup objectFactorySetup);

    /**
     * Returns external parameteri specific to forseen environment based on objectType
     *
     * @param objectType
     * @return objectFactorySetup
     */
    public ObjectFactorySetup getExternalParameters(String objectType);


}
