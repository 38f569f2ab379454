package com.opendesign.td;

import com.opendesign.core.OdDbStub;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbObjectId {

    private final OdDbStub stub;

    public OdDbObjectId(OdDbStub stub) {
        this.stub = stub;
    }

    public boolean isNull() {
        return stub == null;
    }

    public OdDbObject openObject() {
        return isNull() ? null : (OdDbObject) stub.object();
    }

    public OdDbObject safeOpenObject() {
        if (isNull()) {
            throw new IllegalStateException("null object id");
        }
        return openObject();
    }

    public OdDbObject safeOpenObject(OpenMode mode) {
        return safeOpenObject();
    }
}
