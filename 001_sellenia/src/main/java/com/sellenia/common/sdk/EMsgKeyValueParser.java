/*
 * Decodes a line-oriented key/value byte stream into messages, using a single-pass state machine
 * over a pushback stream. Each line starts with a message ID that ends at a space, followed by
 * properties written as key=length:value. The length is decimal, and a 'b' right after '=' or a
 * key ending in "_b" marks a raw byte value. One byte after each value is consumed as a separator,
 * and a newline or end of stream closes the current message, so "ORDER id=3:abc \n" yields one
 * ORDER message holding id="abc".
 */
package com.sellenia.common.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

public class EMsgKeyValueParser {

	private static final int KEY = 0;
	private static final int MSG_ID = 1;
	private static final int VALUE_LENGTH = 2;
	private static final int DETERMINE_TYPE = 3;
	private static final int STRING_VALUE = 4;
	private static final int BINARY_VALUE = 5;
	private static final int FINISH = 6;

	private EMsgKeyValueParser() {
	}

	public static EMsg[] parse(InputStream pInput) throws EException {
		try {
			LinkedList msgs = new LinkedList();
			// Pushback is needed because a newline or the first length digit is read to choose the
			// next state and then unread; each unread is followed by a read, so the default
			// one-byte buffer is enough.
			PushbackInputStream is = new PushbackInputStream(pInput);

			EMsg emsg = null;
			StringBuffer msgID = new StringBuffer();
			StringBuffer key = new StringBuffer();
			ByteArrayOutputStream value = new ByteArrayOutputStream();
			// Parsing starts in MSG_ID; KEY is reached only through the space that ends a message
			// ID.
			int state = MSG_ID;
			int nextValueType = STRING_VALUE;
			int b;
			int valueLength = 0;

			while ((b = is.read()) != -1) {
				switch (state) {
				case MSG_ID:
					char c = (char) b;
					if (c == ' ') {
						state = KEY;
						emsg = new EMsg(msgID.toString());
						msgID = new StringBuffer();
					} else if (c == '\n') {
						state = FINISH;
						// The newline is pushed back so that the FINISH case consumes it and
						// flushes the message.
						is.unread(b);
					} else {
						msgID.append(c);
					}
					break;
				case KEY:
					c = (char) b;
					if (c == '=') {
						state = DETERMINE_TYPE;
					} else if (c == '\n') {
						state = FINISH;
						is.unread(b);
					} else {
						key.append(c);
					}
					break;
				case DETERMINE_TYPE:
					c = (char) b;
					// A 'b' marker is consumed here; any other byte is the first length digit, so
					// it is unread for VALUE_LENGTH.
					if (c == 'b') {
						nextValueType = BINARY_VALUE;
					} else {
						if (key.toString().trim().endsWith("_b")) {
							nextValueType = BINARY_VALUE;
						} else {
							nextValueType = STRING_VALUE;
						}
						is.unread(b);
					}
					state = VALUE_LENGTH;
					break;
				case VALUE_LENGTH:
					c = (char) b;
					if (c != ':') {
						// The length accumulates in decimal, e.g. "12" gives 1*10+2 = 12; it is
						// reset to zero after each value.
						valueLength = valueLength * 10 + (c - '0');
					} else {
						state = nextValueType;
						value = new ByteArrayOutputStream();
					}
					break;
				case STRING_VALUE: {
					int count = value.size();
					// The byte that arrives once the value holds valueLength bytes is not stored:
					// it triggers the store and is dropped as the separator, so a zero length
					// consumes the first byte after ':'.
					if (count < valueLength) {
						value.write(b);
						break;
					}
					handleStringProperty(key.toString(), value, emsg);
					key = new StringBuffer();
					valueLength = 0;
					state = KEY;
					break;
				}
				case BINARY_VALUE: {
					int count = value.size();
					if (count < valueLength) {
						value.write(b);
						break;
					}
					handleBinaryProperty(key.toString(), value, emsg);
					key = new StringBuffer();
					valueLength = 0;
					state = KEY;
					break;
				}

				case FINISH:
					// A newline with no open message, such as an empty line, only returns to
					// MSG_ID.
					if (emsg != null) {
						if (nextValueType == STRING_VALUE) {
							handleStringProperty(key.toString(), value, emsg);
						} else {
							handleBinaryProperty(key.toString(), value, emsg);
						}
						msgs.add(emsg);
						emsg = null;
					}
					state = MSG_ID;
					break;
				}
			}
			// If the stream ends without a final newline, the open message is flushed the same way
			// FINISH does it.
			if (emsg != null) {
				if (nextValueType == STRING_VALUE) {
					handleStringProperty(key.toString(), value, emsg);
				} else {
					handleBinaryProperty(key.toString(), value, emsg);
				}

				msgs.add(emsg);
			}
			return (EMsg[]) msgs.toArray(new EMsg[msgs.size()]);
		} catch (IOException e) {
			throw new EException(EErrorCodes.ERROR_PARSER_KEYVALUE, e);
		}
	}

	private static final void handleBinaryProperty(String pKey, ByteArrayOutputStream pValue, EMsg pMsg) {
		String trimmedKey = pKey.trim();
		// Blank keys are ignored, so the flush in FINISH adds nothing when no key is pending.
		if ("".equals(trimmedKey))
			return;
		byte value[] = pValue.toByteArray();
		pMsg.add(trimmedKey, value);
	}

	private static void handleStringProperty(String pKey, ByteArrayOutputStream pValue,
			EMsg pMsg) {
		String trimmedKey = pKey.trim();
		if ("".equals(trimmedKey))
			return;
		try {
			// String values are decoded as UTF-8 and trimmed, while binary values keep their raw
			// bytes.
			String value = pValue.toString("UTF-8").trim();
			pMsg.add(trimmedKey, value);
		} catch (UnsupportedEncodingException ex) {
			// UTF8 should always be supported
		}

	}

}
