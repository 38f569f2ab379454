/*
 * Carries the reply for control type 0, subtype 5, one past the challenge packet's subtype 4.
 * Besides the ID descriptor under key 0 it describes a request id at 0x1, an error code and error
 * text at 0xf0 and 0xf1, and a status byte at 0x10. Each value sits in its own Optional, empty
 * until set, and toString reports all four through EspFieldText.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeChallengeRespObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	private Optional<Byte> status = Optional.empty();

	static {
		// Keys are the integer tags of the descriptors; requestId and status are built with true
		// as the last argument, errorCode and error with false, the same split the other reply
		// classes here use for these tags.
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "requestId", true);
		c.put(0x1, f1);
		EspPacketField f2 = new EspPacketField(EspFieldType.INT32, "errorCode", false);
		c.put(0xf0, f2);
		EspPacketField f3 = new EspPacketField(EspFieldType.STRING, "error", false);
		c.put(0xf1, f3);
		EspPacketField f4 = new EspPacketField(EspFieldType.INT8, "status", true);
		c.put(0x10, f4);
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

	/**
	 * Optional.of rejects null, so clearing the text must go through unsetError rather than
	 * setError(null).
	 */
	public void setError(String x) {
		error = Optional.of(x);
	}

	public void unsetError() {
		error = Optional.empty();
	}

	public Optional<Byte> getStatus() {
		return status;
	}

	/**
	 * Takes a primitive byte, so status ranges over -128 to 127 and is boxed into the Optional.
	 */
	public void setStatus(byte x) {
		status = Optional.of(x);
	}

	public void unsetStatus() {
		status = Optional.empty();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getSubtype() {
		return 5;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlHandshakeChallengeRespObject [requestId="
				+ EspFieldText.value(requestId) + ", errorCode=" + EspFieldText.value(errorCode)
				+ ", error=" + EspFieldText.value(error) + ", status=" + EspFieldText.value(status) + "]";
	}

}
