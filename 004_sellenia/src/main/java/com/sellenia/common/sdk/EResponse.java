package com.sellenia.common.sdk;

import org.apache.commons.httpclient.Header;

/**
 * The messages of one reply from the engine.
 */
public class EResponse {
	private final EMsg[] mMsgs;

	public EResponse(EMsg[] pMsgs) {
		this(pMsgs, new Header[0]);
	}

	public EResponse(EMsg[] pMsgs, Header[] pHeaders) {
		mMsgs = pMsgs;
	}

	public EMsg[] get() {
		return mMsgs;
	}

	public boolean isEmpty() {
		return mMsgs.length == 0;
	}

	/**
	 * @throws EException with EErrorCodes.ERROR_NO_MESSAGE if the reply holds no message
	 */
	public EMsg getFirst() throws EException {
		if (mMsgs.length == 0) {
			throw new EException(EErrorCodes.ERROR_NO_MESSAGE);
		}
		return mMsgs[0];
	}
}
