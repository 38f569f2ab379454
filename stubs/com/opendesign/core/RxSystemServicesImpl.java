package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public class RxSystemServicesImpl {
}
