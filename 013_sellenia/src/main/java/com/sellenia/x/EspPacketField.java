package com.sellenia.x;

import java.util.Map;

/**
 * Descriptor of one field of a Sidekick (esp2) packet: its kind, its name (the bean property of the
 * packet object), whether the packet must carry it, and for object arrays the element class and the
 * element's own field table.
 */
public class EspPacketField {

	private final EspFieldType type;
	private final String name;
	private final boolean mandatory;
	private final Class<?> elementClass;
	private final Map<Integer, EspPacketField> elementFields;

	public EspPacketField(EspFieldType type, String name, boolean mandatory) {
		this(type, name, mandatory, null, null);
	}

	public EspPacketField(EspFieldType type, String name, boolean mandatory, Class<?> elementClass, Map<Integer, EspPacketField> elementFields) {
		this.type = type;
		this.name = name;
		this.mandatory = mandatory;
		this.elementClass = elementClass;
		this.elementFields = elementFields;
	}

	public EspFieldType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public Class<?> getElementClass() {
		return elementClass;
	}

	public Map<Integer, EspPacketField> getElementFields() {
		return elementFields;
	}

	@Override
	public String toString() {
		return name + ":" + type + (mandatory ? "" : "?");
	}
}
