/*
 * Base for databases that keeps a collection of listeners and notifies each of them, passing this
 * database, whenever fireDatabaseUpdated is called.
 */
package com.sellenia.database;

import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import org.apache.commons.collections.Closure;
import org.apache.log4j.Logger;

public abstract class AbstractDatabase implements Database {

    protected static Logger logger = Logger.getLogger("com.sellenia.db");
    
    private ConcurrentlyModifiableCollection listeners
        = new ConcurrentlyModifiableCollection();
        
    public AbstractDatabase() {
    }
    
    public void addDatabaseListener(DatabaseListener listener) {
        listeners.add(listener);
    }
    
    public void removeDatabaseListener(DatabaseListener listener) {
        listeners.remove(listener);
    }
    
    public void fireDatabaseUpdated() {
        // The empty check skips building the closure when nobody is listening.
        if (!listeners.isEmpty()) {
            Closure closure = new Closure() {
                public void execute(Object listener) {
                    ((DatabaseListener)listener).databaseUpdated(AbstractDatabase.this);
                }
            };
            
            listeners.forEachElement(closure);
        }
    }
}
