/*
 * Maps object type names to factories per version and builds objects through them, picking
 * versions from named setups read from a classpath file. getObjectFactory finds or creates the
 * type's Entry under the entries lock. The Entry resolves a missing version from the active setup,
 * then the DEFAULT setup, then its first registered version, and caches a fallback factory for
 * unknown versions. Shared objects are cached by type, version and group under systemLock,
 * globally or in per-subsystem maps pushed while createSubsystem builds a root object. configure
 * must run before initialize to change the setup file name.
 */
package com.sellenia.factory;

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

public class DefaultObjectFactoryService implements ObjectFactoryService, Initializable, Configurable {
    
    /**
     * initialize loads this as the classpath resource "/" plus the name.
     */
    private String setupFileName = "factory.conf"; // default file name    
    private Map entries = new HashMap();
    /**
     * Setup name to a map from type name to version string, filled by initialize.
     */
    private Map setups = new HashMap();
    private final String DEFAULT_SETUP = "DEFAULT";
    private String activeSetup = DEFAULT_SETUP;
    /**
     * Guards both shared-object stores and is held while shared objects are created.
     */
    private Object systemLock = new Object();
    private HashMap<String, Object> globalSharedObjects = new HashMap<String, Object>();
    /**
     * A stack of shared-object maps, one per createSubsystem call in progress; the first is the
     * outermost.
     */
    private LinkedList<HashMap<String, Object>> subsystemSharedObjects = new LinkedList<HashMap<String, Object>>();
    static Logger logger = Logger.getLogger("com.sellenia.factory");
    
    /**
     * Holds one type's factories keyed by version; the outer class calls its methods only while
     * holding the entries lock.
     */
    private class Entry {
        
        String objectType;
        String defaultVersion = null;
        Map factories = new HashMap();

        public Entry(String objectType) {
            this.objectType = objectType;
        }

        /**
         * A null version is stored as "DEFAULT"; re-adding a known version replaces its factory
         * but never changes defaultVersion.
         */
        void addObjectVersion(String objectVersion, ObjectFactory factory) {
            if (objectVersion == null)
                objectVersion = "DEFAULT";

            // the first added factory becomes the default version
            if (defaultVersion == null)
                defaultVersion = objectVersion;
            factories.put(objectVersion, factory);
        }

        /**
         * defaultVersion is left unchanged, so a later lookup of the removed version goes through
         * the fallback in getObjectFactory and caches a new factory.
         */
        public void removeObjectVersion(String objectVersion) {
            factories.remove(objectVersion);
        }

        public void applyConfiguration(Configuration conf)
            throws ConfigurationException {
            // Only factories implementing Configurable receive the configuration; the first
            // ConfigurationException stops the loop.
            for (Iterator iter = factories.values().iterator(); iter.hasNext();) {
                ObjectFactory f = (ObjectFactory) iter.next();
                if (f instanceof Configurable)
                    ((Configurable) f).configure(conf);
            }
        }

        public Object createObject(String objectVersion) {
            return getObjectFactory(objectVersion).createObject(objectType);
        }
        
        /**
         * Precedence: the active setup's version, then the DEFAULT setup's (both via
         * getActiveObjectVersion), then the first version registered, then "DEFAULT".
         */
        public String getDefaultObjectVersion() {
            String ver = getActiveObjectVersion(objectType);
            if (ver == null) {
                ver = defaultVersion;
                if (ver == null)
                    ver = "DEFAULT";
                logger.debug("No version specified for object type '" + objectType + "', using " + ver);
            }
            return ver;
            
        }
        
        public ObjectFactory getObjectFactory(String objectVersion) {
            if (objectVersion == null)
                objectVersion = getDefaultObjectVersion();
            ObjectFactory factory = (ObjectFactory) factories.get(objectVersion);
            // Example: an unregistered concrete class name with no setup resolves to "DEFAULT",
            // gets a DefaultObjectFactory here and is stored under "DEFAULT", so the next call
            // finds it in the map; an interface or unknown name gets ObjectFactory.NULL. Caching
            // also makes this the default version if the type had none.
            if (factory == null) {
                // check, if this is a fully qualified class name (we can create 
                // an instance anyway)
                Class objClass;
                try {
                    objClass = Class.forName(objectType);
                    if ((objClass != null) && (!objClass.isInterface())) {
                        factory = new DefaultObjectFactory(objClass);
                        logger.debug("Object type " + objectType + " not registed, but seems to be a valid class name, using default factory");
                    }
                } catch (ClassNotFoundException e) {
                }

                 // still not found, so fall back to ObjectFactory.NULL
                if (factory == null) {
                    factory = ObjectFactory.NULL; 
                    // NULL is registered below so that later lookups find it directly
                }
                addObjectVersion(objectVersion, factory);
            }

            return factory;
        }
    }
    
    public void register(String objectType, String objectVersion, ObjectFactory factory) {
        logger.debug("Registered factoryComponent " + objectType + " version " + objectVersion);
        synchronized (entries) {
            Entry e = (Entry) entries.get(objectType);
            if (e == null) {
                e = new Entry(objectType);
                entries.put(objectType, e);
            }
            e.addObjectVersion(objectVersion, factory);
        }
    }

    public void unregister(String objectType, String objectVersion) {
        synchronized (entries) {
            Entry e = (Entry) entries.get(objectType);
            if (e != null) {
                e.removeObjectVersion(objectVersion);
            }
        }
    }

    public Object createObject(String objectType) {
        return createObject(objectType, null);
    }
    
    public Object createObject(String objectType, String objectVersion) {
        return getObjectFactory(objectType, objectVersion).createObject(objectType); 
    }
    
    public Object getSharedObject(String objectType) {
        return getSharedObject(objectType, "Shared");
    }

    public Object getSharedObject(String objectType, String shareGroup) {
        return getSharedObject(objectType, null, shareGroup);
    }

    public Object getSharedObject(String objectType, ObjectFactoryService.SharingLevel sharingLevel) {
        return getSharedObject(objectType, null, "Shared", sharingLevel);
    }
    
    public Object getSharedObject(String objectType, String objectVersion, String shareGroup) {
        return getSharedObject(objectType, objectVersion, shareGroup, SharingLevel.GLOBAL);
    }
    
    /**
     * GLOBAL uses the process-wide map, SYSTEM the outermost subsystem map and any other level the
     * innermost. Outside any createSubsystem call the list is empty and getFirst or getLast throws
     * NoSuchElementException.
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

    /**
     * Example: type "Cache", version null and group "Shared" give the key "Cache#null#Shared". The
     * version is not resolved first, so null and the explicitly named default version get separate
     * objects; containsKey lets a null result be cached too.
     */
    private Object getSharedObject(String objectType, String objectVersion, String shareGroup, HashMap<String, Object> sharedObjects) {
        String shareKey = objectType+"#"+objectVersion+"#"+shareGroup;
        if (sharedObjects.containsKey(shareKey)) {
            logger.debug("Shared object '" + shareKey + "' found!");
            return sharedObjects.get(shareKey);
        }
        logger.debug("Creating shared object '" + shareKey + "'");
        // Runs with systemLock held; Java monitors are reentrant, so the object being built may
        // itself request shared objects.
        Object sharedObject = createObject(objectType, objectVersion);
        sharedObjects.put(shareKey, sharedObject);
        return sharedObject;                            
    }
    
    public ObjectFactory getObjectFactory(String objectType) {
        return getObjectFactory(objectType, null);
    }
    
    public ObjectFactory getObjectFactory(String objectType, String objectVersion) {
        ObjectFactory factory = null;
        Entry entry = null;
        synchronized (entries) {
            entry = (Entry) entries.get(objectType);
            // Unknown types get an empty Entry so the fallback factory found for them is cached
            // for later calls.
            if (entry == null) {
                entry = new Entry(objectType);
                entries.put(objectType, entry);
            }
            factory = entry.getObjectFactory(objectVersion);
        }
        return factory;        
    }
    
    public void initialize() throws Exception {
        logger.debug("Factory setup file " + setupFileName);
        InputStream setupInputStream = getClass().getResourceAsStream("/" + setupFileName);
        if (setupInputStream == null) {
            logger.error("Factory setup file " + setupFileName + " not found");
            return;
        }
        try {
            LineParser parser = new LineParser(setupInputStream);
            String line;
            HashMap setup = null;
            while ((line = parser.nextLine()) != null) {
                if (line.charAt(0) == '@') {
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
                        logger.error("Invalid factory setup file '" + setupFileName + "' line: '" + line + "'");
                    } else {
                        String component = line.substring(0,pos);
                        String version = line.substring(pos+1);
                        setup.put(component, version);
                    }
                }
            }
        } finally {
            setupInputStream.close();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Factory setups: " + setups);
        }
        
    }

    /**
     * Clearing the global cache makes later shared lookups create new objects under the new
     * configuration; subsystem maps are not touched.
     */
    public void applyConfiguration(Configuration conf) throws ConfigurationException {
        // clear global shared objects
        synchronized (systemLock) {
            globalSharedObjects.clear();
        }
        
        // apply configuration to registered factories
        synchronized(entries) {
            for (Iterator iter = entries.values().iterator(); iter.hasNext();) {                
                Entry e = (Entry) iter.next();
                e.applyConfiguration(conf);
            }
        }
    }

    public boolean useSetup(String factorySetup) {
        // The name is kept even when no such setup exists; lookups then fall back to the DEFAULT
        // setup.
        activeSetup = factorySetup;   
        boolean ok = setups.containsKey(activeSetup);
        if (logger.isDebugEnabled()) {
            logger.debug("Active factory setup: " + activeSetup + " (" + (ok?"OK":"missing") + ")");
        }
        return ok;
    }

    /**
     * Returns null when neither the active nor the DEFAULT setup names the type, leaving the
     * choice to the Entry.
     */
    public String getActiveObjectVersion(String objectType) {
        String ver = null;
        if (activeSetup != null) {
            Map setup = (Map) setups.get(activeSetup);
            if (setup != null)
                ver = (String) setup.get(objectType);
        }
        if (ver == null) {
            Map setup = (Map) setups.get(DEFAULT_SETUP);
            if (setup != null)
                ver = (String) setup.get(objectType);
        }
        return ver;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
        Configuration myConf = configuration.getChild("factory");
        // Current values act as defaults, so missing children leave the file name and active setup
        // as they were.
        setupFileName = myConf.getChild("setupFile").getValue(setupFileName);
        activeSetup = myConf.getChild("activeSetup").getValue(activeSetup);
    }

    public String getActiveSetup() {
        return activeSetup;
    }
    
    public Object createSubsystem(String rootObjectType) {
        return createSubsystem(rootObjectType, null);
    }
    
    /**
     * The whole build holds systemLock, so one subsystem is built at a time and other threads'
     * shared lookups wait. Nested calls push further maps, and finally pops this call's map even
     * when creation throws.
     */
    public Object createSubsystem(String rootObjectType, String rootObjectVersion) {
        synchronized (systemLock) {
            subsystemSharedObjects.addLast(new HashMap<String, Object>());
            try {
                return createObject(rootObjectType, rootObjectVersion);
            } finally {
                subsystemSharedObjects.removeLast();
            }
        }        
    }
}
