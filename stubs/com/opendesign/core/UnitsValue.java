package com.opendesign.core;

/*
 * Stand-in for the ODA Teigha CAD library (not on Maven Central; a CAD system that is not rebuilt here).
 * It holds drawings in memory only and reads no DWG/DXF file: the program's own error path reports that.
 */
public enum UnitsValue {
    kUnitsUndefined, kUnitsInches, kUnitsFeet, kUnitsMiles, kUnitsMillimeters, kUnitsCentimeters, kUnitsMeters, kUnitsKilometers,
    kUnitsMicroinches, kUnitsMils, kUnitsYards, kUnitsAngstroms, kUnitsNanometers, kUnitsMicrons, kUnitsDecimeters, kUnitsDekameters
}
