/*
 * Mirrors the Meru vendor block described in the Javadoc below as a j2native Structure, with the
 * two constants sizing its arrays. getMeruRealMacAddress formats the realmac bytes as a string
 * through SelleniaClientInterface.
 */
package com.sellenia.client.structure;

import com.sellenia.client.SelleniaClientInterface;
import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt8;

/**
 * #define ATH_MAX_NUM_INF 4
 * #define ATH_MERU_TIMING_OFFSET_SIZE 8
 * 
 *   	typedef struct {
 *      u_int8_t identification[ATH_MAX_NUM_INF];
 *      u_int8_t realmac[ATH_ETH_MAC_LEN];
 *      u_int8_t controllerId;
 *      u_int8_t timing_offset[ATH_MERU_TIMING_OFFSET_SIZE];
 *      u_int8_t interfaceIndex[ATH_MAX_NUM_INF];
 *    } MERUIE;
 *      
 */
public class MERUIE extends Structure {
	
	private static final int ATH_MAX_NUM_INF = 4;
	private static final int ATH_MERU_TIMING_OFFSET_SIZE = 8;
	
	public UInt8 [] identification = ArrayHelper.createUInt8Array(ATH_MAX_NUM_INF);
	public UInt8 [] realmac = ArrayHelper.createUInt8Array(6);
	public UInt8 controllerId = new UInt8();
	public UInt8 [] timingOffset = ArrayHelper.createUInt8Array(ATH_MERU_TIMING_OFFSET_SIZE);
	public UInt8 [] interfaceIndex = ArrayHelper.createUInt8Array(ATH_MAX_NUM_INF);
	
	public MERUIE() {
		super(new Argument[0], 1);
		
		// The order here has to follow the struct in the Javadoc: identification, realmac,
		// controllerId, timingOffset, interfaceIndex. controllerId is the only scalar, and every
		// array is wrapped in an ArrayArgument.
		initialize(new Argument [] {new ArrayArgument(identification), new ArrayArgument(realmac), 
				controllerId, new ArrayArgument(timingOffset), new ArrayArgument(interfaceIndex) });
	}
	
	public String getMeruRealMacAddress() {
        return SelleniaClientInterface.macAddressToString(this.realmac);
	}
}
