package com.opendesign.td;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbSymbolTable<R extends OdDbSymbolTableRecord> extends OdDbObject {

    private final List<R> records = new ArrayList<>();

    public OdDbSymbolTableIterator newIterator() {
        return new OdDbSymbolTableIterator(records);
    }

    public OdDbObjectId add(R record) {
        record.setOwnerDatabase(database());
        records.add(record);
        return record.objectId();
    }

    public OdDbObjectId getAt(String name) {
        for (R record : records) {
            if (record.getName().equalsIgnoreCase(name)) {
                return record.objectId();
            }
        }
        return new OdDbObjectId(null);
    }
}
