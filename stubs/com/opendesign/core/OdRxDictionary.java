package com.opendesign.core;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdRxDictionary extends OdRxObject {

    private final Map<String, OdRxObject> entries = new HashMap<>();

    public OdRxObject getAt(String key) {
        return entries.get(key);
    }

    public void putAt(String key, OdRxObject value) {
        entries.put(key, value);
    }
}
