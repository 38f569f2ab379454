/*
 * Base for the Ctrl packet objects: keeps an optional int id, empty until setId runs, and the ID
 * descriptor that subclasses place under key 0x00 in their field maps.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspObject;

import java.util.Optional;

public abstract class AbstractCtrlEspObject implements EspObject {

	public static final EspPacketField ID = new EspPacketField(EspFieldType.INT32, "id", true);
	
	private Optional<Integer> id = Optional.empty();

	public Optional<Integer> getId() {
		return id;
	}

	public void setId(int id) {
		this.id = Optional.of(id);
	}
	
	public void unsetId() {
		this.id = Optional.empty();
	}
}
