/*
 * Models the reply for type 0 with subtype 1, one above the hello packet's subtype 0. It carries
 * the request id and error pair found on each reply class in this package, plus two version bytes
 * and a model string. Each of the six values is an Optional that stays empty until its setter runs
 * and can be emptied again by the matching unset method. The static FIELDS table maps tags to
 * descriptors for the ID and the six values, and getDatas returns it unchanged.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeHelloRespObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	private Optional<Byte> versionMajor = Optional.empty();
	private Optional<Byte> versionMinor = Optional.empty();
	private Optional<String> model = Optional.empty();

	static {
		// Tags follow the pattern of the other replies: 0x1 for the request id, 0xf0 and 0xf1 for
		// the error pair, and 0x10 upward for the values of this reply (0x10 major, 0x11 minor,
		// 0x12 model).
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "requestId", true);
		c.put(0x1, f1);
		EspPacketField f2 = new EspPacketField(EspFieldType.INT32, "errorCode", false);
		c.put(0xf0, f2);
		EspPacketField f3 = new EspPacketField(EspFieldType.STRING, "error", false);
		c.put(0xf1, f3);
		EspPacketField f4 = new EspPacketField(EspFieldType.INT8, "versionMajor", true);
		c.put(0x10, f4);
		EspPacketField f5 = new EspPacketField(EspFieldType.INT8, "versionMinor", true);
		c.put(0x11, f5);
		// model is the only value past the request id and error pair built with false as the last
		// argument.
		EspPacketField f6 = new EspPacketField(EspFieldType.STRING, "model", false);
		c.put(0x12, f6);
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

	public Optional<Byte> getVersionMajor() {
		return versionMajor;
	}

	/**
	 * Java bytes are signed, so passing (byte) 200 stores -56; a reader wanting 0 to 255 has to
	 * mask with 0xFF.
	 */
	public void setVersionMajor(byte x) {
		versionMajor = Optional.of(x);
	}

	public void unsetVersionMajor() {
		versionMajor = Optional.empty();
	}

	public Optional<Byte> getVersionMinor() {
		return versionMinor;
	}

	public void setVersionMinor(byte x) {
		versionMinor = Optional.of(x);
	}

	public void unsetVersionMinor() {
		versionMinor = Optional.empty();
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

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getSubtype() {
		return 1;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlHandshakeHelloRespObject [requestId=" + EspFieldText.value(requestId)
				+ ", errorCode=" + EspFieldText.value(errorCode) + ", error="
				+ EspFieldText.value(error) + ", versionMajor=" + EspFieldText.value(versionMajor)
				+ ", versionMinor=" + EspFieldText.value(versionMinor) + ", model="
				+ EspFieldText.value(model) + "]";
	}

}
