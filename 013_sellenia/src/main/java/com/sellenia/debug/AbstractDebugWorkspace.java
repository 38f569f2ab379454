package com.sellenia.debug;

import com.sellenia.util.text.PrintStreamPool;

/**
 * <code>AbstractDebugWorkspace</code> provides a base class for debugging
 * workspaces.
 */
public abstract class AbstractDebugWorkspace implements DebugWorkspace {

    protected final PrintStreamPool debugPool;

    /**
     * Constructor.
     */
    public AbstractDebugWorkspace() {
        debugPool = null;
    }

    /**
     * Constructor.
     *
     * @param debugPool the pool that controls debugging output
     */
    public AbstractDebugWorkspace(PrintStreamPool debugPool) {
        this.debugPool = debugPool;
    }

    /**
     * Debugging counts as enabled exactly when a pool was supplied. The no-argument constructor
     * and a null argument both turn it off.
     */
    public boolean isDebugEnabled() {
        return debugPool != null;
    }
}
