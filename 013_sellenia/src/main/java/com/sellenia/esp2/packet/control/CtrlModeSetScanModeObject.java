/*
 * Request object of type 0x03 and subtype 0x00 that carries one INT8 field, mode, at tag 0x10. The
 * value is held as an Optional Byte that is empty until setMode runs.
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
* type=3
* subtype=0
*/
public class CtrlModeSetScanModeObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		map.put(0x10, new EspPacketField(EspFieldType.INT8, "mode", true));
		DATAS = Collections.unmodifiableMap(map);
	}

	private Optional<Byte> mode = Optional.empty();

	public Optional<Byte> getMode() {
		return mode;
	}

	/**
	 * The byte is boxed into a Byte, so mode ranges from -128 to 127. getMode is empty only after
	 * construction or after unsetMode.
	 */
	public void setMode(byte value) {
		this.mode = Optional.of(value);
	}

	public void unsetMode() {
		this.mode = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x03;
	}

	@Override
	public int getSubtype() {
		return 0x00;
	}

	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	@Override
	public String toString() {
		return "CtrlModeSetScanModeObject [mode=" + EspFieldText.value(mode) + "]";
	}
}
