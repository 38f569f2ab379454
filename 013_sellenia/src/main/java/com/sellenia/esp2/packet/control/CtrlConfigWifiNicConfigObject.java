/*
 * Holds a control request with type 0x02 and subtype 0x10 that carries twelve optional settings
 * besides the inherited id. DATA_MAP groups its tags in blocks: 0x10 to 0x15 for wifiNicId through
 * probeMode, 0x40 and 0x41 for ping and pingHost, and 0x50 to 0x53 for the pcap fields. Only
 * wifiNicId and enabled have the descriptor flag set to true. Every instance returns the same
 * static map from getDatas, and each getter returns the stored Optional itself.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlConfigWifiNicConfigObject extends AbstractCtrlEspObject {
	
	/**
	 * Each descriptor type matches the width of its Java field: INT8 with Byte, INT16 with Short,
	 * INT32 with Integer, INT64_ARR with long[] and STRING with String; each name string equals
	 * the Java field name.
	 */
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		final Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		map.put(0x10, new EspPacketField(EspFieldType.INT32, "wifiNicId", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT8, "enabled", true));
		// Array entry without an element class or element map, unlike the OBJ_ARR entry in
		// CtrlConfigSpecAnConfigObject; its elements are plain longs.
		map.put(0x12, new EspPacketField(EspFieldType.INT64_ARR, "frequenciesList", false));
		map.put(0x13, new EspPacketField(EspFieldType.INT16, "chWaitTime", false));
		map.put(0x14, new EspPacketField(EspFieldType.STRING, "regDomain", false));
		map.put(0x15, new EspPacketField(EspFieldType.INT8, "probeMode", false));
		map.put(0x40, new EspPacketField(EspFieldType.INT8, "ping", false));
		map.put(0x41, new EspPacketField(EspFieldType.STRING, "pingHost", false));
		map.put(0x50, new EspPacketField(EspFieldType.INT8, "pcapEnable", false));
		map.put(0x51, new EspPacketField(EspFieldType.INT32, "pcapStartDelay", false));
		map.put(0x52, new EspPacketField(EspFieldType.INT32, "pcapDuration", false));
		map.put(0x53, new EspPacketField(EspFieldType.STRING, "pcapFileNameSuffix", false));
		
		// The unmodifiable view is the only reference kept, so the twelve tags plus 0x00 cannot
		// change at run time.
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	private Optional<Integer> wifiNicId = Optional.empty();
	private Optional<Byte> enabled = Optional.empty();
	private Optional<long[]> frequenciesList = Optional.empty();
	private Optional<Short> chWaitTime = Optional.empty();
	private Optional<String> regDomain = Optional.empty();
	private Optional<Byte> probeMode = Optional.empty();
	private Optional<Byte> ping = Optional.empty();
	private Optional<String> pingHost = Optional.empty();
	private Optional<Byte> pcapEnable = Optional.empty();
	private Optional<Integer> pcapStartDelay = Optional.empty();
	private Optional<Integer> pcapDuration = Optional.empty();
	private Optional<String> pcapFileNameSuffix = Optional.empty();
	
	public Optional<Integer> getWifiNicId() {
		return wifiNicId;
	}

	public void setWifiNicId(int wifiNicId) {
		this.wifiNicId = Optional.of(wifiNicId);
	}

	public void unsetWifiNicId() {
		this.wifiNicId = Optional.empty();
	}

	public Optional<Byte> getEnabled() {
		return enabled;
	}

	public void setEnabled(byte enabled) {
		this.enabled = Optional.of(enabled);
	}

	public void unsetEnabled() {
		this.enabled = Optional.empty();
	}

	public Optional<long[]> getFrequenciesList() {
		return frequenciesList;
	}

	/**
	 * Optional.of stores the array reference without copying, so edits to the caller's array show
	 * through getFrequenciesList; passing null throws NullPointerException.
	 */
	public void setFrequenciesList(final long[] frequenciesList) {
		this.frequenciesList = Optional.of(frequenciesList);
	}

	public void unsetFrequenciesList() {
		this.frequenciesList = Optional.empty();
	}

	public Optional<Short> getChWaitTime() {
		return chWaitTime;
	}

	/**
	 * A short holds -32768 to 32767, so an int must be cast and wraps: (short) 40000 is stored as
	 * -25536.
	 */
	public void setChWaitTime(short chWaitTime) {
		this.chWaitTime = Optional.of(chWaitTime);
	}

	public void unsetChWaitTime() {
		this.chWaitTime = Optional.empty();
	}
	
	public Optional<String> getRegDomain() {
		return regDomain;
	}

	/**
	 * Optional.of throws NullPointerException on null; the same holds for setPingHost and
	 * setPcapFileNameSuffix, and the unset methods are the way to clear these strings.
	 */
	public void setRegDomain(String regDomain) {
		this.regDomain = Optional.of(regDomain);
	}

	public void unsetRegDomain() {
		this.regDomain = Optional.empty();
	}
	
	public Optional<Byte> getProbeMode() {
		return probeMode;
	}

	/**
	 * Like the other byte setters for enabled, ping and pcapEnable, values above 127 need a cast
	 * and wrap: (byte) 200 is kept as -56.
	 */
	public void setProbeMode(byte probeMode) {
		this.probeMode = Optional.of(probeMode);
	}

	public void unsetProbeMode() {
		this.probeMode = Optional.empty();
	}
	
	public Optional<Byte> getPing() {
		return ping;
	}

	public void setPing(byte ping) {
		this.ping = Optional.of(ping);
	}

	public void unsetPing() {
		this.ping = Optional.empty();
	}

	public Optional<String> getPingHost() {
		return pingHost;
	}

	public void setPingHost(String pingHost) {
		this.pingHost = Optional.of(pingHost);
	}

	public void unsetPingHost() {
		this.pingHost = Optional.empty();
	}
	
	public Optional<Byte> getPcapEnable() {
		return pcapEnable;
	}

	public void setPcapEnable(byte pcapEnable) {
		this.pcapEnable = Optional.of(pcapEnable);
	}

	public void unsetPcapEnable() {
		this.pcapEnable = Optional.empty();
	}

	public Optional<Integer> getPcapStartDelay() {
		return pcapStartDelay;
	}

	public void setPcapStartDelay(int pcapStartDelay) {
		this.pcapStartDelay = Optional.of(pcapStartDelay);
	}

	public void unsetPcapStartDelay() {
		this.pcapStartDelay = Optional.empty();
	}

	public Optional<Integer> getPcapDuration() {
		return pcapDuration;
	}

	public void setPcapDuration(int pcapDuration) {
		this.pcapDuration = Optional.of(pcapDuration);
	}

	public void unsetPcapDuration() {
		this.pcapDuration = Optional.empty();
	}

	public Optional<String> getPcapFileNameSuffix() {
		return pcapFileNameSuffix;
	}

	public void setPcapFileNameSuffix(String pcapFileNameSuffix) {
		this.pcapFileNameSuffix = Optional.of(pcapFileNameSuffix);
	}

	public void unsetPcapFileNameSuffix() {
		this.pcapFileNameSuffix = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x02;
	}

	@Override
	public int getSubtype() {
		return 0x10;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}

	@Override
	public String toString() {
		// The long array frequenciesList goes through EspFieldText.longs and every other field
		// through EspFieldText.value; the inherited id is not included.
		return "CtrlConfigWifiNicConfigObject [wifiNicId=" + EspFieldText.value(wifiNicId) + ", enabled="
				+ EspFieldText.value(enabled) + ", frequenciesList=" + EspFieldText.longs(frequenciesList) + ", chWaitTime="
				+ EspFieldText.value(chWaitTime) + ", regDomain=" + EspFieldText.value(regDomain) + ", probeMode="
				+ EspFieldText.value(probeMode) + ", ping=" + EspFieldText.value(ping) + ", pingHost=" + EspFieldText.value(pingHost)
				+ ", pcapEnable=" + EspFieldText.value(pcapEnable) + ", pcapStartDelay=" + EspFieldText.value(pcapStartDelay)
				+ ", pcapDuration=" + EspFieldText.value(pcapDuration) + ", pcapFileNameSuffix="
				+ EspFieldText.value(pcapFileNameSuffix) + "]";
	}
}
