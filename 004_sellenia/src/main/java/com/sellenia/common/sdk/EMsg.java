package com.sellenia.common.sdk;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message to or from the engine: a message type and keys in the order they were added. A key
 * added more than once keeps all its values. Numbers are kept as their decimal strings, as they go
 * on the wire.
 */
public class EMsg {
	private final String mMsgType;
	private final Map mProperties = new LinkedHashMap();

	public EMsg() {
		this("REQUEST");
	}

	public EMsg(String pMsgType) {
		mMsgType = pMsgType;
	}

	public String getMsgType() {
		return mMsgType;
	}

	public void add(String pKey, String pValue) {
		if (pValue == null) {
			return;
		}
		EMsgProperty prop = (EMsgProperty) mProperties.get(pKey);
		if (prop == null) {
			mProperties.put(pKey, new EMsgProperty(pKey, pValue));
		} else {
			prop.addValue(pValue);
		}
	}

	public void add(String pKey, String[] pValues) {
		for (int i = 0; i < pValues.length; i++) {
			add(pKey, pValues[i]);
		}
	}

	public void add(String pKey, long pValue) {
		add(pKey, String.valueOf(pValue));
	}

	public void add(String pKey, byte[] pValue) {
		mProperties.put(pKey, new EMsgProperty(pKey, pValue));
	}

	public boolean containsKey(String pKey) {
		return mProperties.containsKey(pKey);
	}

	/** The number of distinct keys. */
	public int size() {
		return mProperties.size();
	}

	/** The EMsgProperty entries in the order their keys were first added. */
	public Iterator iterator() {
		return mProperties.values().iterator();
	}

	/**
	 * All values of the key.
	 *
	 * @throws EException if the key is missing or holds binary data
	 */
	public String[] getStrings(String pKey) throws EException {
		EMsgProperty prop = (EMsgProperty) mProperties.get(pKey);
		if (prop == null) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_MISSING);
		}
		String[] ret = prop.getStrings();
		if (ret == null) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_TYPE);
		}
		return ret;
	}

	/**
	 * All values of the key, or pDefault if it has no string values.
	 */
	public String[] getStrings(String pKey, String[] pDefault) {
		EMsgProperty prop = (EMsgProperty) mProperties.get(pKey);
		String[] ret = prop == null ? null : prop.getStrings();
		return ret == null ? pDefault : ret;
	}

	/** The first value of the key. */
	public String get(String pKey) throws EException {
		return getStrings(pKey)[0];
	}

	public String get(String pKey, String pDefault) {
		String[] values = getStrings(pKey, null);
		return values == null ? pDefault : values[0];
	}

	public byte[] getBytes(String pKey) throws EException {
		EMsgProperty prop = (EMsgProperty) mProperties.get(pKey);
		if (prop == null) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_MISSING);
		}
		if (!(prop.getValue() instanceof byte[])) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_TYPE);
		}
		return (byte[]) prop.getValue();
	}

	/**
	 * The numeric getters throw EException if the key is missing or its value is not a number of
	 * the type. Their forms with a default give the default for a missing key and let a value that
	 * is no number throw NumberFormatException.
	 */
	public Integer getInt(String pKey) throws EException {
		try {
			return Integer.valueOf(get(pKey).trim());
		} catch (NumberFormatException ex) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_TYPE);
		}
	}

	public Integer getInt(String pKey, Integer pDefault) {
		String value = get(pKey, null);
		return value == null ? pDefault : Integer.valueOf(value.trim());
	}

	public Long getLong(String pKey) throws EException {
		try {
			return Long.valueOf(get(pKey).trim());
		} catch (NumberFormatException ex) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_TYPE);
		}
	}

	public Long getLong(String pKey, Long pDefault) {
		String value = get(pKey, null);
		return value == null ? pDefault : Long.valueOf(value.trim());
	}

	public Float getFloat(String pKey) throws EException {
		try {
			return Float.valueOf(get(pKey).trim());
		} catch (NumberFormatException ex) {
			throw new EException(pKey, EErrorCodes.ERROR_PROPERTY_TYPE);
		}
	}

	public Float getFloat(String pKey, Float pDefault) {
		String value = get(pKey, null);
		return value == null ? pDefault : Float.valueOf(value.trim());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(mMsgType);
		for (Iterator it = iterator(); it.hasNext();) {
			EMsgProperty prop = (EMsgProperty) it.next();
			Object value = prop.getValue();
			sb.append(' ').append(prop.getKey()).append('=');
			if (value instanceof byte[]) {
				sb.append('[').append(((byte[]) value).length).append(" bytes]");
			} else {
				String[] values = prop.getStrings();
				for (int i = 0; i < values.length; i++) {
					sb.append(i > 0 ? "," : "").append(values[i]);
				}
			}
		}
		return sb.toString();
	}
}
