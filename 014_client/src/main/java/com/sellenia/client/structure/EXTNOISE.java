/*
 * Describes a native block of noise-immunity, calibration and noise-floor values as a j2native
 * Structure, so that it can be nested inside a larger scan-result record. The constructor first
 * passes an empty argument list to the superclass. It then hands the real fields to initialize,
 * and that list fixes their layout. The class has no accessors, so it only carries its values as
 * part of the enclosing record.
 */
package com.sellenia.client.structure;

import com.smardec.j2native.Argument;
import com.smardec.j2native.Int16;
import com.smardec.j2native.Int32;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt16;
import com.smardec.j2native.UInt8;

public class EXTNOISE extends Structure {
	
	UInt8  noiseImmunityLevel = new UInt8();   	   
    UInt8  spurImmunityLevel = new UInt8();   	    
    UInt8  firstepLevel = new UInt8();   	    
    Int32  ofdmWeakSigDetectionOff = new Int32();
    Int32  cckWeakSigThresholdHigh = new Int32();; 
    Int32  spurImmunityBias = new Int32();
    Int32  phyErrStatsDisabled = new Int32();
    Int32  bssSeenHere = new Int32();

    // State CAL
    UInt8  gainI = new UInt8();    

    Int32  iqCalValid = new Int32();
    
    UInt8 iCoff = new UInt8();   
    UInt8 qCoff = new UInt8();   
    Int16  rawNoiseFloor = new Int16();      
    Int16  finalNoiseFloor = new Int16();    
    Int32  aniInitialized = new Int32();
    UInt16 mainSpur = new UInt16();
    

	public EXTNOISE() {
		super(new Argument[0], 1);
		
        // The order of this array sets the order of the fields in the native layout. Inserting,
        // removing or reordering an entry moves the offset of every field after it. The order here
        // also has to stay in step with any struct that embeds this one.
        initialize(new Argument[] {
                noiseImmunityLevel, spurImmunityLevel, firstepLevel, ofdmWeakSigDetectionOff, 
                cckWeakSigThresholdHigh, spurImmunityBias, phyErrStatsDisabled, bssSeenHere, 
                gainI, 
                iqCalValid, iCoff, qCoff, rawNoiseFloor,
                finalNoiseFloor, aniInitialized, mainSpur
        });	
	}
}
