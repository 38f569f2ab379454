package com.opendesign.td;

import com.opendesign.core.OdDbStub;
import com.opendesign.core.OdRxObject;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDbObject extends OdRxObject {

    private final OdDbStub stub = new OdDbStub(this);
    private OdDbDatabase database;

    public OdDbStub id() {
        return stub;
    }

    public OdDbObjectId objectId() {
        return new OdDbObjectId(stub);
    }

    public OdDbDatabase database() {
        return database;
    }

    void setOwnerDatabase(OdDbDatabase database) {
        this.database = database;
    }

    public void upgradeOpen() {
    }

    public void assertWriteEnabled() {
    }
}
