/*
 * Models the HE supported MCS and NSS set: two required maps for up to 80 MHz and four optional
 * maps for 160 MHz and 80+80 MHz. Each optional map that is not given is stored as
 * HEMCSMap.NOT_SUPPORTED. encodeBytes writes the maps as little-endian 16-bit fields in the order
 * listed in the constructor comment and skips any map equal to NOT_SUPPORTED; countBytes sizes the
 * buffer by the same rule. The hash code is precomputed once from the static funnel, and filter
 * derives a reduced set limited by a MimoDefinition's spatial stream counts.
 */
package com.sellenia.wifi.ie.he;

import com.sellenia.wifi.mimo.MimoDefinition;
import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.google.common.hash.PrimitiveSink;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

public class HESupportedMCSSet {

	private final HEMCSMap rxMCSMap;
	private final HEMCSMap txMCSMap;
	private final HEMCSMap rxMcsMap160;
	private final HEMCSMap txMcsMap160;
	private final HEMCSMap rxMcsMapDouble80;
	private final HEMCSMap txMcsMapDouble80;
	/**
	 * Assigned in the constructor only after every map field is set, because the funnel reads all
	 * of them.
	 */
	private int preCalculatedHashcode;

	public static HESupportedMCSSet from(final HEMCSMap rxMCSMap, final HEMCSMap txMCSMap) {
		return new HESupportedMCSSet(rxMCSMap, txMCSMap, Optional.empty(),
									 Optional.empty(),
									 Optional.empty(),
									 Optional.empty());
	}

	/**
	 * ofNullable lets callers pass null for either 160 MHz map, which the constructor then stores
	 * as NOT_SUPPORTED. The 80+80 maps are always absent here.
	 */
	public static HESupportedMCSSet from(final HEMCSMap rxMCSMap, final HEMCSMap txMCSMap,
										   final HEMCSMap rxMcsMap160, final HEMCSMap txMcsMap160) {
		return new HESupportedMCSSet(rxMCSMap, txMCSMap, Optional.ofNullable(rxMcsMap160),
									 Optional.ofNullable(txMcsMap160),
									 Optional.empty(),
									 Optional.empty());
	}

	/*
	This is the order of bytes:
	Supported HE-MCS and NSS Set subfields
	• Rx HE-MCS Map <= 80MHz: 2 octets (mandatory)
	• Tx HE-MCS Map <= 80MHz: 2 octets (mandatory)
	• Rx HE-MCS Map = 160 MHz: 2 octets (conditionally mandatory)
	• Tx HE-MCS Map = 160 MHz: 2 octets (conditionally mandatory)
	• Rx HE-MCS Map = 80+80 MHz: 2 octets (conditionally mandatory)
	• Tx HE-MCS Map = 80+80 MHz: 2 octets (conditionally mandatory)
	*/
	public HESupportedMCSSet(final HEMCSMap rxMCSMap, final HEMCSMap txMCSMap,
			                 final Optional<HEMCSMap> rxMcsMap160, final Optional<HEMCSMap> txMcsMap160,
			                 final Optional<HEMCSMap> rxMcsMapDouble80, final Optional<HEMCSMap> txMcsMapDouble80) {
		super();
		if (rxMCSMap == null) {
			throw new IllegalArgumentException("rxMCSMap should not be null");
		}
		if (txMCSMap == null) {
			throw new IllegalArgumentException("txMCSMap should not be null");
		}
		this.rxMCSMap = rxMCSMap;
		this.txMCSMap = txMCSMap;
		// Each Optional must itself be non-null, since orElse is called on it. An empty one, or
		// one holding a map equal to NOT_SUPPORTED, leaves that field out of encodeBytes.
		this.rxMcsMap160 = rxMcsMap160.orElse(HEMCSMap.NOT_SUPPORTED);
		this.txMcsMap160= txMcsMap160.orElse(HEMCSMap.NOT_SUPPORTED);
		this.rxMcsMapDouble80 = rxMcsMapDouble80.orElse(HEMCSMap.NOT_SUPPORTED);
		this.txMcsMapDouble80 = txMcsMapDouble80.orElse(HEMCSMap.NOT_SUPPORTED);
		this.preCalculatedHashcode = createHashCode();
	}

	public HEMCSMap getRxMCSMap() {
		return rxMCSMap;
	}

	public HEMCSMap getTxMCSMap() {
		return txMCSMap;
	}

	private static final HashFunction hashFunc = Hashing.goodFastHash(16);

	private int createHashCode() {
		final Hasher hasher = hashFunc.newHasher();
		return hasher.putObject(this, funnel).hash().asInt();
	}

	private static final Funnel<HESupportedMCSSet> createFunnel() {
		return new Funnel<HESupportedMCSSet>() {

			@Override
			public void funnel(final HESupportedMCSSet from, final PrimitiveSink into) {
				into.putInt(from.rxMCSMap.hashCode())
					.putInt(from.txMCSMap.hashCode())
					.putInt(from.rxMcsMap160 == null ? 0 : from.rxMcsMap160.hashCode())
					.putInt(from.txMcsMap160 == null ? 0 : from.txMcsMap160.hashCode())
					.putInt(from.rxMcsMapDouble80 == null ? 0 : from.rxMcsMapDouble80.hashCode())
					.putInt(from.txMcsMapDouble80 == null ? 0 : from.txMcsMapDouble80.hashCode());
			}
		};
	}

	private static final Funnel<HESupportedMCSSet> funnel = createFunnel();

	public static Funnel<HESupportedMCSSet> getFunnel() {
		return funnel;
	}

	@Override
	public int hashCode() {
		return preCalculatedHashcode;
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
		final HESupportedMCSSet other = (HESupportedMCSSet) obj;
		if (rxMCSMap == null) {
			if (other.rxMCSMap != null) {
				return false;
			}
		} else if (!rxMCSMap.equals(other.rxMCSMap)) {
			return false;
		}
		if (rxMcsMap160 == null) {
			if (other.rxMcsMap160 != null) {
				return false;
			}
		} else if (!rxMcsMap160.equals(other.rxMcsMap160)) {
			return false;
		}
		if (rxMcsMapDouble80 == null) {
			if (other.rxMcsMapDouble80 != null) {
				return false;
			}
		} else if (!rxMcsMapDouble80.equals(other.rxMcsMapDouble80)) {
			return false;
		}
		if (txMCSMap == null) {
			if (other.txMCSMap != null) {
				return false;
			}
		} else if (!txMCSMap.equals(other.txMCSMap)) {
			return false;
		}
		if (txMcsMap160 == null) {
			if (other.txMcsMap160 != null) {
				return false;
			}
		} else if (!txMcsMap160.equals(other.txMcsMap160)) {
			return false;
		}
		if (txMcsMapDouble80 == null) {
			if (other.txMcsMapDouble80 != null) {
				return false;
			}
		} else if (!txMcsMapDouble80.equals(other.txMcsMapDouble80)) {
			return false;
		}
		return true;
	}

	private static final String EOL = System.getProperty("line.separator");

	@Override
	public String toString() {
		return "HESupportedMCSSet [rxMCSMap=" + rxMCSMap + EOL + ", txMCSMap=" + txMCSMap + EOL + ", rxMcsMap160="
				+ rxMcsMap160 + EOL + ", txMcsMap160=" + txMcsMap160 + EOL + ", rxMcsMapDouble80=" + rxMcsMapDouble80
				+ EOL + ", txMcsMapDouble80=" + txMcsMapDouble80 + "]" + EOL;
	}

	/**
	 * Only the two required maps are filtered, by the receive and transmit spatial stream counts
	 * respectively. The result is built with the two-map factory, so its 160 and 80+80 maps are
	 * NOT_SUPPORTED and it encodes to 4 bytes.
	 */
	public HESupportedMCSSet filter(final MimoDefinition mimo) {
		return HESupportedMCSSet.from(rxMCSMap.filter(mimo.getSpatialStreamsRx()), txMCSMap.filter(mimo.getSpatialStreamsTx()));
	}

	/**
	 * countBytes sizes the buffer exactly, so the whole backing array is the result with no spare
	 * space. The four conditions here must stay in step with those in countBytes; otherwise
	 * putShort throws BufferOverflowException or trailing bytes stay zero.
	 */
	public byte[] encodeBytes() {
		final ByteBuffer buffer = ByteBuffer.allocate(countBytes())
											.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort(createMcsBitMap(rxMCSMap));
		buffer.putShort(createMcsBitMap(txMCSMap));

		if (!HEMCSMap.NOT_SUPPORTED.equals(rxMcsMap160)) {
			buffer.putShort(createMcsBitMap(rxMcsMap160));
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(txMcsMap160)) {
			buffer.putShort(createMcsBitMap(txMcsMap160));
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(rxMcsMapDouble80)) {
			buffer.putShort(createMcsBitMap(rxMcsMapDouble80));
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(txMcsMapDouble80)) {
			buffer.putShort(createMcsBitMap(txMcsMapDouble80));
		}
		return buffer.array();
	}

	/**
	 * Starts at 4 for the two required maps and adds 2 for each optional map present. For example,
	 * with both 160 MHz maps and no 80+80 maps the count is 4 + 2 + 2 = 8.
	 */
	private int countBytes() {
		int count = 4;
		if (!HEMCSMap.NOT_SUPPORTED.equals(rxMcsMap160)) {
			count+=2;
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(txMcsMap160)) {
			count+=2;
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(rxMcsMapDouble80)) {
			count+=2;
		}
		if (!HEMCSMap.NOT_SUPPORTED.equals(txMcsMapDouble80)) {
			count+=2;
		}
		return count;
	}
	
	/**
	 * Packs the maximum supported MCS for spatial streams 1 to 8 into one 16-bit map. Each value
	 * is cut to its low two bits, shifted to the position
	 * HECapInformationElementFactory.MAX_MCS_SS_BIT_INDEX_ARRAY gives for that stream, and ORed
	 * in. The compound assignment narrows the int result to short.
	 */
	private short createMcsBitMap(final HEMCSMap mcsMap) {
		short mcsMapBits = 0x0;
		for (int ss=1; ss<=8; ss++) {
			HEMCSMap.SupportedMCS mcs = mcsMap.getMaximumSupportedMCSFor(ss);
			mcsMapBits |= (mcs.getValue() & 0b11) << HECapInformationElementFactory.MAX_MCS_SS_BIT_INDEX_ARRAY[ss-1];
		}
		return mcsMapBits;
	}
}
