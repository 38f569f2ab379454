/*
 * Holds the reply for type 0 with subtype 3, one above the init packet's subtype 2. Next to the
 * usual request id and error pair it carries a challenge type byte, a challenge id, challenge data
 * bytes and a keypair id string. The challenge id and data use the same field types, INT32 and
 * INT8_ARR, as those of the subtype 4 challenge packet. Every value lives in its own Optional,
 * empty at construction and cleared by its unset method, and getDatas returns the static FIELDS
 * table.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeInitRespObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	private Optional<Byte> challengeType = Optional.empty();
	private Optional<Integer> challengeId = Optional.empty();
	private Optional<byte[]> challengeData = Optional.empty();
	private Optional<String> keypairId = Optional.empty();

	static {
		// Only requestId is built with true as the last argument; the four challenge and keypair
		// descriptors, tags 0x11 to 0x14, all get false, unlike the challenge packet where id and
		// data get true.
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "requestId", true);
		c.put(0x1, f1);
		EspPacketField f2 = new EspPacketField(EspFieldType.INT32, "errorCode", false);
		c.put(0xf0, f2);
		EspPacketField f3 = new EspPacketField(EspFieldType.STRING, "error", false);
		c.put(0xf1, f3);
		EspPacketField f4 = new EspPacketField(EspFieldType.INT8, "challengeType", false);
		c.put(0x11, f4);
		EspPacketField f5 = new EspPacketField(EspFieldType.INT32, "challengeId", false);
		c.put(0x12, f5);
		EspPacketField f6 = new EspPacketField(EspFieldType.INT8_ARR, "challengeData", false);
		c.put(0x13, f6);
		EspPacketField f7 = new EspPacketField(EspFieldType.STRING, "keypairId", false);
		c.put(0x14, f7);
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

	public Optional<Byte> getChallengeType() {
		return challengeType;
	}

	public void setChallengeType(byte x) {
		challengeType = Optional.of(x);
	}

	public void unsetChallengeType() {
		challengeType = Optional.empty();
	}

	public Optional<Integer> getChallengeId() {
		return challengeId;
	}

	public void setChallengeId(int x) {
		challengeId = Optional.of(x);
	}

	public void unsetChallengeId() {
		challengeId = Optional.empty();
	}

	public Optional<byte[]> getChallengeData() {
		return challengeData;
	}

	/**
	 * The array goes into the Optional by reference; getChallengeData returns that same array, so
	 * edits through either side are shared.
	 */
	public void setChallengeData(byte[] x) {
		challengeData = Optional.of(x);
	}

	public void unsetChallengeData() {
		challengeData = Optional.empty();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getSubtype() {
		return 3;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	/**
	 * The keypair accessors sit after getDatas but behave like the others: empty until set, null
	 * rejected by Optional.of.
	 */
	public Optional<String> getKeypairId() {
		return keypairId;
	}

	public void setKeypairId(String x) {
		keypairId = Optional.of(x);
	}

	public void unsetKeypairId() {
		keypairId = Optional.empty();
	}

	@Override
	public String toString() {
		return "CtrlHandshakeInitRespObject [requestId=" + EspFieldText.value(requestId)
				+ ", errorCode=" + EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error)
				+ ", challengeType=" + EspFieldText.value(challengeType) + ", challengeId="
				+ EspFieldText.value(challengeId) + ", challengeData="
				+ EspFieldText.value(challengeData) + "]";
	}

}
