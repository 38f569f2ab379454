/*
 * Holds a control object with type 0x02 and subtype 0x11, one above the 0x10 of
 * CtrlConfigWifiNicConfigObject, carrying a request id and an optional error code and message. Its
 * tag map has the same four keys as the other CtrlConfig response classes, so changes to one
 * layout have to be made in each of them to keep them alike.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlConfigWifiNicConfigRespObject extends AbstractCtrlEspObject {
	
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		final Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		map.put(0x01, new EspPacketField(EspFieldType.INT32, "requestId", true));
		map.put(0xf0, new EspPacketField(EspFieldType.INT32, "errorCode", false));
		// The flag is false for both error entries and true for the id and requestId entries.
		map.put(0xf1, new EspPacketField(EspFieldType.STRING, "error", false));
		
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	
	public Optional<Integer> getRequestId() {
		return requestId;
	}

	public void setRequestId(int requestId) {
		this.requestId = Optional.of(requestId);
	}

	public void unsetRequestId() {
		this.requestId = Optional.empty();
	}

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
	 * Passing null throws NullPointerException from Optional.of; unsetError returns the field to
	 * empty.
	 */
	public void setError(String error) {
		this.error = Optional.of(error);
	}

	public void unsetError() {
		this.error = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x02;
	}

	@Override
	public int getSubtype() {
		return 0x11;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}

	@Override
	public String toString() {
		// Prints requestId, errorCode and error only, without the inherited id.
		return "CtrlConfigWifiNicConfigRespObject [requestId=" + EspFieldText.value(requestId) + ", errorCode="
				+ EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error) + "]";
	}
}
