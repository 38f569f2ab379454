package com.opendesign.td;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbDictionary extends OdDbObject {

    private final Map<String, OdDbObject> entries = new LinkedHashMap<>();

    public static OdDbDictionary cast(OdRxObject object) {
        return (OdDbDictionary) object;
    }

    public OdDbObjectId setAt(String name, OdDbObject object) {
        entries.put(name, object);
        return object.objectId();
    }

    public OdDbDictionaryIterator newIterator() {
        return new OdDbDictionaryIterator(new ArrayList<>(entries.entrySet()));
    }
}
