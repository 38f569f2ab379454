package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class MemoryManager {

    private static final MemoryManager INSTANCE = new MemoryManager();

    public static MemoryManager GetMemoryManager() {
        return INSTANCE;
    }

    public MemoryTransaction StartTransaction() {
        return new MemoryTransaction();
    }

    public void StopTransaction(MemoryTransaction transaction) {
    }
}
