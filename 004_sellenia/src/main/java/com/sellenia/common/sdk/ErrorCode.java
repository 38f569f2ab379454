package com.sellenia.common.sdk;

/**
 * An error number with its description. HTTP failures carry the HTTP status and status text; the
 * SDK's own failures use the codes in EErrorCodes.
 */
public class ErrorCode {
	private final int mCode;
	private final String mDescription;

	public ErrorCode(int pCode, String pDescription) {
		mCode = pCode;
		mDescription = pDescription;
	}

	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public String toString() {
		return mCode + " " + mDescription;
	}
}
