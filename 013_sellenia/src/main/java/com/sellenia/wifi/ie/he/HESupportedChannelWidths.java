/*
 * Immutable value holding four channel-width support flags, one for each of bits 1 to 4 of the HE
 * supported channel width set, as the getter comments state. Equality compares all four flags.
 * hashCode is a repeatable 31-based combination of them, while the static Guava funnel feeds the
 * same flags to hashers such as the one in HEPhyCapabilitiesInformation.
 */
package com.sellenia.wifi.ie.he;

import com.google.common.hash.Funnel;
import com.google.common.hash.PrimitiveSink;

public class HESupportedChannelWidths {

	private final boolean supports2_4gHz_40MHz;
	private final boolean supports5hGz40And80MHz;
	private final boolean supports5hGz160MHz;
	private final boolean supports5hGz160AndDouble80MHz;

	public HESupportedChannelWidths(final boolean supports2_4gHz_40MHz, final boolean supports5hGz40And80MHz,
									  final boolean supports5hGz160MHz, final boolean supports5hGz160AndDouble80MHz) {
		super();
		this.supports2_4gHz_40MHz = supports2_4gHz_40MHz;
		this.supports5hGz40And80MHz = supports5hGz40And80MHz;
		this.supports5hGz160MHz = supports5hGz160MHz;
		this.supports5hGz160AndDouble80MHz = supports5hGz160AndDouble80MHz;
	}

	/**
	 * bit = 1
	 */
	public boolean isSupports2_4gHz_40MHz() {
		return supports2_4gHz_40MHz;
	}

	/**
	 * bit = 2
	 */
	public boolean isSupports5hGz40And80MHz() {
		return supports5hGz40And80MHz;
	}

	/**
	 * bit = 3
	 */
	public boolean isSupports5hGz160MHz() {
		return supports5hGz160MHz;
	}

	/**
	 * bit = 4
	 */
	public boolean isSupports5hGz160AndDouble80MHz() {
		return supports5hGz160AndDouble80MHz;
	}

	/**
	 * createFunnel is a static method, so calling it from this initializer before its declaration
	 * is legal, and the field is set once the class is loaded.
	 */
	private static final Funnel<HESupportedChannelWidths> funnel = createFunnel();

	private static final Funnel<HESupportedChannelWidths> createFunnel() {
		return new Funnel<HESupportedChannelWidths>() {

			@Override
			public void funnel(final HESupportedChannelWidths from, final PrimitiveSink into) {
				// The flags are fed in a fixed order, with the 160/80+80 flag before the 160 flag.
				// Changing this order changes every Guava hash built from this funnel, including
				// the hash codes that HEPhyCapabilitiesInformation precomputes.
				into.putBoolean(from.supports2_4gHz_40MHz)
					.putBoolean(from.supports5hGz40And80MHz)
					.putBoolean(from.supports5hGz160AndDouble80MHz)
					.putBoolean(from.supports5hGz160MHz);
			}
		};
	}

	public static Funnel<HESupportedChannelWidths> getFunnel() {
		return funnel;
	}

	@Override
	public int hashCode() {
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false. With all four
		// flags false, the result goes 1268, 40545, 1258132 and ends at 39003329, which stays
		// within int range.
		final int prime = 31;
		int result = 1;
		result = prime * result + (supports2_4gHz_40MHz ? 1231 : 1237);
		result = prime * result + (supports5hGz160AndDouble80MHz ? 1231 : 1237);
		result = prime * result + (supports5hGz160MHz ? 1231 : 1237);
		result = prime * result + (supports5hGz40And80MHz ? 1231 : 1237);
		return result;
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
		final HESupportedChannelWidths other = (HESupportedChannelWidths) obj;
		if (supports2_4gHz_40MHz != other.supports2_4gHz_40MHz) {
			return false;
		}
		if (supports5hGz160AndDouble80MHz != other.supports5hGz160AndDouble80MHz) {
			return false;
		}
		if (supports5hGz160MHz != other.supports5hGz160MHz) {
			return false;
		}
		if (supports5hGz40And80MHz != other.supports5hGz40And80MHz) {
			return false;
		}
		return true;
	}

	private static final String EOL = System.getProperty("line.separator");

	@Override
	public String toString() {
		return "HESupportedChannelWidths [supports2_4gHz_40MHz=" + supports2_4gHz_40MHz + EOL
				+ ", supports5hGz40And80MHz=" + supports5hGz40And80MHz + EOL + ", supports5hGz160MHz="
				+ supports5hGz160MHz + EOL + ", supports5hGz160AndDouble80MHz=" + supports5hGz160AndDouble80MHz + "]"
				+ EOL;
	}
}
