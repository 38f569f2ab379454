package com.sellenia.debug;

/**
 * <code>DebugWorkspace</code> tells whether debugging is enabled.
 */
public interface DebugWorkspace {

    /**
     * A default NO-OPERATION implementation with debugging disabled.
     */
    DebugWorkspace NONE = new DebugWorkspace() {

        // Always reports debugging as disabled. Usable wherever a workspace is required but no
        // debug output is wanted.
        public final boolean isDebugEnabled() {
            return false;
        }
    };

    /**
     * Returns <code>true</code> if debugging is enabled.
     */
    boolean isDebugEnabled();
}
