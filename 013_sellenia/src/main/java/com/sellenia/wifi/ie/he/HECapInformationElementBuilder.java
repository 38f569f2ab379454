/*
 * Collects values for an HE Capabilities element and, in build, assembles them into MAC, PHY and
 * MCS parts. The element is created with no raw bytes, so it hashes and compares by those parts.
 * Each setter returns this for chaining, and the setters may be called in any order before build.
 */
package com.sellenia.wifi.ie.he;

import java.util.Optional;

public class HECapInformationElementBuilder {

	private Optional<Short> heMaxAMPDULenghtExponentCode = Optional.empty();
	private HESupportedChannelWidths supportedChannelWidths;
	
	private HEMCSMap rxMCSMap;
	private HEMCSMap txMCSMap;
	
	private Optional<HEMCSMap> rxMcsMap160 = Optional.empty();
	private Optional<HEMCSMap> txMcsMap160 = Optional.empty();
	private Optional<HEMCSMap> rxMcsMapDouble80 = Optional.empty();
	private Optional<HEMCSMap> txMcsMapDouble80 = Optional.empty();
	private Optional<HESupportedMCSSet> heSupportedMCSSet = Optional.empty();

	public HECapInformationElementBuilder setHESupportedChannelWidths(boolean supports_2_4_gHz_40MHz, boolean supports_5hGz_40And80MHz, boolean supports_5hGz_160MHz, boolean supports_5hGz_160AndDouble80MHz) {
		supportedChannelWidths = new HESupportedChannelWidths(supports_2_4_gHz_40MHz, supports_5hGz_40And80MHz, supports_5hGz_160MHz, supports_5hGz_160AndDouble80MHz);
		return this;
	}
	
	public HECapInformationElementBuilder setHESupportedMCSSet(HESupportedMCSSet heSupportedMCSSet) {
		// A null argument becomes empty, so build falls back to making the set from the individual
		// maps.
		this.heSupportedMCSSet = Optional.ofNullable(heSupportedMCSSet);
		return this;
	}

	public HECapInformationElementBuilder setHEMaxAMPDULenghtExponentCode(Optional<Short> heMaxAMPDULenghtExponentCode) {
		this.heMaxAMPDULenghtExponentCode = heMaxAMPDULenghtExponentCode;
		return this;
	}
	
	
	public HECapInformationElementBuilder setHEMCSMap(HEMCSMap rxMCSMap, HEMCSMap txMCSMap, Optional<HEMCSMap> rxMCSMap160, Optional<HEMCSMap> txMCSMap160) {
		this.rxMCSMap = rxMCSMap;
		this.txMCSMap = txMCSMap;
		
		this.rxMcsMap160 = rxMCSMap160;
		this.txMcsMap160 = txMCSMap160;
		return this;
	}
	
	public HECapInformationElement build() {
		HEMacCapabilitiesInformation heMacCapIEData = new HEMacCapabilitiesInformation(heMaxAMPDULenghtExponentCode);
		HEPhyCapabilitiesInformation hePhyCapIEData = new HEPhyCapabilitiesInformation(supportedChannelWidths);
		
		// An explicitly set MCS set takes precedence. Otherwise a set is made from the Rx/Tx maps
		// and the optional 160 MHz and 80+80 MHz maps as they stand when build runs.
		HESupportedMCSSet heSupportedMCSSet = this.heSupportedMCSSet.orElseGet(() -> new HESupportedMCSSet(rxMCSMap, txMCSMap, rxMcsMap160, txMcsMap160, rxMcsMapDouble80, txMcsMapDouble80));
		
		return new HECapInformationElement(heMacCapIEData, hePhyCapIEData, heSupportedMCSSet, null);
	}
}
