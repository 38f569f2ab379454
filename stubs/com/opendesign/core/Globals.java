package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class Globals {

    private static final OdRxDynamicLinker LINKER = new OdRxDynamicLinker();
    private static final OdEdCommandStack COMMANDS = new OdEdCommandStack();

    public static void odActivate(String userInfo, String userSignature) {
    }

    public static OdRxDynamicLinker odrxDynamicLinker() {
        return LINKER;
    }

    public static OdEdCommandStack odedRegCmds() {
        return COMMANDS;
    }

    public static int[] odcmAcadPalette(int background) {
        return new int[256];
    }
}
