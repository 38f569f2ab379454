package com.sellenia.x;

import java.util.Map;

/**
 * A Sidekick (esp2) packet object: its type and subtype and its field table (tag -> field).
 * Tag 0 of every message holds the message id ({@link #ID_FIELD}).
 */
public interface EspObject {

	EspPacketField ID_FIELD = new EspPacketField(EspFieldType.INT32, "id", true);

	int getType();

	int getSubtype();

	Map<Integer, EspPacketField> getDatas();
}
