package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
/** No commands are registered with the stand-in. */
public class OdEdCommandStack {

    public void executeCommand(String command, Object context) {
        throw new UnsupportedOperationException("command not available in the CAD stand-in: " + command);
    }
}
