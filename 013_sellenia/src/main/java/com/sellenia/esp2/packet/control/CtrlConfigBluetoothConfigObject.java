/*
 * Holds a control request with type 0x02 and subtype 0x30 whose fields, besides the inherited id,
 * are an adapter id and an enabled byte, each an Optional that stays empty until its setter runs.
 * The static DATA_MAP ties numeric tags to field descriptors, and getDatas returns that one map
 * for every instance.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlConfigBluetoothConfigObject extends AbstractCtrlEspObject {
	
	public static final Map<Integer, EspPacketField> DATA_MAP;
	
	static {		
		final Map<Integer, EspPacketField> map = new HashMap<>();
		
		map.put(0x00, ID);		
		map.put(0x10, new EspPacketField(EspFieldType.INT32, "adapterId", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT8, "enabled", true));
		
		// Only this unmodifiable view leaves the static block, so the tag layout is fixed once the
		// class is loaded; a put on it throws UnsupportedOperationException.
		DATA_MAP = Collections.unmodifiableMap(map);
	}
	
	private Optional<Integer> adapterId = Optional.empty();
	private Optional<Byte> enabled = Optional.empty();
	
	public Optional<Integer> getAdapterId() {
		return adapterId;
	}

	public void setAdapterId(int adapterId) {
		this.adapterId = Optional.of(adapterId);
	}

	public void unsetAdapterId() {
		this.adapterId = Optional.empty();
	}
	
	public Optional<Byte> getEnabled() {
		return enabled;
	}

	/**
	 * Takes a byte, so a caller holding an int must cast, and values above 127 wrap: (byte) 200 is
	 * stored as -56.
	 */
	public void setEnabled(byte enabled) {
		this.enabled = Optional.of(enabled);
	}

	public void unsetEnabled() {
		this.enabled = Optional.empty();
	}

	@Override
	public int getType() {
		return 0x02;
	}

	@Override
	public int getSubtype() {
		return 0x30;
	}

	@Override
	public Map<Integer, EspPacketField> getDatas() {
		return DATA_MAP;
	}

	@Override
	public String toString() {
		return "CtrlConfigBluetoothConfigObject [adapterId=" + EspFieldText.value(adapterId) + ", enabled="
				+ EspFieldText.value(enabled) + "]";
	}
}
