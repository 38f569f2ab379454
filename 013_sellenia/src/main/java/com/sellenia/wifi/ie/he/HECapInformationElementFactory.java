/*
 * Parses the body of an HE Capabilities element into the three parts that HECapInformationElement
 * holds. matches combines the ID and extension check from InformationElementParser with a minimum
 * length of 22 bytes. create reads the PHY capabilities first, because the channel widths found
 * there decide which optional MCS maps are read. Multi-byte fields are read little-endian through
 * ByteBuffer, and each 16-bit MCS map is split into eight 2-bit values, one per spatial stream.
 * The raw array is handed to the element, so its equality and its bytes reflect the input.
 */
package com.sellenia.wifi.ie.he;

import com.sellenia.wifi.ie.InformationElementFactory;
import com.sellenia.wifi.ie.InformationElementParser;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class HECapInformationElementFactory implements InformationElementFactory {

	public static final int ELEMENT_ID_EXTENSION_START_INDEX = 0;
	public static final int HE_MAC_CAPABILITIES_INFORMATION_START_INDEX = 1; // 6 bytes long numbers in Little Endian order
	public static final int HE_PHY_CAPABILITIES_INFORMATION_START_INDEX = 1+6; // HE MAC Capabilities length 6 bytes.
	public static final int HE_SUPPORTED_MCS_SET_START_INDEX = 1+6+11; // HE PHY Capabilities length 11 bytes.

	/**
	 * These test bits 1 to 4 of the first PHY capabilities byte; bit 0 is not read here.
	 */
	public static final int HE_CHANNEL_WIDTH_2_4GHZ_40MHZ_MASK = 1<<1;
	public static final int HE_CHANNEL_WIDTH_5GHZ_40AND80MHZ_MASK = 1<<2;
	public static final int HE_CHANNEL_WIDTH_5GHZ_160MHZ_MASK = 1<<3;
	public static final int HE_CHANNEL_WIDTH_5GHZ_160_AND_DOUBLE80MHZ_MASK = 1<<4;

	public static final int MCS_MAP_BITS_MASK = 0xFFFF;
	public static final int RX_MCS_MAP_BIT_INDEX = 0;
	public static final int TX_MCS_MAP_BIT_INDEX = 16;
																																										
	public static final int MAX_MCS_SS_MASK = 0x03; // masks each 2-bit Max MCS value (0x03 == 0b0000 0011).
	public static final int MAX_MCS_1_SS_BIT_INDEX = 0;  // Max MCS 1 SS binary format from bit index 0 and 1.
	public static final int MAX_MCS_2_SS_BIT_INDEX = 2;  // Max MCS 2 SS binary format from bit index 2 and 3.
	public static final int MAX_MCS_3_SS_BIT_INDEX = 4;  // Max MCS 3 SS binary format from bit index 4 and 5.
	public static final int MAX_MCS_4_SS_BIT_INDEX = 6;  // Max MCS 4 SS binary format from bit index 6 and 7.
	public static final int MAX_MCS_5_SS_BIT_INDEX = 8;  // Max MCS 5 SS binary format from bit index 8 and 9.
	public static final int MAX_MCS_6_SS_BIT_INDEX = 10; // Max MCS 6 SS binary format from bit index 10 and 11.
	public static final int MAX_MCS_7_SS_BIT_INDEX = 12; // Max MCS 7 SS binary format from bit index 12 and 13.
	public static final int MAX_MCS_8_SS_BIT_INDEX = 14; // Max MCS 8 SS binary format from bit index 14 and 15.

	/**
	 * Entry i is the low bit of the 2-bit field for stream i+1, so the loop in parseMcsMap walks
	 * streams 1 to 8 in order.
	 */
	public static final int[] MAX_MCS_SS_BIT_INDEX_ARRAY = {
			MAX_MCS_1_SS_BIT_INDEX, MAX_MCS_2_SS_BIT_INDEX, MAX_MCS_3_SS_BIT_INDEX, MAX_MCS_4_SS_BIT_INDEX, 
			MAX_MCS_5_SS_BIT_INDEX, MAX_MCS_6_SS_BIT_INDEX, MAX_MCS_7_SS_BIT_INDEX, MAX_MCS_8_SS_BIT_INDEX
	};

	public static final int SUPPORTED_CHANNEL_WIDTH_SET_NO_160_OR_80plus80 = 0;
	public static final int SUPPORTED_CHANNEL_WIDTH_SET_160 = 1;
	public static final int SUPPORTED_CHANNEL_WIDTH_SET_160_AND_80plus80 = 2;
	
	/**
	 * The value is 18 + 4 = 22: the extension byte, 6 MAC bytes, 11 PHY bytes and the mandatory
	 * Rx/Tx map. This length also keeps the fixed 8-byte reads at offsets 1 and 7 inside the
	 * array, since those reads end at indexes 8 and 14.
	 */
	private static final int MIN_PARSING_LENGTH = HE_SUPPORTED_MCS_SET_START_INDEX + 4; // mandatory 4-byte Rx/Tx MCS map
	
	public static final int MAX_A_MPDU_LENGHT_EXPONENT_MASK_SHIFTED = 0b0000_0011;
	/**
	 * Bit 27 of the little-endian MAC field is bit 3 of the byte at index 3. That is the same
	 * place HEMacCapabilitiesInformation.encodeBytes writes with value << 3.
	 */
	public static final int MAX_A_MPDU_LENGHT_EXPONENT_BIT_INDEX = 27;
	
	@Override
	public boolean matches(int id, byte[] data) {
		// Short arrays are rejected here, so create's fixed-offset reads stay within the array.
		return InformationElementParser.matchesWithExtension(HECapInformationElement.ID, HECapInformationElement.ELEMENT_ID_EXTENSION, id, data) && data.length >= MIN_PARSING_LENGTH;
	}

	@Override
	public HECapInformationElement create(byte[] data) {
		// Byte 0 is the ELEMENT_ID_EXTENSION
		HEPhyCapabilitiesInformation hePhyCapabilitiesInformation = parseHEPhyCapabilitiesInformation(data);
		// The PHY part is parsed before this call because parseHESupportedMCSSet needs its channel
		// widths.
		return new HECapInformationElement(parseHEMACCapabilitiesInformation(data), hePhyCapabilitiesInformation, parseHESupportedMCSSet(data, hePhyCapabilitiesInformation), data);
	}

	private HEMacCapabilitiesInformation parseHEMACCapabilitiesInformation(byte[] data) {
		long hePhyCabFirst64Bits = ByteBuffer.wrap(data, HE_MAC_CAPABILITIES_INFORMATION_START_INDEX, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		// Example: if MAC byte 3 is 0x10, the long has bit 28 set. Shifting right by 27 leaves
		// 0b10, and the mask yields code 2.
		short heMaxAMPDULenghtExponentCode = (short) ((hePhyCabFirst64Bits >> MAX_A_MPDU_LENGHT_EXPONENT_BIT_INDEX) & MAX_A_MPDU_LENGHT_EXPONENT_MASK_SHIFTED);
		
		return new HEMacCapabilitiesInformation(Optional.of(heMaxAMPDULenghtExponentCode));
	}
	
	private HESupportedChannelWidths parseSupportedChannelWidths(long hePhyCabFirst64Bits) {
		// Each mask has a single low bit set, so the result is never negative and > 0 is a plain
		// bit test.
		boolean supports_2_4_gHz_40MHz = (hePhyCabFirst64Bits & HE_CHANNEL_WIDTH_2_4GHZ_40MHZ_MASK) > 0;
		boolean supports_5hGz_40And80MHz = (hePhyCabFirst64Bits & HE_CHANNEL_WIDTH_5GHZ_40AND80MHZ_MASK) > 0;
		boolean supports_5hGz_160MHz = (hePhyCabFirst64Bits & HE_CHANNEL_WIDTH_5GHZ_160MHZ_MASK) > 0;
		boolean supports_5hGz_160AndDouble80MHz = (hePhyCabFirst64Bits & HE_CHANNEL_WIDTH_5GHZ_160_AND_DOUBLE80MHZ_MASK) > 0;
		
		return new HESupportedChannelWidths(supports_2_4_gHz_40MHz, supports_5hGz_40And80MHz, supports_5hGz_160MHz, supports_5hGz_160AndDouble80MHz);
	}

	private HEPhyCapabilitiesInformation parseHEPhyCapabilitiesInformation(byte[] data) {
		// Only the lowest byte of this 64-bit value is used, for the channel-width bits.
		long hePhyCabFirst64Bits = ByteBuffer.wrap(data, HE_PHY_CAPABILITIES_INFORMATION_START_INDEX, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
		
		return new HEPhyCapabilitiesInformation(parseSupportedChannelWidths(hePhyCabFirst64Bits));
	}

	private HESupportedMCSSet parseHESupportedMCSSet(byte[] data, HEPhyCapabilitiesInformation hePhyCapabilitiesInformation) {
		
		// The low 16 bits of this little-endian int are the Rx map and the high 16 bits are the Tx
		// map. The 160 MHz map below is read from the next 4 bytes only when that width bit is set
		// and the array holds at least 8 bytes from this start; otherwise it stays empty.
		int rxTxMCSMap32Bits = ByteBuffer.wrap(data, HE_SUPPORTED_MCS_SET_START_INDEX, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		
		// Optional 160 MHz and 80+80 MHz Rx/Tx MCS maps follow the mandatory 4-byte map
		Optional<Integer> rxTxMCS160Map32Bits = hePhyCapabilitiesInformation.getSupportedChannelWidths().isSupports5hGz160MHz()
																				&& data.length >= HE_SUPPORTED_MCS_SET_START_INDEX + 8
																			? Optional.of(ByteBuffer.wrap(data, HE_SUPPORTED_MCS_SET_START_INDEX + 4, 4)
																									.order(ByteOrder.LITTLE_ENDIAN).getInt())
																			: Optional.empty();
		// The 80+80 MHz map is read at a fixed offset 8 bytes past the mandatory map and needs 12
		// bytes from the start. It stays empty when its flag is clear or the array is too short.
		Optional<Integer> rxTxMCSDouble80Map32Bits = hePhyCapabilitiesInformation.getSupportedChannelWidths().isSupports5hGz160AndDouble80MHz()
																				&& data.length >= HE_SUPPORTED_MCS_SET_START_INDEX + 12
																			? Optional.of(ByteBuffer.wrap(data, HE_SUPPORTED_MCS_SET_START_INDEX + 8, 4)
																					.order(ByteOrder.LITTLE_ENDIAN).getInt())
																			: Optional.empty();
								
		return parseSupportedMCSSet(rxTxMCSMap32Bits, rxTxMCS160Map32Bits, rxTxMCSDouble80Map32Bits);
	}

	private HESupportedMCSSet parseSupportedMCSSet(int data32Bits, Optional<Integer> rxTxMCS160Map32Bits, Optional<Integer> rxTxMCSDouble80Map32Bits) {
		// Masking with 0xFFFF after the shift also removes the sign bits that >> copies in when
		// the int's top bit is set, so each map value is 0 to 65535.
		long mcsMapBits = (data32Bits >> RX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
		HEMCSMap rxMcsMap = parseMcsMap(mcsMapBits);
		mcsMapBits = (data32Bits >> TX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
		HEMCSMap txMcsMap = parseMcsMap(mcsMapBits);
		
		Optional<HEMCSMap> rxMcs160Map = Optional.empty();
		Optional<HEMCSMap> txMcs160Map = Optional.empty();
		// The 160 MHz pair, like the 80+80 MHz pair below, uses the same split of Rx in the low
		// half and Tx in the high half. When the input is absent, both maps stay empty.
		if (rxTxMCS160Map32Bits.isPresent()) {
			mcsMapBits = (rxTxMCS160Map32Bits.get() >> RX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
			rxMcs160Map = Optional.of(parseMcsMap(mcsMapBits));
			mcsMapBits = (rxTxMCS160Map32Bits.get() >> TX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
			txMcs160Map = Optional.of(parseMcsMap(mcsMapBits));
		}
		
		Optional<HEMCSMap> rxMcsDouble80Map = Optional.empty();
		Optional<HEMCSMap> txMcsDouble80Map = Optional.empty();
		if (rxTxMCSDouble80Map32Bits.isPresent()) {
			mcsMapBits = (rxTxMCSDouble80Map32Bits.get() >> RX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
			rxMcsDouble80Map = Optional.of(parseMcsMap(mcsMapBits));
			mcsMapBits = (rxTxMCSDouble80Map32Bits.get() >> TX_MCS_MAP_BIT_INDEX) & MCS_MAP_BITS_MASK;
			txMcsDouble80Map = Optional.of(parseMcsMap(mcsMapBits));
		}
		
		return new HESupportedMCSSet(rxMcsMap, txMcsMap, rxMcs160Map, txMcs160Map, rxMcsDouble80Map, txMcsDouble80Map);
	}
	
	private HEMCSMap parseMcsMap(long mcsMapBits) {
		Map<Integer, HEMCSMap.SupportedMCS> supportedMCSSet = new HashMap<>();
		
		for (int i=0; i < MAX_MCS_SS_BIT_INDEX_ARRAY.length; i++) {
			int spatialStreams = i + 1;
			// Example: for map bits 0xFFFA, stream 1 gets (0xFFFA >> 0) & 3 = 2, stream 2 gets
			// (0xFFFA >> 2) & 3 = 2, and streams 3 to 8 each get 3.
			int value = (int) ((mcsMapBits >> MAX_MCS_SS_BIT_INDEX_ARRAY[i]) & MAX_MCS_SS_MASK);
			HEMCSMap.SupportedMCS mcs = HEMCSMap.SupportedMCS.getByEncodedValue(value);
			
			// Every stream from 1 to 8 gets an entry, so the map always has eight keys.
			supportedMCSSet.put(spatialStreams, mcs);
		}
		
		return new HEMCSMap(supportedMCSSet);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

}
