/*
 * Response object of type 0x30 and subtype 0x0d that holds only the shared requestId, errorCode
 * and error fields under tags 0x01, 0xf0 and 0xf1. Values live in per-instance Optionals that
 * start empty. The tag table is static, unmodifiable and returned as it is by getDatas.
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
* subtype=0x0d
*/
public class CtrlStorageDeleteRespObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	/**
	 * Built once in the static block and wrapped read-only, so it cannot be extended at run time:
	 * a put throws UnsupportedOperationException.
	 */
	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		map.put(0x01, new EspPacketField(EspFieldType.INT32, "requestId", true));
		map.put(0xf0, new EspPacketField(EspFieldType.INT32, "errorCode", false));
		map.put(0xf1, new EspPacketField(EspFieldType.STRING, "error", false));
		DATAS = Collections.unmodifiableMap(map);
	}

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();

	public Optional<Integer> getRequestId() {
		return requestId;
	}

	public void setRequestId(int value) {
		this.requestId = Optional.of(value);
	}

	public void unsetRequestId() {
		this.requestId = Optional.empty();
	}

	public Optional<Integer> getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int value) {
		this.errorCode = Optional.of(value);
	}

	public void unsetErrorCode() {
		this.errorCode = Optional.empty();
	}

	public Optional<String> getError() {
		return error;
	}

	/**
	 * A null message makes Optional.of throw NullPointerException. Use unsetError to clear the
	 * field instead.
	 */
	public void setError(String value) {
		this.error = Optional.of(value);
	}

	public void unsetError() {
		this.error = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x30;
	}

	@Override
	public int getSubtype() {
		// 0x0d is 13 in decimal, one past the delete request's 0x0c.
		return 0x0d;
	}

	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	@Override
	public String toString() {
		return "CtrlStorageDeleteRespObject [requestId=" + EspFieldText.value(requestId) + ", errorCode=" + EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error) + "]";
	}
}
