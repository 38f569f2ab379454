/*
 * Describes the type 1, subtype 0 control packet, which carries no values of its own: FIELDS holds
 * only the ID descriptor at key 0, and toString prints empty brackets.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CtrlInfoInfoObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	static {
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		FIELDS = Collections.unmodifiableMap(c);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getSubtype() {
		return 0;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlInfoInfoObject []";
	}

}
