/*
 * Request object of type 0x30 and subtype 0x00 with no fields of its own. Its table holds only the
 * inherited ID at tag 0, so toString reports just getId().
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* type=0x30
* subtype=0x00
*/
public class CtrlStorageInfoObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		DATAS = Collections.unmodifiableMap(map);
	}


	@Override
	public int getType() {
		return 0x30;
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
		return "CtrlStorageInfoObject [id=" + getId() + "]";
	}
}
