/*
 * Lays out one access point's scan result as a native record: addresses, SSID, channels, signal
 * and noise, rate sets, capability bits, a timestamp and a vendor identifier, plus nested structs
 * for WPA, extended noise, Meru data, HT capabilities, HT info and extended RSSI. The order of the
 * list passed to initialize fixes the layout. createScanResultStructArray fills an array with
 * fresh records. The ad-hoc check and the security lookup hand off to FrameUtil and the WPA
 * struct.
 */
package com.sellenia.client.structure;

import com.sellenia.client.constants.Security;
import com.smardec.j2native.Argument;
import com.smardec.j2native.ArrayArgument;
import com.smardec.j2native.Int16;
import com.smardec.j2native.Int32;
import com.smardec.j2native.Int8;
import com.smardec.j2native.Structure;
import com.smardec.j2native.UInt32;
import com.smardec.j2native.UInt8;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "Nm", justification = "This class follows C naming conventions.")
public class EkaApiScanResultStruct extends Structure {
	public UInt8 [] bssid;
	public UInt8 [] macAddress;
	public UInt8 [] ssid;
	public UInt8 apChannel;
	public Int16 rssi;
	public Int16 noise;
	public UInt8 scanChannel;
	public UInt32 channelInHz;
	public UInt8 [] supportedRates;
	public UInt8 [] extSupportedRates;
	public Int16 capabilityInfo;
	public Int8 txPower;
	public Int16 beaconInterval;
	public Int32 probeResponse;
	public Int32 phyType;
	public UInt32 timeStamp;
	public Int8 [] countryCode;
	public WPAIE Wpa;
	public UInt8 [] vendorSpecificIdentifier;
	public UInt8 vendorSpecificIdentifierLength;
	public EXTNOISE extendedNoiseInformation = new EXTNOISE();
	public Int32 isMeruAP = new Int32();
	public MERUIE Meru = new MERUIE();
	public Int32 isNAP = new Int32();
    public HTCAP HtCapabilities = new HTCAP();
    public HTINFO HtInfo = new HTINFO();
    public EXTRSSI extendedRssiInformation = new EXTRSSI();

	public EkaApiScanResultStruct() {
		super(new Argument[0], 1);

		// Array sizes set here are part of the native layout: 6 bytes for each address, 32 for the
		// SSID, 8 for each rate set, 3 for the country code and 32 for the vendor identifier.
		bssid = ArrayHelper.createUInt8Array(6);
		macAddress = ArrayHelper.createUInt8Array(6);
		ssid = ArrayHelper.createUInt8Array(32);
		apChannel = new UInt8();
		rssi = new Int16();
		noise = new Int16();
		scanChannel = new UInt8();
		channelInHz = new UInt32();
		supportedRates = ArrayHelper.createUInt8Array(8);
		extSupportedRates = ArrayHelper.createUInt8Array(8);
		capabilityInfo = new Int16();
		txPower = new Int8();
		beaconInterval = new Int16();
		probeResponse = new Int32();
		phyType = new Int32();
		timeStamp = new UInt32();
		countryCode = ArrayHelper.createInt8Array(3);
		Wpa = new WPAIE();
		vendorSpecificIdentifier = ArrayHelper.createUInt8Array(32);
		vendorSpecificIdentifierLength = new UInt8();
		
		
        // Field initializers run after super returns and before this body continues, so the nested
        // structs created at their declarations already exist when this list is built. The order
        // has to match the native struct exactly, with the array fields wrapped in ArrayArgument.
        initialize(new Argument[] {new ArrayArgument(bssid), new ArrayArgument(macAddress),
                new ArrayArgument(ssid), apChannel, rssi, noise, scanChannel,
                channelInHz, new ArrayArgument(supportedRates),
                new ArrayArgument(extSupportedRates), capabilityInfo, txPower, beaconInterval,
                probeResponse, phyType, timeStamp, new ArrayArgument(countryCode), Wpa,
                new ArrayArgument(vendorSpecificIdentifier), vendorSpecificIdentifierLength, 
                extendedNoiseInformation, isMeruAP, Meru, isNAP, HtCapabilities, HtInfo, 
                extendedRssiInformation});		
	}
	
	/**
	 * Every slot gets its own new record, so no element is null and no two elements share state. A
	 * size of 0 gives an empty array, and a negative size throws NegativeArraySizeException.
	 */
	public static EkaApiScanResultStruct [] createScanResultStructArray(int size) {
		EkaApiScanResultStruct [] array = new EkaApiScanResultStruct [size];
		
		for (int i = 0; i < array.length; i++) {			
			array[i] = new EkaApiScanResultStruct();
		}		
		
		return array;
	}

    /**
     * Reads the capability word as a short, and FrameUtil decides from its bits whether the
     * network is an IBSS.
     */
    public boolean isFromAdHocNetwork()
    {
        return FrameUtil.isIBSS(this.capabilityInfo.shortValue());
    }

    public Security getSecurity() {
        return this.Wpa.getSecurity();
    }
    

}
