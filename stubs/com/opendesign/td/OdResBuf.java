package com.opendesign.td;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdResBuf {

    private final int restype;
    private final Object value;

    public OdResBuf(int restype, Object value) {
        this.restype = restype;
        this.value = value;
    }

    public int restype() {
        return restype;
    }

    public boolean getBool() {
        return (Boolean) value;
    }

    public byte getInt8() {
        return ((Number) value).byteValue();
    }

    public short getInt16() {
        return ((Number) value).shortValue();
    }

    public int getInt32() {
        return ((Number) value).intValue();
    }

    public double getDouble() {
        return ((Number) value).doubleValue();
    }

    public String getString() {
        return String.valueOf(value);
    }
}
