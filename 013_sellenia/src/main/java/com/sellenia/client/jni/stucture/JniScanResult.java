/*
 * Mirrors one native scan record as public fields. Arrays and nested structures are final and
 * allocated together with the object, so native code can write into them in place, and the scanner
 * reuses each object across scans. Getters turn the raw fields into domain values such as MAC
 * addresses, channels, dBm powers, a frequency and a parsed SSID. toString prints these values one
 * per line.
 */
package com.sellenia.client.jni.stucture;

import com.sellenia.client.jni.JniEkaWlanCardApiDllV2;
import com.sellenia.wifi.MACAddress;
import com.sellenia.wifi.Network;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.ie.PrimitiveUtil;
import com.sellenia.wifi.physics.Frequency;
import com.sellenia.wifi.physics.Power;

import java.util.Arrays;

public class JniScanResult {

	/**
	 * Array lengths come from the library constants, for example six bytes for each address.
	 */
	public final byte[] BssId = new byte[JniEkaWlanCardApiDllV2.EKA_API_BSSID_SIZE];
	public final byte[] MacAddress = new byte[JniEkaWlanCardApiDllV2.EKA_API_BSSID_SIZE];
	public final byte[] Ssid = new byte[JniEkaWlanCardApiDllV2.EKA_API_SSID_SIZE];
	public byte ApChannel;
	public short Rssi;
	public short Noise;
	public byte ScanChannel;
	/**
	 * Station frequency in hertz, read by getStationFrequency.
	 */
	public int ChannelInHz;
	@Deprecated
	public final byte[] SupportedRates = new byte[JniEkaWlanCardApiDllV2.EKA_API_SUPPORTED_RATES_SIZE];
	@Deprecated
	public final byte[] ExtSupportedRates = new byte[JniEkaWlanCardApiDllV2.EKA_API_SUPPORTED_RATES_SIZE];
	public short CapabilityInfo;
	public byte TxPower;
	public short BeaconInterval;
	public int ProbeResponse;
	public long PhyType;
	public long TimeStamp;
	public final byte[] CountryCode = new byte[JniEkaWlanCardApiDllV2.ELE_COUNTRY_SIZE];
	public final byte[] VendorSpecificIdentifier = new byte[JniEkaWlanCardApiDllV2.ELE_UCSE_SIZE];
	public byte VendorSpecificIdentifierLength;
	public final JniExtNoise ExtendedNoise = new JniExtNoise();
	public int IsMeruAP;
	public final JniMeruIe MeruIe = new JniMeruIe();
	public int IsNAP;
	public final JniHtCap HtCap = new JniHtCap();
	public final JniHtInfo HtInfo = new JniHtInfo();
	public final JniExtRssi ExtendedRssi = new JniExtRssi();

	public int ieDataLength;
	public final byte[] ieData = new byte[JniEkaWlanCardApiDllV2.SELLENIA_MAX_SCAN_FRAME_LENGTH];

	@Override
	public String toString() {
		// Each line uses the converting getters for the addresses, SSID, channels, powers and
		// frequency, so the output follows their handling of raw values; the two rate arrays print
		// as hex.
		StringBuilder sb = new StringBuilder();
		sb.append("BssId: " + getBssid());
		sb.append("\n");
		sb.append("MacAddress: " + getMacAddress());
		sb.append("\n");
		sb.append("Ssid: " + getSsid());
		sb.append("\n");
		sb.append("ApChannel: " + getAccessPointChannel());
		sb.append("\n");
		sb.append("Rssi: " + getRssi());
		sb.append("\n");
		sb.append("Noise: " + getNoise());
		sb.append("\n");
		sb.append("ScanChannel: " + getStationChannel());
		sb.append("\n");
		sb.append("ChannelInHz: " + getStationFrequency());
		sb.append("\n");
		sb.append("SupportedRates: "
				+ PrimitiveUtil.toHexString(SupportedRates));
		sb.append("\n");
		sb.append("ExtSupportedRates: "
				+ PrimitiveUtil.toHexString(ExtSupportedRates));
		sb.append("\n");
		sb.append("CapabilityInfo: " + CapabilityInfo);
		sb.append("\n");
		sb.append("TxPower: " + TxPower);
		sb.append("\n");
		sb.append("BeaconInterval: " + BeaconInterval);
		sb.append("\n");
		sb.append("ProbeResponse: " + ProbeResponse);
		sb.append("\n");
		sb.append("PhyType: " + PhyType);
		sb.append("\n");
		sb.append("TimeStamp: " + TimeStamp);
		sb.append("\n");
		sb.append("CountryCode: " + Arrays.toString(CountryCode));
		sb.append("\n");
		sb.append("VendorSpecificIdentifier: "
				+ NativeStringConverter.asString(VendorSpecificIdentifier));
		sb.append("\n");
		sb.append("VendorSpecificIdentifierLength: "
				+ VendorSpecificIdentifierLength);
		sb.append("\n");
		sb.append("ExtendedNoise: " + ExtendedNoise);
		sb.append("\n");
		sb.append("IsMeruAP: " + IsMeruAP);
		sb.append("\n");
		sb.append("MeruIe: " + MeruIe);
		sb.append("\n");
		sb.append("IsNAP: " + IsNAP);
		sb.append("\n");
		sb.append("HtCap: " + HtCap);
		sb.append("\n");
		sb.append("HtInfo: " + HtInfo);
		sb.append("\n");
		return sb.toString();
	}

	public Frequency getStationFrequency() {
		return Frequency.hertz(ChannelInHz);
	}

	public Channel getStationChannel() {
		return Channel.fromNumber(getStationChannelNumber());
	}

	public int getStationChannelNumber() {
		return PrimitiveUtil.toInFromByte(ScanChannel);
	}

	public Power getNoise() {
		// Noise and Rssi are taken directly from the short fields as dBm values.
		return Power.dBm(Noise);
	}

	public Power getRssi() {
		return Power.dBm(Rssi);
	}

	public Channel getAccessPointChannel() {
		return Channel.fromNumber(getAccessPointChannelNumber());
	}

	public int getAccessPointChannelNumber() {
		return PrimitiveUtil.toInFromByte(ApChannel);
	}

	public Network getSsid() {
		// The fixed 32-byte SSID buffer is converted to a string by NativeStringConverter before
		// parsing.
		return Network.parse(NativeStringConverter.asString(Ssid));
	}

	public MACAddress getMacAddress() {
		return MACAddress.from(MacAddress);
	}

	public MACAddress getBssid() {
		return MACAddress.from(BssId);
	}

	public String getMemoryDump() {
		// When jna.dump_memory is not already true, it is set to true only around the inherited
		// toString call and then set to false; otherwise it is left as it was.
		if (!Boolean.getBoolean("jna.dump_memory")) {
			String result = "";
			System.setProperty("jna.dump_memory", "true");
			result = super.toString();
			System.setProperty("jna.dump_memory", "false");
			return result;
		}
		return super.toString();
	}

	public boolean is80211nAp() {
		// The native flags are integers, and any non-zero value counts as true.
		return IsNAP != 0;
	}

	public boolean isMeruAp() {
		return IsMeruAP != 0;
	}

	public String getVendorSpecificInformation() {
		// A zero length gives an empty string without reading the buffer.
		if (VendorSpecificIdentifierLength == 0) {
			return "";
		}
		// Only the first length bytes are converted; for example, a length of 5 keeps bytes 0 to
		// 4. Arrays.copyOf pads with zeros if the length exceeds the 32-byte buffer.
		return NativeStringConverter.asString(Arrays.copyOf(
				VendorSpecificIdentifier, PrimitiveUtil.toInFromByte(VendorSpecificIdentifierLength)));
	}
}
