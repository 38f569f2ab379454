/*
 * Holds the basic and non-basic rate sets and three membership-selector flags of the element with
 * ID 50, answers rate-support queries, and encodes itself back into bytes. Rates are kept as Mbps
 * values rather than wire codes, so encoding maps each one back through the rate table. Apart from
 * the lazily cached byte form the element does not change, and equality and hashing cover all five
 * fields.
 */
package com.sellenia.wifi.ie;

import com.sellenia.wifi.phy.IEEE80211NonHTRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExtendedSupportedRatesInformationElement extends AbstractInformationElement implements InformationElement {

	public static final int ID = 50;
	public static final ExtendedSupportedRatesInformationElementFactory FACTORY =
			new ExtendedSupportedRatesInformationElementFactory();

	/**
	 * Upper bound on the data length; the factory rejects longer payloads and encode cuts its
	 * output to this many bytes.
	 */
	public static final int MAX_LENGTH = 255;

	private final Set<Double> bssBasicRateSet;
	private final Set<Double> nonBSSBasicRateSet;
	private final boolean bssMembershipSelectorHT;
	private final boolean bssMembershipSelectorVHT;
	private final boolean bssMembershipSelectorHE;

	private byte[] bytes;

	public ExtendedSupportedRatesInformationElement(Set<Double> bssBasicRateSet,
			Set<Double> nonBSSBasicRateSet, boolean bssMembershipSelectorHT,
			boolean bssMembershipSelectorVHT, boolean bssMembershipSelectorHE) {
		// Copies the sets into unmodifiable ones, so later changes to the caller's sets, such as a
		// builder that is used again, do not reach this element.
		this.bssBasicRateSet = Collections.unmodifiableSet(new HashSet<>(bssBasicRateSet));
		this.nonBSSBasicRateSet = Collections.unmodifiableSet(new HashSet<>(nonBSSBasicRateSet));
		this.bssMembershipSelectorHT = bssMembershipSelectorHT;
		this.bssMembershipSelectorVHT = bssMembershipSelectorVHT;
		this.bssMembershipSelectorHE = bssMembershipSelectorHE;
	}

	/**
	 * A rate counts as supported when it is in either set; the lookup compares the Mbps value by
	 * Double equality.
	 */
	public boolean isSupported(final double rateMbps) {
		if (isInBasicRateSet(rateMbps)) return true;
		return this.nonBSSBasicRateSet.contains(rateMbps);
	}

	public boolean isInBasicRateSet(final double rateMbps) {
		return bssBasicRateSet.contains(rateMbps);
	}

	public boolean hasBasicRates() {
		return !this.bssBasicRateSet.isEmpty();
	}

	public boolean isBSSMembershipSelectorHT() {
		return bssMembershipSelectorHT;
	}

	public boolean isBSSMembershipSelectorVHT() {
		return bssMembershipSelectorVHT;
	}

	@Override
	public void accept(final InformationElementVisitor visitor) {
		visitor.visit(this);
	}

	public byte[] toBytes() {
		// Built once and cached; every field is final, so the cached bytes stay consistent with
		// them.
		if (bytes == null) {
			bytes = InformationElementBuilder.elementWith().id(ID).data(encode()).build();
		}
		return bytes;
	}

	private byte[] encode() {
		List<Byte> bytes = new ArrayList<>();
		// Selector bytes come first: 0xFF, 0xFE and 0xFA are the high bit plus 127, 126 and 122,
		// the same values the factory decodes as HT, VHT and HE.
		if (bssMembershipSelectorHT) {
			bytes.add((byte) 0xFF);
		}
		if (bssMembershipSelectorVHT) {
			bytes.add((byte) 0xFE);
		}
		if (bssMembershipSelectorHE) {
			bytes.add((byte) 0xFA);
		}
		// HashSet iteration order is unspecified, so the rate bytes within each group may come out
		// in any order.
		for (Double bssBasicRate : bssBasicRateSet) {
			// A rate with no table entry is dropped; a basic rate gets the high bit, so a legacy
			// code of 12 is written as 0x8C.
			IEEE80211NonHTRate rate = IEEE80211NonHTRate.getByBitrate(bssBasicRate);
			if (rate != null) {
				byte byteValue = (byte) ((rate.getLegacyRateCode() | 0x80) & 0xFF);
				bytes.add(byteValue);
			}
		}
		for (Double nonBSSBasicRate : nonBSSBasicRateSet) {
			IEEE80211NonHTRate rate = IEEE80211NonHTRate.getByBitrate(nonBSSBasicRate);
			if (rate != null) {
				byte byteValue = (byte) (rate.getLegacyRateCode() & 0xFF);
				bytes.add(byteValue);
			}
		}

		// Output is cut at 255 bytes, dropping whatever comes after that in the order built above.
		int size = Math.min(MAX_LENGTH, bytes.size());
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++) {
			result[i] = bytes.get(i);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Boolean.valueOf(bssMembershipSelectorHT).hashCode() ^
				Boolean.valueOf(bssMembershipSelectorVHT).hashCode() ^
				Boolean.valueOf(bssMembershipSelectorHE).hashCode() ^
				bssBasicRateSet.hashCode() ^ nonBSSBasicRateSet.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj.getClass() != getClass()) return false;
		ExtendedSupportedRatesInformationElement that =
				(ExtendedSupportedRatesInformationElement) obj;
		return bssBasicRateSet.equals(that.bssBasicRateSet) &&
				nonBSSBasicRateSet.equals(that.nonBSSBasicRateSet) &&
				bssMembershipSelectorHT == that.bssMembershipSelectorHT &&
				bssMembershipSelectorVHT == that.bssMembershipSelectorVHT &&
				bssMembershipSelectorHE == that.bssMembershipSelectorHE;
	}

	@Override
	public String toString() {
		return String.format("%s<bssBasicRateSet: %s, nonBSSBasicRateSet: %s, " +
						"bssMembershipSelectorHT: %s, bssMembershipSelectorVHT: %s, bssMembershipSelectorHE: %s",
				getClass().getSimpleName(), bssBasicRateSet, nonBSSBasicRateSet,
				bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
	}

	@Override
	public String describeShort() {
		return String.format("bssBasicRate: %s, nonBSSBasicRate: %s, " +
						"bssHT: %s, bssVHT: %s, bssHE: %s",
				bssBasicRateSet, nonBSSBasicRateSet,
				bssMembershipSelectorHT, bssMembershipSelectorVHT, bssMembershipSelectorHE);
	}

}
