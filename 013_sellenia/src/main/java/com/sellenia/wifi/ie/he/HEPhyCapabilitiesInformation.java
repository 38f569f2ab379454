/*
 * Holds the supported channel widths of the HE PHY capabilities and writes them into an 11-byte
 * field in which only the channel width bits of the first byte can be set. The hash code is
 * computed once in the constructor from the widths' Guava funnel. getFunnel exposes a funnel that
 * feeds the widths' own hashCode, so these objects can be hashed into other Guava hashers.
 */
package com.sellenia.wifi.ie.he;

import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;

public class HEPhyCapabilitiesInformation {

	private final HESupportedChannelWidths supportedChannelWidths;

	/**
	 * Fixed at construction because the only field is final. Computing it needs a non-null
	 * supportedChannelWidths, since the widths' funnel reads its fields.
	 */
	private final int preCalculatedHashCode;

	public HEPhyCapabilitiesInformation(final HESupportedChannelWidths supportedChannelWidths) {
		super();
		this.supportedChannelWidths = supportedChannelWidths;
		this.preCalculatedHashCode = createHashCode();
	}

	public HESupportedChannelWidths getSupportedChannelWidths() {
		return supportedChannelWidths;
	}

	private static final Funnel<HEPhyCapabilitiesInformation> createFunnel() {
		return new Funnel<HEPhyCapabilitiesInformation>() {

			@Override
			public void funnel(final HEPhyCapabilitiesInformation from, final PrimitiveSink into) {
				into.putInt(from.supportedChannelWidths.hashCode());
			}
		};
	}

	private static final Funnel<HEPhyCapabilitiesInformation> funnel = createFunnel();

	public static Funnel<HEPhyCapabilitiesInformation> getFunnel() {
		return funnel;
	}

	private static final String EOL = System.getProperty("line.separator");

	@Override
	public String toString() {
		return "HEPhyCapabilitiesInformation [supportedChannelWidths=" + supportedChannelWidths + "]" + EOL;
	}

	/**
	 * goodFastHash(16) gives at least 16 bits, and Guava lets its seed change between program
	 * runs, so these hash codes must not be stored or compared across runs.
	 */
	private static final HashFunction hashFunc = Hashing.goodFastHash(16);

	private int createHashCode() {
		final Hasher hasher = hashFunc.newHasher();
		return hasher.putObject(supportedChannelWidths, HESupportedChannelWidths.getFunnel()).hash().asInt();
	}

	@Override
	public int hashCode() {
		return preCalculatedHashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final HEPhyCapabilitiesInformation other = (HEPhyCapabilitiesInformation) obj;
		if (supportedChannelWidths == null) {
			if (other.supportedChannelWidths != null) {
				return false;
			}
		} else if (!supportedChannelWidths.equals(other.supportedChannelWidths)) {
			return false;
		}
		return true;
	}

	/**
	 * Every byte starts at zero and only the first is changed. For example, widths supporting 2.4
	 * GHz 40 MHz and 5 GHz 160 MHz yield 2 | 8 = 0x0A, followed by ten zero bytes.
	 */
	public byte[] encodeBytes() {
		final byte bitsB0_B7 = 0;
		final byte bitsB8_B15 = 0;
		final byte bitsB16_B23 = 0;
		final byte bitsB24_B31 = 0;
		final byte bitsB32_B39 = 0;
		final byte bitsB40_B47 = 0;
		final byte bitsB48_B55 = 0;
		final byte bitsB56_B63 = 0;
		final byte bitsB64_B71 = 0;
		final byte bitsB72_B79 = 0;
		final byte bitsB80_B87 = 0;

		byte bitsB0_B7_new = bitsB0_B7;

		// supported channel width set occupies bits 1..4 of the first byte
		if (supportedChannelWidths.isSupports2_4gHz_40MHz()) {
			bitsB0_B7_new |= 2;
		}
		if (supportedChannelWidths.isSupports5hGz40And80MHz()) {
			bitsB0_B7_new |= 4;
		}
		if (supportedChannelWidths.isSupports5hGz160MHz()) {
			bitsB0_B7_new |= 8;
		}
		if (supportedChannelWidths.isSupports5hGz160AndDouble80MHz()) {
			bitsB0_B7_new |= 0x10;
		}

		return new byte[] {bitsB0_B7_new,
				bitsB8_B15,
				bitsB16_B23,
				bitsB24_B31,
				bitsB32_B39,
				bitsB40_B47,
				bitsB48_B55,
				bitsB56_B63,
				bitsB64_B71,
				bitsB72_B79,
				bitsB80_B87};
	}
}
