/*
 * Resolves object factories by type and version, creates objects through them, and caches shared
 * instances. initialize reads a classpath setup file that maps types to version names, grouped
 * under "@name" headers. When a caller gives no version, the active setup chooses one, then the
 * DEFAULT setup, then the first version registered for the type. Unknown versions fall back to
 * treating the type as a class name, or else to a factory that returns null, and the result is
 * cached. Shared objects live in a global map or in a stack of per-subsystem maps, which
 * createSubsystem pushes for the duration of the root object's creation. configure must run before
 * initialize for its setup file name to take effect.
 */
package com.sellenia.factory;

import com.sellenia.factory.setup.ObjectFactorySetup;
import com.sellenia.util.text.LineParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.avalon.framework.activity.Initializable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

/**
 * This is the default implementation of {@link ObjectFactoryService}.
 */
public class DefaultObjectFactoryService implements ObjectFactoryService, Initializable, Configurable {

    /**
     * Resource name read by initialize; configure can replace it.
     */
    private String setupFileName = "factory.conf";
    /**
     * Maps object type to Entry; every access is made under synchronized(entries).
     */
    private Map entries = new HashMap();
    /**
     * Maps setup name to a map of object type to version name, filled by initialize.
     */
    private Map setups = new HashMap();

    /**
     * Used both as the name of the fallback setup and as the version key for factories registered
     * with a null version.
     */
    private final String DEFAULT_SETUP = "DEFAULT";
    private String activeSetup = DEFAULT_SETUP;
    /**
     * Guards both shared-object stores: globalSharedObjects and subsystemSharedObjects.
     */
    private Object systemLock = new Object();
    private HashMap<String, Object> globalSharedObjects = new HashMap<String, Object>();

    /**
     * One map per createSubsystem call in progress, outermost first. It is empty outside
     * createSubsystem, so SYSTEM or SUBSYSTEM lookups then make getFirst or getLast throw
     * NoSuchElementException.
     */
    private LinkedList<HashMap<String, Object>> subsystemSharedObjects = new LinkedList<HashMap<String, Object>>();
    private Map<String, ObjectFactorySetup> externalParameterMap = new HashMap<String, ObjectFactorySetup>();
    static Logger logger = Logger.getLogger("com.sellenia.factory");


    /**
     * One entry corresponding to one object class.
     */
    private class Entry {
        String objectType;  //Class name
        String defaultVersion = null;
        /**
         * Maps version name to the ObjectFactory for this type.
         */
        Map factories = new HashMap();    //Factory corresponding to versions of this component

        public Entry(String objectType) {
            this.objectType = objectType;
        }

        /**
         * The first version ever added becomes defaultVersion; later additions and removals do not
         * change it.
         */
        void addObjectVersion(String objectVersion, ObjectFactory factory) {
            if (objectVersion == null) {
                objectVersion = DEFAULT_SETUP;
            }

            if (defaultVersion == null) {
                defaultVersion = objectVersion;
            }

            factories.put(objectVersion, factory);
        }

        public void removeObjectVersion(String objectVersion) {
            factories.remove(objectVersion);
        }

        /**
         * Takes all ObjectFactory components in given configuration which implement
         * {@link Configurable} and call their configure(conf)
         *
         * @param   conf  configuration information
         */
        public void applyConfiguration(Configuration conf)
        throws ConfigurationException {
            // Only factories that implement Configurable receive the configuration; others are
            // skipped.
            Iterator iter = factories.values().iterator();
            while (iter.hasNext()) {
                ObjectFactory f = (ObjectFactory)iter.next();
                if (f instanceof Configurable) {
                    ((Configurable)f).configure(conf);
                }
            }
        }

        public Object createObject(String objectVersion) {
            // With a null version, getObjectFactory picks the version first.
            return getObjectFactory(objectVersion).createObject(objectType);
        }

        /**
         * Order: the active setup, then the DEFAULT setup (both in getActiveObjectVersion), then
         * the first registered version, then the literal "DEFAULT".
         */
        public String getDefaultObjectVersion() {
            String ver = getActiveObjectVersion(objectType);
            if (ver == null) {
                ver = defaultVersion;
                if (ver == null) {
                    ver = DEFAULT_SETUP;
                }
                logger.debug("No version specified for object type '"+objectType+"', using "+ver);
            }
            return ver;
        }

        public ObjectFactory getObjectFactory(String objectVersion) {
            if (objectVersion == null)
                objectVersion = getDefaultObjectVersion();

            ObjectFactory factory = (ObjectFactory) factories.get(objectVersion);

            if (factory == null) {
                // Try using the object class as factory...
                try {
                    // Interfaces are rejected here. A class that cannot be instantiated still gets
                    // a DefaultObjectFactory, which prints the exception and returns null.
                    Class objClass = Class.forName(objectType);
                    if (objClass != null && ! objClass.isInterface()) {
                        factory = new DefaultObjectFactory(objClass);
                        logger.debug("Object type "+objectType+" not registed, but seems to be a valid class name, using default factory");
                    }
                } catch (ClassNotFoundException e) { }

                if (factory == null) {
                    // the default; maybe we should throw an error instead???
                    factory = NullObjectFactory.getInstance();
                }

                // Caches the fallback under the requested version so the class lookup is not
                // repeated; a later register call for that version replaces it.
                addObjectVersion(objectVersion, factory);
            }

            return factory;
        }
    }

    /**
     * Constructor.
     */
    public DefaultObjectFactoryService() {
    }

    public void register(String objectType, String objectVersion, ObjectFactory factory) {
        logger.debug("Registered factoryComponent "+objectType+" version "+objectVersion);

        // The entry is created and filled under the same lock that getObjectFactory uses.
        synchronized(entries) {
            Entry e = (Entry)entries.get(objectType);
            if (e == null) {
                e = new Entry(objectType);
                entries.put(objectType, e);
            }
            e.addObjectVersion(objectVersion, factory);
        }
    }

    /**
     * Removes only the factory; defaultVersion keeps its value, and the next lookup of that
     * version resolves a fallback again.
     */
    public void unregister(String objectType, String objectVersion) {
        synchronized (entries) {
            Entry e = (Entry)entries.get(objectType);
            if (e != null) {
                e.removeObjectVersion(objectVersion);
            }
        }
    }

    public Object createObject(String objectType) {
        return createObject(objectType, null);
    }

    public Object createObject(String objectType, String objectVersion) {
        if (logger.isDebugEnabled())
            logger.debug("createObject("+objectType+", "+objectVersion+")");

        // This may create and cache a fallback factory for the type.
        ObjectFactory objectFactory = getObjectFactory(objectType, objectVersion);
        Object obj = objectFactory.createObject(objectType);

        if (logger.isDebugEnabled())
            logger.debug("Factory:"+objectFactory+" createdObject:"+
                (obj == null ? "" : obj.getClass()));

        return obj;
    }

    public Object getSharedObject(String objectType) {
        return getSharedObject(objectType, DEFAULT_SHARE_GROUP);
    }

    public Object getSharedObject(String objectType, String shareGroup) {
        return getSharedObject(objectType, null, shareGroup);
    }
    
    public Object getSharedObject(String objectType,
                                  SharingLevel sharingLevel) {
        return getSharedObject(objectType, null, DEFAULT_SHARE_GROUP, sharingLevel);
    }

    public Object getSharedObject(String objectType, String objectVersion, String shareGroup) {
        return getSharedObject(objectType, objectVersion, shareGroup, SharingLevel.GLOBAL);
    }
    
    /**
     * GLOBAL uses the single global map, SYSTEM the outermost subsystem map, and SUBSYSTEM the
     * innermost. Example: if createSubsystem for A creates an object that calls createSubsystem
     * for C, then lookups during C's creation use A's map for SYSTEM and C's map for SUBSYSTEM.
     */
    public Object getSharedObject(String objectType, String objectVersion, String shareGroup, SharingLevel sharingLevel) {

        if (sharingLevel == SharingLevel.GLOBAL) {
            synchronized (systemLock) {
                return getSharedObject(objectType, objectVersion, shareGroup, globalSharedObjects);
            }
        } else {
            synchronized (systemLock) {
                if (sharingLevel == SharingLevel.SYSTEM) {
                    return getSharedObject(objectType, objectVersion, shareGroup, subsystemSharedObjects.getFirst());
                } else {
                    return getSharedObject(objectType, objectVersion, shareGroup, subsystemSharedObjects.getLast());
                }
            }
        }
    }
    
    private Object getSharedObject(String objectType, String objectVersion, String shareGroup, HashMap<String, Object> sharedObjects) {
        
        // Example: type "Foo", null version, default group gives "Foo#null#Shared".
        String shareKey = objectType + "#" + objectVersion + "#" + shareGroup;
        // The check uses containsKey, so a null result from creation is cached too and is not
        // created again.
        if (sharedObjects.containsKey(shareKey)) {
            logger.debug("Shared object '+shareKey+' found!");
        } else {
            logger.debug("Creating shared object '+shareKey+'");
            // Runs while systemLock is held. The lock is reentrant, so shared lookups made by the
            // new object's construction in the same thread proceed, and other threads wait.
            Object ob = createObject(objectType, objectVersion);
            sharedObjects.put(shareKey, ob);
        }
        return sharedObjects.get(shareKey);
    }



    public ObjectFactory getObjectFactory(String objectType) {
        return getObjectFactory(objectType, null);
    }

    public ObjectFactory getObjectFactory(String objectType, String objectVersion) {
        ObjectFactory factory = null;
        Entry entry = null;

        synchronized (entries) {
            entry = (Entry) entries.get(objectType);
            if (entry == null) {
                entry = new Entry(objectType);
                entries.put(objectType, entry);
            }
            factory = entry.getObjectFactory(objectVersion);
        }

        return factory;
    }

    public void initialize() throws Exception {
        logger.debug("Factory setup file "+setupFileName);
        // The leading slash makes the lookup start at the classpath root instead of this class's
        // package.
        InputStream setupInputStream = this.getClass().getResourceAsStream("/"+setupFileName);

        // setups stays empty, so every version choice falls back to the entry's own defaults.
        if (setupInputStream == null) {
            logger.error("Factory setup file "+setupFileName+" not found");
            return;
        }

        try {
            LineParser parser = new LineParser(setupInputStream);
            String line;
            HashMap setup = null;
            while ((line = parser.nextLine()) != null) {
                // Example file: "Foo=Impl1", then "@test", then "Foo=Impl2". Lines before any
                // header go into DEFAULT, so DEFAULT maps Foo to Impl1 and test maps Foo to Impl2.
                // A repeated header replaces the earlier map for that name.
                if (line.charAt(0) == '@') { //Setupin nimi
                    String setupName = line.substring(1);
                    setup = new HashMap();
                    setups.put(setupName, setup);
                } else {
                    if (setup == null) {
                        setup = new HashMap();
                        setups.put(DEFAULT_SETUP, setup);
                    }

                    int pos = line.indexOf('=');
                    if (pos < 0) {
                        logger.error("Invalid factory setup file '"+
                                      setupFileName+"' line: '"+line+"'");
                        continue;
                    }

                    // Splits at the first '=', so "a=b=c" gives component "a" and version "b=c".
                    String component = line.substring(0, pos);
                    String version = line.substring(pos+1);
                    setup.put(component, version);
                }
            }
        } finally {
            // Closes the stream even when parsing throws.
            setupInputStream.close();
        }

        if (logger.isDebugEnabled())
            logger.debug("Factory setups: "+setups);
    }

    /**
     * Takes all ObjectFactory components in given configuration which implement
     * {@link Configurable} and call their configure(conf)
     *
     * @param   conf  configuration information
     */
    public void applyConfiguration(Configuration conf) throws ConfigurationException {
        // Clears the global shared cache so shared objects are created again under the new
        // configuration; subsystem maps are not touched.
        synchronized (systemLock) {
            globalSharedObjects.clear();
        }
        synchronized (entries) {
            Iterator iter = entries.values().iterator();
            while (iter.hasNext()) {
                Entry e = (Entry)iter.next();
                e.applyConfiguration(conf);
            }
        }
    }

    /**
     * Tells the factory to use given setup when choosing which component versions
     * are actually created.
     *
     * @param   factorySetup    the new factory setup
     * @return  false if factorySetup does not exist
     */
    public boolean useSetup(String factorySetup) {
        // The name is kept even when no such setup exists; lookups then use only the DEFAULT
        // setup.
        activeSetup = factorySetup;
        boolean ok = setups.containsKey(activeSetup);
        if (logger.isDebugEnabled())
            logger.debug("Active factory setup: "+activeSetup+" ("+(ok?"OK":"missing")+")");

        return ok;
    }

    /**
     * Finds name of active component based on current setup.
     */
    public String getActiveObjectVersion(String objectType) {
        // Example: if the active setup maps Foo to Impl2 and DEFAULT maps Foo to Impl1 and Bar to
        // BarA, Foo gives Impl2, Bar gives BarA, and an unlisted type gives null.
        String ver = null;
        if (activeSetup != null) {
            Map setup = (Map)setups.get(activeSetup);
            if (setup != null) {
                ver = (String)setup.get(objectType);
            }
        }

        if (ver == null) {
            Map setup = (Map)setups.get(DEFAULT_SETUP);
            if (setup != null) {
                ver = (String)setup.get(objectType);
            }
        }
        return ver;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        Configuration myConf = configuration.getChild("factory");

        // Reads factory/setupFile and factory/activeSetup; getValue with a default keeps the
        // current value when none is given.
        setupFileName = myConf.getChild("setupFile").getValue(setupFileName);
        activeSetup = myConf.getChild("activeSetup").getValue(activeSetup);
    }
    
    public String getActiveSetup() {
        return activeSetup;
    }
    
    public Object createSubsystem(String rootObjectType) {
        return createSubsystem(rootObjectType, null);
    }
    public Object createSubsystem(String rootObjectType, String rootObjectVersion) {
        
        Object rootObject;
        synchronized (systemLock) {
            // The fresh map is visible to shared lookups during creation, and the finally block
            // pops it even on failure, so pushes and pops stay paired.
            subsystemSharedObjects.addLast(new HashMap());
            try {
                rootObject = createObject(rootObjectType, rootObjectVersion);
            } finally {
                subsystemSharedObjects.removeLast();
            }
        }
        return rootObject;
    }

    public void registerExternalParameters(String objectType, ObjectFactorySetup setup) {
        // A second registration for the same type replaces the first.
        externalParameterMap.put(objectType, setup);
    }
    public ObjectFactorySetup getExternalParameters(String objectType) {
        return externalParameterMap.get(objectType);
    }
}
