/*
 * Holds the one MAC capability this code reads: the 2-bit Max A-MPDU length exponent code, which
 * may be absent. The hash is computed once at construction from the Optional's hash. The funnel
 * feeds that same int, so HECapInformationElement can fold this part into its own hash.
 * encodeBytes writes the 6-byte MAC field with only that code set.
 */
package com.sellenia.wifi.ie.he;

import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;

import java.util.Optional;

public class HEMacCapabilitiesInformation {

	private final Optional<Short> heMaxAMPDULenghtExponentCode;

	private final int preCalculatedHashCode;

	public HEMacCapabilitiesInformation(Optional<Short> heMaxAMPDULenghtExponentCode) {
		this.heMaxAMPDULenghtExponentCode = heMaxAMPDULenghtExponentCode;
		// goodFastHash can give different values in different runs of the program, so these hashes
		// suit in-memory use only.
		this.preCalculatedHashCode = createHashCode();
	}

	public Optional<Short> getMaxAMPDULenghtExponent() {
		return heMaxAMPDULenghtExponentCode;
	}

	private static final HashFunction hashFunc = Hashing.goodFastHash(16);

	private int createHashCode() {
		Hasher hasher = hashFunc.newHasher();
		// An empty code and a present code 0 both have Optional hash 0, so they hash the same here
		// while equals still tells them apart.
		return hasher.putInt(heMaxAMPDULenghtExponentCode.hashCode()).hash().asInt();
	}

	@Override
	public int hashCode() {
		return preCalculatedHashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HEMacCapabilitiesInformation other = (HEMacCapabilitiesInformation) obj;
		
		if (heMaxAMPDULenghtExponentCode == null) {
			if (other.heMaxAMPDULenghtExponentCode != null) {
				return false;
			}
		} else if (!heMaxAMPDULenghtExponentCode.equals(other.heMaxAMPDULenghtExponentCode)) {
			return false;
		}
		
		return true;
	}

	private static final Funnel<HEMacCapabilitiesInformation> createFunnel() {
		return new Funnel<HEMacCapabilitiesInformation>() {
			@Override
			public void funnel(HEMacCapabilitiesInformation info, PrimitiveSink into) {
				// This must stay in step with createHashCode, which puts the same int.
				into.putInt(info.heMaxAMPDULenghtExponentCode.hashCode());
			}
		};
	}

	private static final Funnel<HEMacCapabilitiesInformation> funnel = createFunnel();

	public static Funnel<HEMacCapabilitiesInformation> getFunnel() {
		return funnel;
	}

	private static final String EOL = System.getProperty("line.separator");

	@Override
	public String toString() {
		return "HEMacCapabilitiesInformation [maxAMPDULenghtExponent:" + heMaxAMPDULenghtExponentCode + "]" + EOL;
	}
	
	public byte[] encodeBytes() {
		byte bitsB0_B7 = 0;
		byte bitsB8_B15 = 0;
		byte bitsB16_B23 = 0;
		byte bitsB24_B31 = 0;
		byte bitsB32_B39 = 0;
		byte bitsB40_B48 = 0;

		// Max A-MPDU length exponent goes into bits B27-B28
		byte value = (byte) (heMaxAMPDULenghtExponentCode.orElse((short) 0) & 0b0000_0011);
		// Example: code 3 becomes 0b11 << 3 = 0x18 in byte 3, which sets bits B27 and B28. An
		// empty code writes 0, and the mask drops any higher bits of the short.
		bitsB24_B31 |= value << 3;

		// All other bytes stay zero, so no other MAC capability is ever encoded.
		return new byte[] { bitsB0_B7, bitsB8_B15, bitsB16_B23, bitsB24_B31, bitsB32_B39, bitsB40_B48 };
	}
}
