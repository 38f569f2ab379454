/*
 * Holds a control object with type 0x21 and subtype 0x00 that carries an optional short log id and
 * an int amount next to the inherited id. Unlike the config requests, both of its own descriptors
 * have the flag set to false.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlDebugLogDumpObject extends AbstractCtrlEspObject {
	
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		// INT16 matches the Short field; an int above 32767 must be cast and wraps, so (short)
		// 32768 is stored as -32768.
		map.put(0x10, new EspPacketField(EspFieldType.INT16, "idLog", false));
		map.put(0x11, new EspPacketField(EspFieldType.INT32, "amount", false));
		
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	private Optional<Short> idLog = Optional.empty();
	private Optional<Integer> amount = Optional.empty();

	public Optional<Short> getIdLog() {
		return idLog;
	}


	public void setIdLog(short idLog) {
		this.idLog = Optional.of(idLog);
	}

	public void unsetIdLog() {
		this.idLog = Optional.empty();
	}


	public Optional<Integer> getAmount() {
		return amount;
	}


	public void setAmount(int amount) {
		this.amount = Optional.of(amount);
	}

	public void unsetAmount() {
		this.amount = Optional.empty();
	}

	@Override
	public int getType() {
		// Type 0x21, while the CtrlConfig classes beside it return 0x02.
		return 0x21;
	}

	@Override
	public int getSubtype() {
		return 0x00;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}

	@Override
	public String toString() {
		return "CtrlDebugLogDumpObject [idLog=" + EspFieldText.value(idLog) + ", amount=" + EspFieldText.value(amount) + "]";
	}

}
