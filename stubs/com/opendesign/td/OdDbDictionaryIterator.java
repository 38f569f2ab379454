package com.opendesign.td;

import java.util.List;
import java.util.Map;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbDictionaryIterator {

    private final List<Map.Entry<String, OdDbObject>> entries;
    private int index;

    OdDbDictionaryIterator(List<Map.Entry<String, OdDbObject>> entries) {
        this.entries = entries;
    }

    public boolean done() {
        return index >= entries.size();
    }

    public boolean next() {
        index++;
        return !done();
    }

    public String name() {
        return entries.get(index).getKey();
    }

    public OdDbObjectId objectId() {
        return entries.get(index).getValue().objectId();
    }
}
