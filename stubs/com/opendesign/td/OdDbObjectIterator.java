package com.opendesign.td;

import java.util.List;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbObjectIterator extends OdRxObject {

    private final List<OdDbEntity> entities;
    private int index;

    OdDbObjectIterator(List<OdDbEntity> entities) {
        this.entities = entities;
    }

    public static OdDbObjectIterator cast(OdRxObject object) {
        return (OdDbObjectIterator) object;
    }

    public boolean done() {
        return index >= entities.size();
    }

    public void step() {
        index++;
    }

    public OdDbObjectId objectId() {
        return entities.get(index).objectId();
    }
}
