/*
 * Holds a control object with type 0x20 and subtype 0x01 whose only fields besides the inherited
 * id are an optional error code and message, tagged 0xf0 and 0xf1. Unlike the CtrlConfig response
 * classes, its map has no 0x01 requestId entry, and both error descriptors have the flag false.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.gj;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public class CtrlFirmwareUpdateRespObject extends AbstractCtrlEspObject {
	
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		map.put(0xf0, new EspPacketField(EspFieldType.INT32, "errorCode", false));
		map.put(0xf1, new EspPacketField(EspFieldType.STRING, "error", false));
		
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	private Optional<Integer> errorCode = Optional.empty();
	
	public Optional<Integer> getErrorCode() {
		return errorCode;
	}


	public void setErrorCode(int errorCode) {
		this.errorCode = Optional.of(errorCode);
	}
	
	public void unsetErrorCode() {
		this.errorCode = Optional.empty();
	}

	public Optional<String> getError() {
		return error;
	}


	/**
	 * Null makes Optional.of throw NullPointerException; unsetError is the way to clear it.
	 */
	public void setError(String error) {
		this.error = Optional.of(error);
	}
	
	public void unsetError() {
		this.error = Optional.empty();
	}

	AtomicReference<gj> reference = new AtomicReference<>(null);
	
	/**
	 * Declared after the methods that read it; Java lets instance methods use a field wherever it
	 * is declared, and its initializer runs when the object is constructed.
	 */
	private Optional<String> error = Optional.empty();

	@Override
	public int getType() {
		return 0x20;
	}

	@Override
	public int getSubtype() {
		return 0x01;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}


	@Override
	public String toString() {
		return "CtrlFirmwareUpdateRespObject [errorCode=" + EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error)
				+ "]";
	}
	
}
