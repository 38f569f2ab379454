package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.HashSet;
import java.util.Set;

public class ExtendedSupportedRatesInformationElementFactory implements InformationElementFactory {

	@Override
	public boolean matches(final int id, final byte[] data) {
		// An empty body or one over 255 bytes never matches, so create never sees either.
		return id == ExtendedSupportedRatesInformationElement.ID &&
				data.length > 0 && data.length <= ExtendedSupportedRatesInformationElement.MAX_LENGTH;
	}

	@Override
	public ExtendedSupportedRatesInformationElement create(final byte[] data) {
		Set<Double> bssBasicRateSet = new HashSet<>();
		Set<Double> nonBSSBasicRateSet = new HashSet<>();
		boolean bssMembershipSelectorHT = false;
		boolean bssMembershipSelectorVHT = false;
		boolean bssMembershipSelectorHE = false;
		/*
		 * data[0..n]: the high bit marks the basic rate set (1) or the non basic rate set (0).
		 * With the high bit set, 127, 126 and 122 in the remaining 7 bits are the HT, VHT and HE
		 * membership selectors; any other value is a legacy rate code.
		 */
		for (int i = 0; i < data.length; i++) {
			int dataInt = PrimitiveUtil.toInFromByte(data[i]);
			if ((dataInt & 0x80) != 0) { // bssBasicRateSet or MembershipSelector
				if ((dataInt & 0x7F) == 127) {
					bssMembershipSelectorHT = true;
				} else if ((dataInt & 0x7F) == 126) {
					bssMembershipSelectorVHT = true;
				} else if ((dataInt & 0x7F) == 122) {
					bssMembershipSelectorHE = true;
				} else {
					// Unknown rate codes come back as NaN and are dropped instead of failing the
					// parse.
					double bssBasicRate = parseRate(dataInt);
					if (!Double.isNaN(bssBasicRate)) {
						bssBasicRateSet.add(bssBasicRate);
					}
				}
			} else { // nonBSSBasicRateSet
				double nonBSSBasicRateValue = parseRate(dataInt);
				if (!Double.isNaN(nonBSSBasicRateValue)) {
					nonBSSBasicRateSet.add(nonBSSBasicRateValue);
				}
			}
		}
		// Sets collapse repeated bytes, so re-encoding need not reproduce the input bytes or their
		// order.
		return new ExtendedSupportedRatesInformationElement(bssBasicRateSet, nonBSSBasicRateSet, bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
	}

	/**
	 * The high bit is masked off, so 0x8C and 0x0C both look up code 12.
	 */
	private double parseRate(final int rateByte) {
		int value = rateByte & 0x7F;
		IEEE80211NonHTRate rate = IEEE80211NonHTRate.getByLegacyRateCode(value);
		if (rate != null) {
			return rate.getBitRateMbps();
		}
		return Double.NaN;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
