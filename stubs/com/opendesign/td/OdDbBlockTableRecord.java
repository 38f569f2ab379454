package com.opendesign.td;

import java.util.ArrayList;
import java.util.List;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbBlockTableRecord extends OdDbSymbolTableRecord {

    final List<OdDbEntity> entities = new ArrayList<>();

    public static OdDbBlockTableRecord cast(OdRxObject object) {
        return (OdDbBlockTableRecord) object;
    }

    public OdDbObjectIterator newIterator() {
        return new OdDbObjectIterator(entities);
    }

    public OdDbObjectId appendOdDbEntity(OdDbEntity entity) {
        entity.setOwnerDatabase(database());
        entities.add(entity);
        return entity.objectId();
    }
}
