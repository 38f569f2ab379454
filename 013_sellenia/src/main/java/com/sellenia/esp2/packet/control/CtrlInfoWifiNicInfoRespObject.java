/*
 * Models one packet of type 0x01 and subtype 0x11 as a tag table plus one Optional value per
 * field. The static DATAS map ties each numeric tag to a field descriptor giving its wire type and
 * name, and getDatas hands out that one shared table. Each instance keeps its own values in
 * Optional fields that start empty. Every field has a get that returns the current Optional, a set
 * that wraps a value, and an unset that empties it again. A new field needs a table entry, a
 * matching Optional, its accessors and an entry in toString, because nothing links them but the
 * name.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
* type=1
* subtype=17
*/
public class CtrlInfoWifiNicInfoRespObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	/**
	 * Shared by all instances and read-only once class initialisation ends: any put or remove on
	 * it throws UnsupportedOperationException.
	 */
	public static final Map<Integer,EspPacketField> DATAS;

	static {
		// A HashMap keeps no key order, so the order of the puts below means nothing. Code that
		// must walk the fields in tag order has to sort the keys itself.
		Map<Integer,EspPacketField> map = new HashMap<>();
		// Key 0 holds the ID descriptor inherited from the base class, as in every other table
		// here that extends the same base, so tag 0 must not be reused for a field.
		map.put(0, ID);
		// Tags 0x01, 0xf0 and 0xf1 recur with the same names and types in the other response
		// objects in this package, so requestId, errorCode and error keep one layout across
		// responses.
		map.put(0x01, new EspPacketField(EspFieldType.INT32, "requestId", true));
		map.put(0xf0, new EspPacketField(EspFieldType.INT32, "errorCode", false));
		map.put(0xf1, new EspPacketField(EspFieldType.STRING, "error", false));
		map.put(0x10, new EspPacketField(EspFieldType.STRING, "vendor", true));
		map.put(0x11, new EspPacketField(EspFieldType.STRING, "model", true));
		map.put(0x12, new EspPacketField(EspFieldType.STRING, "firmware", true));
		map.put(0x13, new EspPacketField(EspFieldType.STRING, "serial", false));
		map.put(0x20, new EspPacketField(EspFieldType.INT32, "wifiNicId", true));
		map.put(0x21, new EspPacketField(EspFieldType.STRING, "mac", true));
		// INT8 fields are held as Byte, so their range is -128 to 127. An unsigned value such as
		// 200 must be passed as (byte)200 and reads back as -56.
		map.put(0x30, new EspPacketField(EspFieldType.INT8, "sup24GhzBand", false));
		map.put(0x31, new EspPacketField(EspFieldType.INT8, "sup5GhzBand", false));
		// The only array-typed entry: its value is a long[], and toString prints it through a
		// different EspFieldText helper than the scalar fields.
		map.put(0x32, new EspPacketField(EspFieldType.INT64_ARR, "supFrequencyList", false));
		map.put(0x33, new EspPacketField(EspFieldType.INT32, "supTech", false));
		map.put(0x34, new EspPacketField(EspFieldType.INT8, "supChannels", true));
		map.put(0x35, new EspPacketField(EspFieldType.INT8, "supRegDomain", true));
		map.put(0x36, new EspPacketField(EspFieldType.INT8, "supChWaitTime", true));
		map.put(0x37, new EspPacketField(EspFieldType.INT8, "supNoise", true));
		map.put(0x38, new EspPacketField(EspFieldType.INT8, "supProbeMode", true));
		map.put(0x39, new EspPacketField(EspFieldType.INT32, "maxScanResult", false));
		map.put(0x3a, new EspPacketField(EspFieldType.INT8, "discreteScan", false));
		map.put(0x40, new EspPacketField(EspFieldType.INT8, "supPing", true));
		map.put(0x50, new EspPacketField(EspFieldType.INT8, "supPcap", false));
		DATAS = Collections.unmodifiableMap(map);
	}

	/**
	 * Each field starts empty, so a new object reports no values until a setter runs. A field left
	 * empty stays distinct from one set to 0 or "".
	 */
	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	private Optional<String> vendor = Optional.empty();
	private Optional<String> model = Optional.empty();
	private Optional<String> firmware = Optional.empty();
	private Optional<String> serial = Optional.empty();
	private Optional<Integer> wifiNicId = Optional.empty();
	private Optional<String> mac = Optional.empty();
	private Optional<Byte> sup24GhzBand = Optional.empty();
	private Optional<Byte> sup5GhzBand = Optional.empty();
	private Optional<long[]> supFrequencyList = Optional.empty();
	private Optional<Integer> supTech = Optional.empty();
	private Optional<Byte> supChannels = Optional.empty();
	private Optional<Byte> supRegDomain = Optional.empty();
	private Optional<Byte> supChWaitTime = Optional.empty();
	private Optional<Byte> supNoise = Optional.empty();
	private Optional<Byte> supProbeMode = Optional.empty();
	private Optional<Integer> maxScanResult = Optional.empty();
	private Optional<Byte> discreteScan = Optional.empty();
	private Optional<Byte> supPing = Optional.empty();
	private Optional<Byte> supPcap = Optional.empty();

	/**
	 * Returns the held Optional itself. Optional is immutable, so the caller cannot change this
	 * field through it.
	 */
	public Optional<Integer> getRequestId() {
		return requestId;
	}

	/**
	 * The int is boxed into an Integer. No null form exists for the primitive setters, so clearing
	 * goes through unsetRequestId.
	 */
	public void setRequestId(int value) {
		this.requestId = Optional.of(value);
	}

	public void unsetRequestId() {
		this.requestId = Optional.empty();
	}

	public Optional<Integer> getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int value) {
		this.errorCode = Optional.of(value);
	}

	public void unsetErrorCode() {
		this.errorCode = Optional.empty();
	}

	public Optional<String> getError() {
		return error;
	}

	/**
	 * Optional.of throws NullPointerException on null, so a null message cannot be stored and
	 * unsetError is the way to clear it. The same holds for every String setter in this class.
	 */
	public void setError(String value) {
		this.error = Optional.of(value);
	}

	public void unsetError() {
		this.error = Optional.empty();
	}

	public Optional<String> getVendor() {
		return vendor;
	}

	public void setVendor(String value) {
		this.vendor = Optional.of(value);
	}

	public void unsetVendor() {
		this.vendor = Optional.empty();
	}

	public Optional<String> getModel() {
		return model;
	}

	public void setModel(String value) {
		this.model = Optional.of(value);
	}

	public void unsetModel() {
		this.model = Optional.empty();
	}

	public Optional<String> getFirmware() {
		return firmware;
	}

	public void setFirmware(String value) {
		this.firmware = Optional.of(value);
	}

	public void unsetFirmware() {
		this.firmware = Optional.empty();
	}

	public Optional<String> getSerial() {
		return serial;
	}

	public void setSerial(String value) {
		this.serial = Optional.of(value);
	}

	public void unsetSerial() {
		this.serial = Optional.empty();
	}

	public Optional<Integer> getWifiNicId() {
		return wifiNicId;
	}

	public void setWifiNicId(int value) {
		this.wifiNicId = Optional.of(value);
	}

	public void unsetWifiNicId() {
		this.wifiNicId = Optional.empty();
	}

	public Optional<String> getMac() {
		return mac;
	}

	public void setMac(String value) {
		this.mac = Optional.of(value);
	}

	public void unsetMac() {
		this.mac = Optional.empty();
	}

	public Optional<Byte> getSup24GhzBand() {
		return sup24GhzBand;
	}

	public void setSup24GhzBand(byte value) {
		this.sup24GhzBand = Optional.of(value);
	}

	public void unsetSup24GhzBand() {
		this.sup24GhzBand = Optional.empty();
	}

	public Optional<Byte> getSup5GhzBand() {
		return sup5GhzBand;
	}

	public void setSup5GhzBand(byte value) {
		this.sup5GhzBand = Optional.of(value);
	}

	public void unsetSup5GhzBand() {
		this.sup5GhzBand = Optional.empty();
	}

	/**
	 * The Optional wraps the very array that was set, with no copy made here. Writing into its
	 * elements changes this object's stored list.
	 */
	public Optional<long[]> getSupFrequencyList() {
		return supFrequencyList;
	}

	/**
	 * Stores the caller's array by reference, so later changes the caller makes to it show up here
	 * and in toString. A null array makes Optional.of throw NullPointerException.
	 */
	public void setSupFrequencyList(long[] value) {
		this.supFrequencyList = Optional.of(value);
	}

	public void unsetSupFrequencyList() {
		this.supFrequencyList = Optional.empty();
	}

	public Optional<Integer> getSupTech() {
		return supTech;
	}

	public void setSupTech(int value) {
		this.supTech = Optional.of(value);
	}

	public void unsetSupTech() {
		this.supTech = Optional.empty();
	}

	public Optional<Byte> getSupChannels() {
		return supChannels;
	}

	public void setSupChannels(byte value) {
		this.supChannels = Optional.of(value);
	}

	public void unsetSupChannels() {
		this.supChannels = Optional.empty();
	}

	public Optional<Byte> getSupRegDomain() {
		return supRegDomain;
	}

	public void setSupRegDomain(byte value) {
		this.supRegDomain = Optional.of(value);
	}

	public void unsetSupRegDomain() {
		this.supRegDomain = Optional.empty();
	}

	public Optional<Byte> getSupChWaitTime() {
		return supChWaitTime;
	}

	public void setSupChWaitTime(byte value) {
		this.supChWaitTime = Optional.of(value);
	}

	public void unsetSupChWaitTime() {
		this.supChWaitTime = Optional.empty();
	}

	public Optional<Byte> getSupNoise() {
		return supNoise;
	}

	public void setSupNoise(byte value) {
		this.supNoise = Optional.of(value);
	}

	public void unsetSupNoise() {
		this.supNoise = Optional.empty();
	}

	public Optional<Byte> getSupProbeMode() {
		return supProbeMode;
	}

	public void setSupProbeMode(byte value) {
		this.supProbeMode = Optional.of(value);
	}

	public void unsetSupProbeMode() {
		this.supProbeMode = Optional.empty();
	}

	public Optional<Integer> getMaxScanResult() {
		return maxScanResult;
	}

	public void setMaxScanResult(int value) {
		this.maxScanResult = Optional.of(value);
	}

	public void unsetMaxScanResult() {
		this.maxScanResult = Optional.empty();
	}

	public Optional<Byte> getDiscreteScan() {
		return discreteScan;
	}

	public void setDiscreteScan(byte value) {
		this.discreteScan = Optional.of(value);
	}

	public void unsetDiscreteScan() {
		this.discreteScan = Optional.empty();
	}

	public Optional<Byte> getSupPing() {
		return supPing;
	}

	public void setSupPing(byte value) {
		this.supPing = Optional.of(value);
	}

	public void unsetSupPing() {
		this.supPing = Optional.empty();
	}

	public Optional<Byte> getSupPcap() {
		return supPcap;
	}

	public void setSupPcap(byte value) {
		this.supPcap = Optional.of(value);
	}

	public void unsetSupPcap() {
		this.supPcap = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x01;
	}

	/**
	 * 0x11 is 17 in decimal, matching the subtype noted on the class. The status request and
	 * response below use 0x12 and 0x13.
	 */
	@Override
	public int getSubtype() {
		return 0x11;
	}

	/**
	 * Returns the shared static table, not a copy, so every instance of this class hands back the
	 * same unmodifiable map.
	 */
	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	/**
	 * Lists every field in declaration order. Each goes through EspFieldText.value except
	 * supFrequencyList, which holds an array and goes through EspFieldText.longs.
	 */
	@Override
	public String toString() {
		return "CtrlInfoWifiNicInfoRespObject [requestId=" + EspFieldText.value(requestId) + ", errorCode=" + EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error) + ", vendor=" + EspFieldText.value(vendor) + ", model=" + EspFieldText.value(model) + ", firmware=" + EspFieldText.value(firmware) + ", serial=" + EspFieldText.value(serial) + ", wifiNicId=" + EspFieldText.value(wifiNicId) + ", mac=" + EspFieldText.value(mac) + ", sup24GhzBand=" + EspFieldText.value(sup24GhzBand) + ", sup5GhzBand=" + EspFieldText.value(sup5GhzBand) + ", supFrequencyList=" + EspFieldText.longs(supFrequencyList) + ", supTech=" + EspFieldText.value(supTech) + ", supChannels=" + EspFieldText.value(supChannels) + ", supRegDomain=" + EspFieldText.value(supRegDomain) + ", supChWaitTime=" + EspFieldText.value(supChWaitTime) + ", supNoise=" + EspFieldText.value(supNoise) + ", supProbeMode=" + EspFieldText.value(supProbeMode) + ", maxScanResult=" + EspFieldText.value(maxScanResult) + ", discreteScan=" + EspFieldText.value(discreteScan) + ", supPing=" + EspFieldText.value(supPing) + ", supPcap=" + EspFieldText.value(supPcap) + "]";
	}
}
