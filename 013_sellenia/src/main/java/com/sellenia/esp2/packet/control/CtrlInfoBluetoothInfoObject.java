/*
 * Describes a control packet with type 1 and subtype 0x30 whose one value is an int number held in
 * an Optional. FIELDS maps key 0 to the ID descriptor and 0x10 to number, which is built with true
 * as the last argument.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlInfoBluetoothInfoObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<Integer> number = Optional.empty();

	static {
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.INT32, "number", true);
		c.put(0x10, f1);
		FIELDS = Collections.unmodifiableMap(c);
	}

	public Optional<Integer> getNumber() {
		return number;
	}

	/**
	 * Any int is accepted, negatives and zero included; boxing into the Optional does no range
	 * check.
	 */
	public void setNumber(int x) {
		number = Optional.of(x);
	}

	public void unsetNumber() {
		number = Optional.empty();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getSubtype() {
		// 0x30 is 48; its reply class uses 0x31.
		return 0x30;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlInfoBluetoothInfoObject [number=" + EspFieldText.value(number) + "]";
	}

}
