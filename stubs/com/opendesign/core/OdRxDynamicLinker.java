package com.opendesign.core;

import com.opendesign.td.SvgExportModule;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
/**
 * The modules the CAD import loads: the SVG export (it registers the SVGOUT command), the bitmap device and the
 * raster services; any other module or application answers null.
 */
public class OdRxDynamicLinker {

    public OdRxObject loadModule(String name) {
        switch (name) {
        case "TD_SvgExport":
            return new SvgExportModule();
        case "WinBitmap.txv":
            return new OdGsModule();
        default:
            return null;
        }
    }

    public OdRxObject loadApp(String name) {
        return "RxRasterServices".equals(name) ? new OdRxRasterServices() : null;
    }
}
