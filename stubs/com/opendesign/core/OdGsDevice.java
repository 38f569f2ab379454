package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
/** A device that draws nothing: the stand-in has no renderer. */
public class OdGsDevice extends OdRxObject {

    private final OdRxDictionary properties = new OdRxDictionary();

    public OdRxDictionary properties() {
        return properties;
    }

    public void setLogicalPalette(int[] palette, int count) {
    }

    public void setBackgroundColor(int color) {
    }

    public void onSize(OdGsDCRect rect) {
    }

    public void update() {
    }
}
