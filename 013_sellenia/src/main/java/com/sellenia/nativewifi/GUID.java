package com.sellenia.nativewifi;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * A Windows GUID (interface id of the WLAN API). Two GUIDs are equal when their 16 bytes are.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "C API naming convention used")
public class GUID extends Structure {

    public int Data1;
    public short Data2;
    public short Data3;
    public byte[] Data4 = new byte[8];

    public static class ByReference extends GUID implements Structure.ByReference {
        public ByReference(Pointer pointer) {
            super(pointer);
        }
    }

    public GUID() {
    }

    public GUID(Pointer pointer) {
        super(pointer);
        read();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("Data1", "Data2", "Data3", "Data4");
    }

    /**
     * A copy in memory of its own, which stays valid after the WLAN API frees the original.
     */
    public GUID copy() {
        GUID copy = new GUID();
        copy.Data1 = Data1;
        copy.Data2 = Data2;
        copy.Data3 = Data3;
        copy.Data4 = Arrays.copyOf(Data4, Data4.length);
        copy.write();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GUID)) {
            return false;
        }
        GUID other = (GUID) o;
        return Data1 == other.Data1 && Data2 == other.Data2 && Data3 == other.Data3 && Arrays.equals(Data4, other.Data4);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Data1 + Data2) + Data3;
    }
}
