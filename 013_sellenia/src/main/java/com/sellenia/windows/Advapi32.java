package com.sellenia.windows;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

/**
 * The Windows service control calls of advapi32, directly mapped through JNA (Windows only; the
 * library is bound on first use).
 */
public final class Advapi32 {

    static {
        Native.register("advapi32");
    }

    private Advapi32() {
    }

    public static native Pointer OpenSCManagerW(WString machineName, WString databaseName, NativeLong desiredAccess);

    public static native Pointer OpenServiceW(Pointer scManager, WString serviceName, NativeLong desiredAccess);

    public static native int StartServiceW(Pointer service, int numServiceArgs, Pointer serviceArgVectors);
}
