package com.opendesign.td;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It reads plain ASCII DXF drawings (td/DxfReader); a DWG or any other file ends in the program's own error.
 */
public class OdDxfCode {

    public enum Type {
        Unknown, Name, String, Bool, Integer8, Integer16, Integer32, Integer64, Double, Angle, Point, BinaryChunk,
        LayerName, Handle, ObjectId, SoftPointerId, HardPointerId, SoftOwnershipId, HardOwnershipId
    }

    /** The value type of a DXF group code, by the ranges of the DXF reference. */
    public static Type _getType(int code) {
        if (code >= 0 && code <= 9) {
            return Type.String;
        } else if (code >= 10 && code <= 59) {
            return Type.Double;
        } else if (code >= 60 && code <= 79) {
            return Type.Integer16;
        } else if (code >= 90 && code <= 99) {
            return Type.Integer32;
        } else if (code >= 280 && code <= 289) {
            return Type.Integer8;
        } else if (code >= 290 && code <= 299) {
            return Type.Bool;
        }
        return Type.Unknown;
    }
}
