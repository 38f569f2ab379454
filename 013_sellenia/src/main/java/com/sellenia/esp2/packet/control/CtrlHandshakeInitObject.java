/*
 * Describes the type 0, subtype 2 control packet, whose single value is an optional agent string.
 * Its FIELDS table gets the ID descriptor at key 0 and the agent descriptor, built with false as
 * the last argument, at 0x10.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeInitObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<String> agent = Optional.empty();

	static {
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		FIELDS = Collections.unmodifiableMap(c);
		// the unmodifiable view still sees entries added to the backing map
		EspPacketField f1 = new EspPacketField(EspFieldType.STRING, "agent", false);
		c.put(0x10, f1);
	}

	public Optional<String> getAgent() {
		return agent;
	}

	/**
	 * Null makes Optional.of throw NullPointerException; unsetAgent is the way to clear the value.
	 */
	public void setAgent(String x) {
		agent = Optional.of(x);
	}

	public void unsetAgent() {
		agent = Optional.empty();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public int getSubtype() {
		// Subtype 2 sits between the hello reply's 1 and the init reply's 3.
		return 2;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return FIELDS;
	}

	@Override
	public String toString() {
		return "CtrlHandshakeInitObject [agent=" + EspFieldText.value(agent) + "]";
	}

}
