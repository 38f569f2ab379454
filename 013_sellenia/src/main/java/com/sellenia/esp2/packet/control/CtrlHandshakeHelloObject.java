/*
 * Describes the control packet with type 0 and subtype 0, whose one value is a protocol string
 * held in an Optional that starts empty. The shared FIELDS table pairs the ID descriptor at key 0
 * with the protocol descriptor at 0x10, and getDatas returns that table for every instance.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlHandshakeHelloObject extends AbstractCtrlEspObject {

	public static final Map<Integer, EspPacketField> FIELDS;

	private Optional<String> protocol = Optional.empty();

	static {
		Map<Integer, EspPacketField> c = new HashMap<>();
		EspPacketField f0 = ID;
		c.put(0, f0);
		EspPacketField f1 = new EspPacketField(EspFieldType.STRING, "protocol", true);
		c.put(0x10, f1);
		FIELDS = Collections.unmodifiableMap(c);
	}

	public Optional<String> getProtocol() {
		return protocol;
	}

	/**
	 * A null argument makes Optional.of throw NullPointerException; use unsetProtocol to clear the
	 * value.
	 */
	public void setProtocol(String x) {
		protocol = Optional.of(x);
	}

	public void unsetProtocol() {
		protocol = Optional.empty();
	}

	@Override
	public int getType() {
		return 0;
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
		return "CtrlHandshakeHelloObject [protocol=" + EspFieldText.value(protocol) + "]";
	}

}
