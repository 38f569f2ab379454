package com.sellenia.common.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;

/**
 * Writes messages in the engine's two wire formats.
 * <p>
 * XML: one element per message, named by its type, with one child element per value:
 * {@code <TAG><mac>00:11:22:33:44:55</mac><item>a</item><item>b</item></TAG>}; binary values are
 * Base64 text with the attribute {@code encoding="base64"}.
 * <p>
 * Key/value: one line per message, {@code TYPE key=LEN:VALUE key=LEN:VALUE \n}, LEN being the
 * value's length in UTF-8 bytes and one space following each value; a binary value is written
 * {@code key=bLEN:BYTES}. A key with several values is written once per value.
 */
public class EMsgEncoder {

	private EMsgEncoder() {
	}

	public static String encodeXML(EMsg[] pMsgs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < pMsgs.length; i++) {
			EMsg msg = pMsgs[i];
			sb.append('<').append(msg.getMsgType()).append('>');
			for (Iterator it = msg.iterator(); it.hasNext();) {
				EMsgProperty prop = (EMsgProperty) it.next();
				Object value = prop.getValue();
				if (value instanceof byte[]) {
					sb.append('<').append(prop.getKey()).append(" encoding=\"base64\">")
							.append(Base64.getEncoder().encodeToString((byte[]) value))
							.append("</").append(prop.getKey()).append('>');
					continue;
				}
				String[] values = prop.getStrings();
				for (int j = 0; j < values.length; j++) {
					sb.append('<').append(prop.getKey()).append('>');
					appendEscaped(sb, values[j]);
					sb.append("</").append(prop.getKey()).append('>');
				}
			}
			sb.append("</").append(msg.getMsgType()).append(">\n");
		}
		return sb.toString();
	}

	private static void appendEscaped(StringBuffer pSb, String pValue) {
		for (int i = 0; i < pValue.length(); i++) {
			char c = pValue.charAt(i);
			switch (c) {
			case '<':
				pSb.append("&lt;");
				break;
			case '>':
				pSb.append("&gt;");
				break;
			case '&':
				pSb.append("&amp;");
				break;
			case '\r':
				pSb.append("&#13;");
				break;
			default:
				pSb.append(c);
			}
		}
	}

	public static byte[] encode(EMsg[] pMsgs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < pMsgs.length; i++) {
				EMsg msg = pMsgs[i];
				out.write(msg.getMsgType().getBytes(StandardCharsets.UTF_8));
				out.write(' ');
				for (Iterator it = msg.iterator(); it.hasNext();) {
					EMsgProperty prop = (EMsgProperty) it.next();
					byte[] key = prop.getKey().getBytes(StandardCharsets.UTF_8);
					if (prop.getValue() instanceof byte[]) {
						writeValue(out, key, "b", (byte[]) prop.getValue());
						continue;
					}
					String[] values = prop.getStrings();
					for (int j = 0; j < values.length; j++) {
						writeValue(out, key, "", values[j].getBytes(StandardCharsets.UTF_8));
					}
				}
				out.write('\n');
			}
		} catch (IOException ex) {
			// not thrown by a ByteArrayOutputStream
		}
		return out.toByteArray();
	}

	private static void writeValue(ByteArrayOutputStream pOut, byte[] pKey, String pType, byte[] pValue)
			throws IOException {
		pOut.write(pKey);
		pOut.write(('=' + pType + pValue.length + ':').getBytes(StandardCharsets.US_ASCII));
		pOut.write(pValue);
		pOut.write(' ');
	}
}
