/*
 * Holds the state every channel session shares: name, timestamps, an open flag, a buffer handler,
 * close actions and a key-value memory. close goes through an optional SessionGuard that decides
 * when doClose runs. doClose flips the open flag once under a lock, passes null to the buffer
 * handler, runs the close actions, clears memory and records the stop time. Subclasses supply the
 * channels and may extend doClose, calling super.
 */
package com.sellenia.net.session;

import com.sellenia.monitor.Spy;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.Closure;

/**
 * Abstract base class for <code>ChannelSessions</code>.
 */
public abstract class AbstractChannelSession implements ChannelSession {

    private String name;
    
    /**
     * Timestamps are stored as given. stopTime is set by doClose from System.currentTimeMillis();
     * startTime stays 0 unless the two-argument constructor or setStartTime sets it.
     */
    protected long startTime = 0;
    protected long stopTime = 0;
    protected long lastReadTime = 0;
    protected long lastWriteTime = 0;
    
    /**
     * Besides holding the actions, this collection is the lock used when testing and clearing
     * open.
     */
    private ConcurrentlyModifiableCollection closeActions = new ConcurrentlyModifiableCollection();
    private boolean     open = true;
    private ByteBufferHandler bufferHandler;
    /**
     * Keys and values are arbitrary objects; access from bind, lookup and unbind is synchronized
     * on the map itself.
     */
    private Map         memory = new HashMap();
    private SessionGuard sessionGuard = null;
    private int readTimeout = 0;
    protected boolean limitOutputQueue = true;
    protected boolean readOnly = false;

    protected AbstractChannelSession(String name) {
        this.name = name;
    }

    protected AbstractChannelSession(String name, long startTime) {
        this.name = name;
        this.startTime = startTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }
    

    public ByteBufferHandler getBufferHandler() {
        return bufferHandler;
    }

    public void setBufferHandler(ByteBufferHandler handler) {
        this.bufferHandler = handler;
    }
    
    public void setSessionGuard(SessionGuard sessionGuard) {
        this.sessionGuard = sessionGuard;
    }


    public void addCloseAction(Closure closure) {
        closeActions.add(closure);
    }

    public void removeCloseAction(Closure closure) {
        closeActions.remove(closure);
    }

    /**
     * Close session.
     */
    public final void close() {
        
        // With a guard, doClose runs only when the guard calls the runnable, which may be later
        // than this call. close is final, so subclasses change closing by overriding doClose.
        if (sessionGuard != null) {
            sessionGuard.callWhenReadyToClose(this, new Runnable() {
                public void run() { doClose(); }
            });
        } else {
            doClose();
        }
    }
    
    
    protected void doClose() {
        // Reading and clearing open in one locked step means only the first caller runs the
        // handler and close actions; with two concurrent closes, one sees true and the other
        // false.
        boolean wasOpen = false;
        synchronized (closeActions) {
            wasOpen = open;
            open = false;
        }
        
        if (wasOpen) {
            // Copying the field to a local means a concurrent setBufferHandler(null) between the
            // check and the call cannot turn the call into a null dereference.
            ByteBufferHandler b = bufferHandler;
            if (b != null) {
                b.handle(null);
            }
            callCloseActions();
        }
        // These run on every call, not only the first, so stopTime ends up at the time of the
        // latest doClose.
        memory.clear();
        stopTime = System.currentTimeMillis();
    }

    
    public boolean isOpen() {
        return open;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isOutputQueueLimited() {
        return limitOutputQueue;
    }

    public void setOutputQueueLimited(boolean limited) {
        this.limitOutputQueue = limited;
    }

    public String toString() {
        return name;
    }
    

    /**
     * Each action receives this session. An Exception from one is printed and the rest still run.
     * Spy.enter and Spy.exit bracket each action under its class name, and exit is reached after a
     * caught exception.
     */
    protected void callCloseActions() {
        closeActions.forEachElement(new Closure() {
            public void execute(Object actionObj) {
                Closure action = (Closure) actionObj;
                int spyID = Spy.enter("AbstractChannelSession.callCloseActions", action.getClass().getName());
                try {
                    action.execute(AbstractChannelSession.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Spy.exit(spyID);
            }
        });
    }


    ////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////
    ///
    /// Simple memory implementation which can be used by application code to
    /// store information related to this session instance.
    ///
////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////

    
    /**
     * Bind object to specific name in memory of this session.
     */
    public void bind(Object key, Object value) {
        // HashMap accepts null keys and values, so lookup returns null both for a missing key and
        // for a key bound to null.
        synchronized (memory) {
            memory.put(key, value);
        }
    }

    
    /**
     * Returns the object bound with the specified name in this session's memory.
     * 
     * @return the object with the specified name
     */
    public Object lookup(Object key) {
        synchronized (memory) {
            return memory.get(key);
        }
    }
    
    
    /**
     * Removes object bound to specified binding from session memory.
     */
    public Object unbind(Object key) {
        // Returns the value that was bound, or null if none was.
        synchronized (memory) {
            return memory.remove(key);
        }
    }
    
    
////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////
    
    
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    
    public long getStartTime() {
        return startTime;
    }
    
    public void setLastReadTime(long readTime) {
        this.lastReadTime = readTime;
    }
    
    
    public long getLastReadTime() {
        return lastReadTime;
    }
    
    public void setLastWriteTime(long writeTime) {
        this.lastWriteTime = writeTime;
    }
    
    
    public long getLastWriteTime() {
        return lastWriteTime;
    }
    
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
    
    
    public int getReadTimeout() {
        return readTimeout;
    }
}
