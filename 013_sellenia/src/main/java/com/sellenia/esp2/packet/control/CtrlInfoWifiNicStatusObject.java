/*
 * Request object of type 0x01 and subtype 0x12 carrying one INT32 field, number, at tag 0x10
 * beside the inherited ID at tag 0. Its value sits in an Optional that stays empty until setNumber
 * runs.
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
* type=1
* subtype=18
*/
public class CtrlInfoWifiNicStatusObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		map.put(0x10, new EspPacketField(EspFieldType.INT32, "number", true));
		DATAS = Collections.unmodifiableMap(map);
	}

	private Optional<Integer> number = Optional.empty();

	public Optional<Integer> getNumber() {
		return number;
	}

	public void setNumber(int value) {
		this.number = Optional.of(value);
	}

	public void unsetNumber() {
		this.number = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x01;
	}

	@Override
	public int getSubtype() {
		// 0x12 is 18 in decimal, one above the info response's 0x11, matching the subtype noted on
		// the class.
		return 0x12;
	}

	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	@Override
	public String toString() {
		return "CtrlInfoWifiNicStatusObject [number=" + EspFieldText.value(number) + "]";
	}
}
