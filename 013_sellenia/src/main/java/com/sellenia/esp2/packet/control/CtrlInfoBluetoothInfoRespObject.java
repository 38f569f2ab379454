/*
 * Models the reply with subtype 0x31 in control type 1, one above the 0x30 request. Besides the
 * request id and error pair it carries five strings at tags 0x10 to 0x14, and an adapter id and
 * hardware address at 0x20 and 0x21. All ten values are Optionals, empty on a new object, filled
 * by set methods and cleared by unset methods; getDatas exposes the static FIELDS table shared by
 * every instance.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlInfoBluetoothInfoRespObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	private Optional<String> vendor = Optional.empty();
	private Optional<String> model = Optional.empty();
	private Optional<String> firmware = Optional.empty();
	private Optional<String> serial = Optional.empty();
	private Optional<String> hwVersion = Optional.empty();
	private Optional<Integer> adapterId = Optional.empty();
	private Optional<String> hwAddress = Optional.empty();

	static {
		// Eleven entries in all: the ID at 0 plus ten tags. Of the values, requestId, vendor,
		// model, firmware, adapterId and hwAddress get true as the last argument; errorCode,
		// error, serial and hwVersion get false.
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "requestId", true);
		c.put(0x1, f1);
		EspPacketField f2 = new EspPacketField(EspFieldType.INT32, "errorCode", false);
		c.put(0xf0, f2);
		EspPacketField f3 = new EspPacketField(EspFieldType.STRING, "error", false);
		c.put(0xf1, f3);
		EspPacketField f4 = new EspPacketField(EspFieldType.STRING, "vendor", true);
		c.put(0x10, f4);
		EspPacketField f5 = new EspPacketField(EspFieldType.STRING, "model", true);
		c.put(0x11, f5);
		EspPacketField f6 = new EspPacketField(EspFieldType.STRING, "firmware", true);
		c.put(0x12, f6);
		EspPacketField f7 = new EspPacketField(EspFieldType.STRING, "serial", false);
		c.put(0x13, f7);
		EspPacketField f8 = new EspPacketField(EspFieldType.STRING, "hwVersion", false);
		c.put(0x14, f8);
		// Tags jump from 0x14 to 0x20 here, so 0x15 through 0x1f are unused in this table; a new
		// field must not reuse a listed key, since HashMap.put would replace the earlier
		// descriptor.
		EspPacketField f9 = new EspPacketField(EspFieldType.INT32, "adapterId", true);
		c.put(0x20, f9);
		EspPacketField f10 = new EspPacketField(EspFieldType.STRING, "hwAddress", true);
		c.put(0x21, f10);
		FIELDS = Collections.unmodifiableMap(c);
	}

	public Optional<Integer> getRequestId() {
		return requestId;
	}

	public void setRequestId(int x) {
		requestId = Optional.of(x);
	}

	public void unsetRequestId() {
		requestId = Optional.empty();
	}

	public Optional<Integer> getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int x) {
		errorCode = Optional.of(x);
	}

	public void unsetErrorCode() {
		errorCode = Optional.empty();
	}

	public Optional<String> getError() {
		return error;
	}

	public void setError(String x) {
		error = Optional.of(x);
	}

	public void unsetError() {
		error = Optional.empty();
	}

	public Optional<String> getVendor() {
		return vendor;
	}

	public void setVendor(String x) {
		vendor = Optional.of(x);
	}

	public void unsetVendor() {
		vendor = Optional.empty();
	}

	public Optional<String> getModel() {
		return model;
	}

	public void setModel(String x) {
		model = Optional.of(x);
	}

	public void unsetModel() {
		model = Optional.empty();
	}

	public Optional<String> getFirmware() {
		return firmware;
	}

	public void setFirmware(String x) {
		firmware = Optional.of(x);
	}

	public void unsetFirmware() {
		firmware = Optional.empty();
	}

	public Optional<String> getSerial() {
		return serial;
	}

	public void setSerial(String x) {
		serial = Optional.of(x);
	}

	public void unsetSerial() {
		serial = Optional.empty();
	}

	public Optional<String> getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(String x) {
		hwVersion = Optional.of(x);
	}

	public void unsetHwVersion() {
		hwVersion = Optional.empty();
	}

	public Optional<Integer> getAdapterId() {
		return adapterId;
	}

	/**
	 * adapterId is an INT32 field, so it takes any int value including negatives.
	 */
	public void setAdapterId(int x) {
		adapterId = Optional.of(x);
	}

	public void unsetAdapterId() {
		adapterId = Optional.empty();
	}

	public Optional<String> getHwAddress() {
		return hwAddress;
	}

	/**
	 * Stored as given; no format check is done on the address text.
	 */
	public void setHwAddress(String x) {
		hwAddress = Optional.of(x);
	}

	public void unsetHwAddress() {
		hwAddress = Optional.empty();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getSubtype() {
		return 0x31;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		// The ten values appear in the same order as the fields are declared.
		return "CtrlInfoBluetoothInfoRespObject [requestId="
				+ EspFieldText.value(requestId) + ", errorCode=" + EspFieldText.value(errorCode)
				+ ", error=" + EspFieldText.value(error) + ", vendor=" + EspFieldText.value(vendor)
				+ ", model=" + EspFieldText.value(model) + ", firmware=" + EspFieldText.value(firmware)
				+ ", serial=" + EspFieldText.value(serial) + ", hwVersion="
				+ EspFieldText.value(hwVersion) + ", adapterId=" + EspFieldText.value(adapterId)
				+ ", hwAddress=" + EspFieldText.value(hwAddress) + "]";
	}

}
