/*
 * Checked exception carrying an ErrorCode, its own message and, from the three-argument String
 * constructor, the access token that failed; only the Throwable constructor records a cause.
 */
package com.sellenia.client;

public class CloudStorageException extends Exception {

	private static final long serialVersionUID = 4713362368759285882L;

	private final ErrorCode errorCode;
	private final String message;
	private final String failedAccessToken;


	public CloudStorageException(ErrorCode errorCode, String message) {
		this.message = message;
		this.errorCode = errorCode;
		this.failedAccessToken = null;
	}

	public CloudStorageException(ErrorCode errorCode, String message, String failedAccessToken) {
		this.message = message;
		this.errorCode = errorCode;
		this.failedAccessToken = failedAccessToken;
	}

	public CloudStorageException(ErrorCode errorCode, String message, Throwable e) {
		super(e);
		this.message = message;
		this.errorCode = errorCode;
		this.failedAccessToken = null;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * @return the failedAccessToken
	 */
	public String getFailedAccessToken() {
		return failedAccessToken;
	}

	@Override
	public String toString() {
		// Leaves out the failed access token and the cause.
		return "CloudStorageException [errorCode=" + errorCode + ", message=" + message + "]";
	}

}
