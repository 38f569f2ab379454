package com.sellenia.common.sdk;

/**
 * One key of an EMsg with its value: a String, a String[] when the key was given more than once,
 * or a byte[] for binary data.
 */
public class EMsgProperty {
	private final String mKey;
	private Object mValue;

	EMsgProperty(String pKey, Object pValue) {
		mKey = pKey;
		mValue = pValue;
	}

	public String getKey() {
		return mKey;
	}

	public Object getValue() {
		return mValue;
	}

	/** Adds one more string value; the value becomes a String[] in the order given. */
	void addValue(String pValue) {
		String[] old = mValue instanceof String[] ? (String[]) mValue : new String[] { String.valueOf(mValue) };
		String[] values = new String[old.length + 1];
		System.arraycopy(old, 0, values, 0, old.length);
		values[old.length] = pValue;
		mValue = values;
	}

	/** The values as strings; a binary value is none. */
	String[] getStrings() {
		if (mValue instanceof String[]) {
			return (String[]) mValue;
		}
		if (mValue instanceof String) {
			return new String[] { (String) mValue };
		}
		return null;
	}
}
