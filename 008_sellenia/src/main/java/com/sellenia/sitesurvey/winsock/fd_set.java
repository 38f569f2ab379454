/*
 * JNA mirror of a Winsock socket set: fd_count says how many of the 64 fixed fd_array slots hold
 * sockets, and ByReference(Pointer) maps and reads native memory.
 */
package com.sellenia.sitesurvey.winsock;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

public class fd_set extends Structure
{
    public int fd_count; // number of sockets in the fd_array
    public int[] fd_array = new int[64];

    public static class ByReference extends fd_set implements Structure.ByReference
    {
        public ByReference()
        {
        }

        public ByReference(Pointer pointer)
        {
            useMemory(pointer);
            read();
        }
    }
}
