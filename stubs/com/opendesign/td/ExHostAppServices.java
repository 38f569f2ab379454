package com.opendesign.td;

import java.io.File;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class ExHostAppServices {

    public void disableOutput(boolean disable) {
    }

    public String product() {
        return "CAD library stand-in";
    }

    public String versionString() {
        return "0";
    }

    /** The full path of an existing file, else the empty string. */
    public String findFile(String fileName) {
        File file = new File(fileName);
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /** The stand-in has no DWG/DXF reader. */
    public OdDbDatabase readFile(String fileName) {
        throw new UnsupportedOperationException("the CAD library stand-in reads no drawings: " + fileName);
    }
}
