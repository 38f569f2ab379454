/*
 * Collects rates and selector flags through chained calls and passes them to the element
 * constructor on build. Rates are stored as their Mbps value, so adding the same rate twice has no
 * effect, and one rate may sit in both sets.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.HashSet;
import java.util.Set;

public class ExtendedSupportedRatesInformationElementBuilder {

	public static ExtendedSupportedRatesInformationElementBuilder rates() {
		return new ExtendedSupportedRatesInformationElementBuilder();
	}

	private Set<Double> bssBasicRateSet = new HashSet<>();
	private Set<Double> nonBSSBasicRateSet = new HashSet<>();
	private boolean bssMembershipSelectorHT = false;
	private boolean bssMembershipSelectorVHT = false;
	private boolean bssMembershipSelectorHE = false;

	public ExtendedSupportedRatesInformationElementBuilder addBSSBasicRate(IEEE80211NonHTRate rate) {
		bssBasicRateSet.add(rate.getBitRateMbps());
		return this;
	}

	/**
	 * Adds to the non-basic set only; such rates are later encoded without the high bit.
	 */
	public ExtendedSupportedRatesInformationElementBuilder add(IEEE80211NonHTRate rate) {
		nonBSSBasicRateSet.add(rate.getBitRateMbps());
		return this;
	}

	public ExtendedSupportedRatesInformationElementBuilder setBSSMembershipSelector_HT() {
		this.bssMembershipSelectorHT = true;
		return this;
	}

	public ExtendedSupportedRatesInformationElementBuilder setBSSMembershipSelector_VHT() {
		this.bssMembershipSelectorVHT = true;
		return this;
	}

	public ExtendedSupportedRatesInformationElementBuilder setBSSMembershipSelector_HE() {
		this.bssMembershipSelectorHE = true;
		return this;
	}

	/**
	 * Can be called repeatedly; the element copies the sets, so further additions affect only
	 * later builds.
	 */
	public ExtendedSupportedRatesInformationElement build() {
		return new ExtendedSupportedRatesInformationElement(bssBasicRateSet, nonBSSBasicRateSet, bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
	}

	/**
	 * True only when no rate was added and no selector was set; build still works then, giving an
	 * element whose encode step yields no bytes.
	 */
	public boolean isEmpty() {
		return bssBasicRateSet.isEmpty() && nonBSSBasicRateSet.isEmpty() &&
				!bssMembershipSelectorHT && !bssMembershipSelectorVHT && !bssMembershipSelectorHE;
	}
}
