package com.sellenia.windows;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Windows kernel32 through JNA (Windows only; loaded on first use).
 */
public interface Kernel32 extends Library {

    Kernel32 INSTANCE = Native.load("kernel32", Kernel32.class);

    int GetLastError();
}
