/*
 * Describes one storage entry as five Optional fields tagged 0x10 to 0x14, with FIELDS mapping
 * each tag to its wire type and name. Unlike the packet classes in this package it has no base
 * class, no type or subtype and no tag 0 entry. It therefore carries no ID and nothing in it marks
 * a packet kind.
 */
package com.sellenia.esp2.packet.control;

import com.sellenia.x.EspPacketField;
import com.sellenia.x.EspFieldType;
import com.sellenia.x.EspFieldText;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class CtrlStorageFileObject {

	public static final Map<Integer,EspPacketField> FIELDS;

	/**
	 * The two values the type field is compared against. getType returns an Optional of Byte, so a
	 * check reads getType().equals(Optional.of(TYPE_DIRECTORY)). setType(TYPE_DIRECTORY) unboxes
	 * the constant to the byte 1.
	 */
	public static final Byte TYPE_FILE = (byte)0;
	public static final Byte TYPE_DIRECTORY = (byte)1;

	static {
		Map<Integer,EspPacketField> map = new HashMap<>();
		map.put(0x10, new EspPacketField(EspFieldType.STRING, "name", true));
		map.put(0x11, new EspPacketField(EspFieldType.INT8, "type", true));
		map.put(0x12, new EspPacketField(EspFieldType.INT64, "size", true));
		map.put(0x13, new EspPacketField(EspFieldType.STRING, "hash", false));
		// lastModified is the only TIME entry and is held as a java.util.Date.
		map.put(0x14, new EspPacketField(EspFieldType.TIME, "lastModified", false));
		FIELDS = Collections.unmodifiableMap(map);
	}

	private Optional<String> name = Optional.empty();
	private Optional<Byte> type = Optional.empty();
	private Optional<Long> size = Optional.empty();
	private Optional<String> hash = Optional.empty();
	private Optional<Date> lastModified = Optional.empty();

	public Optional<String> getName() {
		return name;
	}

	public void setName(String value) {
		this.name = Optional.of(value);
	}

	public void unsetName() {
		this.name = Optional.empty();
	}

	public Optional<Byte> getType() {
		return type;
	}

	public void setType(byte value) {
		this.type = Optional.of(value);
	}

	public void unsetType() {
		this.type = Optional.empty();
	}

	public Optional<Long> getSize() {
		return size;
	}

	public void setSize(long value) {
		this.size = Optional.of(value);
	}

	public void unsetSize() {
		this.size = Optional.empty();
	}

	public Optional<String> getHash() {
		return hash;
	}

	public void setHash(String value) {
		this.hash = Optional.of(value);
	}

	public void unsetHash() {
		this.hash = Optional.empty();
	}

	public Optional<Date> getLastModified() {
		return lastModified;
	}

	/**
	 * Keeps the caller's Date object itself. Date is mutable, so later changes the caller makes to
	 * it alter the stored timestamp. A null Date throws NullPointerException.
	 */
	public void setLastModified(Date value) {
		this.lastModified = Optional.of(value);
	}

	public void unsetLastModified() {
		this.lastModified = Optional.empty();
	}

	@Override
	public String toString() {
		return "CtrlStorageFileObject [name=" + EspFieldText.value(name) + ", type=" + EspFieldText.value(type) + ", size=" + EspFieldText.value(size) + ", hash=" + EspFieldText.value(hash) + ", lastModified=" + EspFieldText.value(lastModified) + "]";
	}
}
