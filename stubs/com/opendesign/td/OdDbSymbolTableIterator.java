package com.opendesign.td;

import java.util.List;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbSymbolTableIterator extends OdRxObject {

    private final List<? extends OdDbObject> records;
    private int index;

    OdDbSymbolTableIterator(List<? extends OdDbObject> records) {
        this.records = records;
    }

    public static OdDbSymbolTableIterator cast(OdRxObject object) {
        return (OdDbSymbolTableIterator) object;
    }

    public void start() {
        index = 0;
    }

    public boolean done() {
        return index >= records.size();
    }

    public void step() {
        index++;
    }

    public OdDbObjectId getRecordId() {
        return records.get(index).objectId();
    }
}
