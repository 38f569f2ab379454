package com.opendesign.td;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdGiContextForDbDatabase {

    private OdDbDatabase database;

    public static OdGiContextForDbDatabase createObject() {
        return new OdGiContextForDbDatabase();
    }

    public void setDatabase(OdDbDatabase database) {
        this.database = database;
    }

    OdDbDatabase database() {
        return database;
    }

    public void enableGsModel(boolean enable) {
    }

    public void setPlotGeneration(boolean plotGeneration) {
    }

    public void setPaletteBackground(int color) {
    }
}
