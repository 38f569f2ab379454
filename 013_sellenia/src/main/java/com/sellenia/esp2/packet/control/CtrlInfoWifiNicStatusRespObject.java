/*
 * Response object of type 0x01 and subtype 0x13 that pairs the shared requestId, errorCode and
 * error tags with five capture fields at tags 0x10 to 0x14. DATAS describes the tags and types
 * once for all instances. Each instance keeps its own values in Optionals that start empty and
 * change only through the set and unset methods.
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
* subtype=19
*/
public class CtrlInfoWifiNicStatusRespObject extends com.sellenia.esp2.packet.control.AbstractCtrlEspObject {

	/**
	 * Unmodifiable once the static block ends, so any put on it throws
	 * UnsupportedOperationException.
	 */
	public static final Map<Integer,EspPacketField> DATAS;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0, ID);
		map.put(0x01, new EspPacketField(EspFieldType.INT32, "requestId", true));
		map.put(0xf0, new EspPacketField(EspFieldType.INT32, "errorCode", false));
		map.put(0xf1, new EspPacketField(EspFieldType.STRING, "error", false));
		map.put(0x10, new EspPacketField(EspFieldType.INT8, "pcapStatus", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT32, "pcapStartDelay", false));
		map.put(0x12, new EspPacketField(EspFieldType.INT32, "pcapDuration", false));
		map.put(0x13, new EspPacketField(EspFieldType.STRING, "pcapFilePath", false));
		// pcapId is the only INT64 entry, so its Optional holds a Long and setPcapId takes a long.
		// The other numeric fields here are INT32 or INT8.
		map.put(0x14, new EspPacketField(EspFieldType.INT64, "pcapId", false));
		DATAS = Collections.unmodifiableMap(map);
	}

	private Optional<Integer> requestId = Optional.empty();
	private Optional<Integer> errorCode = Optional.empty();
	private Optional<String> error = Optional.empty();
	/**
	 * pcapStatus is INT8 and held as a Byte, covering -128 to 127. A value of 255 passed as
	 * (byte)255 reads back as -1.
	 */
	private Optional<Byte> pcapStatus = Optional.empty();
	private Optional<Integer> pcapStartDelay = Optional.empty();
	private Optional<Integer> pcapDuration = Optional.empty();
	private Optional<String> pcapFilePath = Optional.empty();
	private Optional<Long> pcapId = Optional.empty();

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

	public void setError(String value) {
		this.error = Optional.of(value);
	}

	public void unsetError() {
		this.error = Optional.empty();
	}

	public Optional<Byte> getPcapStatus() {
		return pcapStatus;
	}

	public void setPcapStatus(byte value) {
		this.pcapStatus = Optional.of(value);
	}

	public void unsetPcapStatus() {
		this.pcapStatus = Optional.empty();
	}

	public Optional<Integer> getPcapStartDelay() {
		return pcapStartDelay;
	}

	public void setPcapStartDelay(int value) {
		this.pcapStartDelay = Optional.of(value);
	}

	public void unsetPcapStartDelay() {
		this.pcapStartDelay = Optional.empty();
	}

	public Optional<Integer> getPcapDuration() {
		return pcapDuration;
	}

	public void setPcapDuration(int value) {
		this.pcapDuration = Optional.of(value);
	}

	public void unsetPcapDuration() {
		this.pcapDuration = Optional.empty();
	}

	public Optional<String> getPcapFilePath() {
		return pcapFilePath;
	}

	/**
	 * Optional.of throws NullPointerException on a null path. Use unsetPcapFilePath to clear the
	 * field.
	 */
	public void setPcapFilePath(String value) {
		this.pcapFilePath = Optional.of(value);
	}

	public void unsetPcapFilePath() {
		this.pcapFilePath = Optional.empty();
	}

	public Optional<Long> getPcapId() {
		return pcapId;
	}

	public void setPcapId(long value) {
		this.pcapId = Optional.of(value);
	}

	public void unsetPcapId() {
		this.pcapId = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x01;
	}

	@Override
	public int getSubtype() {
		// 0x13 is 19 in decimal, matching the subtype noted on the class.
		return 0x13;
	}

	@Override
	public Map<Integer,EspPacketField> getDatas() {
		return DATAS;
	}

	@Override
	public String toString() {
		// Prints all eight fields in declaration order through EspFieldText.value. A field added
		// to the table must also be added here by hand.
		return "CtrlInfoWifiNicStatusRespObject [requestId=" + EspFieldText.value(requestId) + ", errorCode=" + EspFieldText.value(errorCode) + ", error=" + EspFieldText.value(error) + ", pcapStatus=" + EspFieldText.value(pcapStatus) + ", pcapStartDelay=" + EspFieldText.value(pcapStartDelay) + ", pcapDuration=" + EspFieldText.value(pcapDuration) + ", pcapFilePath=" + EspFieldText.value(pcapFilePath) + ", pcapId=" + EspFieldText.value(pcapId) + "]";
	}
}
