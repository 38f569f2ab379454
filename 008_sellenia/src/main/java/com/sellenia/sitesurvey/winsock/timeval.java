/*
 * JNA mapping of a C-style timeval holding seconds and microseconds as two 32-bit ints, in field
 * order, so it can be passed to native calls.
 */
package com.sellenia.sitesurvey.winsock;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class timeval extends Structure
{    
    public int tv_sec;
    public int tv_usec;
    
    public static class ByReference extends timeval implements Structure.ByReference
    {
        public ByReference() 
        { 
            super();
        }
        
        /**
         * Binds this structure to existing native memory at pointer and then reads it; the binding
         * must come first, or read would copy from the structure's own memory.
         */
        public ByReference(Pointer pointer)
        {
            useMemory(pointer);
            read();
        }
    }
}
