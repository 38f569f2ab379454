package com.opendesign.td;

import com.opendesign.core.OdGsDevice;
import com.opendesign.core.RxSystemServicesImpl;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class TD_Db {

    public static void odInitialize(RxSystemServicesImpl systemServices) {
    }

    public static void odUninitialize() {
    }

    public static OdGsDevice setupActiveLayoutViews(OdGsDevice device, OdGiContextForDbDatabase context) {
        return device;
    }
}
