/*
 * Request object of type 0x30 and subtype 0x0c carrying one STRING field, path, at tag 0x10 next
 * to the inherited ID at tag 0.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
* type=0x30
* subtype=0x0c
*/
public class CtrlStorageDeleteObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		map.put(0x10, new EspPacketField(EspFieldType.STRING, "path", true));
		DATAS = Collections.unmodifiableMap(map);
	}

	private Optional<String> path = Optional.empty();

	public Optional<String> getPath() {
		return path;
	}

	/**
	 * Optional.of throws NullPointerException on a null path. unsetPath is the way to leave the
	 * field empty.
	 */
	public void setPath(String value) {
		this.path = Optional.of(value);
	}

	public void unsetPath() {
		this.path = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x30;
	}

	@Override
	public int getSubtype() {
		// 0x0c is 12 in decimal; the response class below uses the next value, 0x0d.
		return 0x0c;
	}

	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	@Override
	public String toString() {
		return "CtrlStorageDeleteObject [path=" + EspFieldText.value(path) + "]";
	}
}
