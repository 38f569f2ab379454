/*
 * Holds the values of a control packet with type 0 and subtype 4: an int challenge id and a byte
 * array of challenge data, each kept in an Optional that stays empty until its setter runs. The
 * static FIELDS table maps integer keys to field descriptors, and getDatas hands that same shared
 * table to every instance, so code walking the packet finds the ID descriptor under key 0 and the
 * two challenge descriptors under 0x11 and 0x12.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeChallengeObject extends AbstractCtrlEspObject {

	/**
	 * Built once in the static block and wrapped unmodifiable; all instances share the one table.
	 */
	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> challengeId = Optional.empty();
	private Optional<byte[]> challengeData = Optional.empty();

	static {
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "challengeId", true);
		c.put(0x11, f1);
		EspPacketField f2 = new EspPacketField(EspFieldType.INT8_ARR, "challengeData", true);
		c.put(0x12, f2);
		FIELDS = Collections.unmodifiableMap(c);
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
	 * Optional.of throws NullPointerException on a null array, so clearing must go through
	 * unsetChallengeData; the array is kept by reference, so later changes to it show in this
	 * object.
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
		return 4;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlHandshakeChallengeObject [challengeId=" + EspFieldText.value(challengeId)
				+ ", challengeData=" + EspFieldText.value(challengeData) + "]";
	}

}
