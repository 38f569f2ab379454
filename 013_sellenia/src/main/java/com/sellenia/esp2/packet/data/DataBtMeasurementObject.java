/*
 * Holds one measurement record as optional values: discoveringId, timeRel, rssi, addrType, the
 * address and eirData byte arrays, and deviceName. A read-only table keyed by integers gives each
 * value's EspPacketField type. Each value starts empty, is filled by its setter and is emptied by
 * its unset method. toString prints the numbers and the name through EspFieldText.value and the
 * two arrays through EspFieldText.hex. The type and subtype pair is 0x90/0x20.
 */
package com.sellenia.esp2.packet.data;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DataBtMeasurementObject implements EspObject {

	public static final Map<Integer, EspPacketField> DATAS;
	private Optional<Integer> discoveringId = Optional.empty();
	private Optional<Integer> timeRel = Optional.empty();
	/**
	 * A Java byte is signed, so rssi holds only -128 to 127.
	 */
	private Optional<Byte> rssi = Optional.empty();
	private Optional<Byte> addrType = Optional.empty();
	private Optional<byte[]> address = Optional.empty();
	private Optional<byte[]> eirData = Optional.empty();
	private Optional<String> deviceName = Optional.empty();

	static {
		final Map<Integer, EspPacketField> datas = new HashMap<>();
		datas.put(1, new EspPacketField(EspFieldType.INT32, "discoveringId", true));
		datas.put(6, new EspPacketField(EspFieldType.INT32, "timeRel", true));
		// rssi and addrType use INT8 while address and eirData use INT8_ARR, matching the Byte and
		// byte[] fields that hold them.
		datas.put(17, new EspPacketField(EspFieldType.INT8, "rssi", true));
		datas.put(18, new EspPacketField(EspFieldType.INT8, "addrType", true));
		datas.put(19, new EspPacketField(EspFieldType.INT8_ARR, "address", true));
		// eirData and deviceName are the only entries in this table built with false as the last
		// argument; the five entries above them pass true.
		datas.put(128, new EspPacketField(EspFieldType.INT8_ARR, "eirData", false));
		datas.put(144, new EspPacketField(EspFieldType.STRING, "deviceName", false));
		DATAS = Collections.unmodifiableMap(datas);
	}

	public Optional<Integer> getDiscoveringId() {
    	return this.discoveringId;
    }

    public void setDiscoveringId(final int discoveringId) {
    	this.discoveringId = Optional.of(discoveringId);
    }

    public void unsetDiscoveringId() {
    	this.discoveringId = Optional.empty();
    }

    public Optional<Integer> getTimeRel() {
    	return this.timeRel;
    }

    public void setTimeRel(final int timeRel) {
    	this.timeRel = Optional.of(timeRel);
    }

    public void unsetTimeRel() {
    	this.timeRel = Optional.empty();
    }

    public Optional<Byte> getRssi() {
    	return this.rssi;
    }

    public void setRssi(final byte rssi) {
    	this.rssi = Optional.of(rssi);
    }

    public void unsetRssi() {
    	this.rssi = Optional.empty();
    }

    public Optional<Byte> getAddrType() {
    	return this.addrType;
    }

    public void setAddrType(final byte addrType) {
    	this.addrType = Optional.of(addrType);
    }

    public void unsetAddrType() {
    	this.addrType = Optional.empty();
    }

    public Optional<byte[]> getAddress() {
    	return this.address;
    }

    public void setAddress(final byte[] address) {
    	// Optional.of rejects null with a NullPointerException, so an absent address must be set
    	// through unsetAddress; the same holds for setEirData and setDeviceName.
    	this.address = Optional.of(address);
    }

    public void unsetAddress() {
    	this.address = Optional.empty();
    }

    public Optional<byte[]> getEirData() {
    	return this.eirData;
    }

    public void setEirData(final byte[] eirData) {
    	this.eirData = Optional.of(eirData);
    }

    public void unsetEirData() {
    	this.eirData = Optional.empty();
    }

    public Optional<String> getDeviceName() {
    	return this.deviceName;
    }

    public void setDeviceName(final String deviceName) {
    	this.deviceName = Optional.of(deviceName);
    }

    public void unsetDeviceName() {
    	this.deviceName = Optional.empty();
    }

    @Override
   	public String toString() {
   		// The arrays go through EspFieldText.hex instead of value, because an array's default
   		// string form shows only its type and identity hash, not its bytes.
   		return "DataBtMeasurementObject [discoveringId=" + EspFieldText.value(this.discoveringId) + ", timeRel="
   				+ EspFieldText.value(this.timeRel) + ", rssi=" + EspFieldText.value(this.rssi) + ", addrType=" + EspFieldText.value(this.addrType)
   				+ ", address=" + EspFieldText.hex(this.address) + ", eirData=" + EspFieldText.hex(this.eirData) + ", deviceName="
   				+ EspFieldText.value(this.deviceName) + "]";
   	}

	@Override
	public int getType() {
		return 0x90;
	}

	@Override
	public int getSubtype() {
		return 0x20;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DataBtMeasurementObject.DATAS;
	}
}
