package com.sellenia.common.sdk;

/**
 * The SDK's own error codes. They start at 600 so they never meet an HTTP status, which EConnection
 * reports under its own number.
 */
public class EErrorCodes {
	/** A reply without the message that was asked for. */
	public static final ErrorCode ERROR_NO_MESSAGE = new ErrorCode(600, "No such data in the reply");
	public static final ErrorCode ERROR_PROPERTY_MISSING = new ErrorCode(601, "Property missing");
	public static final ErrorCode ERROR_PROPERTY_TYPE = new ErrorCode(602, "Property has a wrong type");
	/** A property that is there but holds none of the values looked for. */
	public static final ErrorCode ERROR_PROPERTY_UNKNOWN = new ErrorCode(603, "Property has no known value");
	public static final ErrorCode ERROR_CONNECTION = new ErrorCode(604, "Connection failed");
	public static final ErrorCode ERROR_UNKNOWN_HOST = new ErrorCode(605, "Unknown host");
	public static final ErrorCode ERROR_PARSER_XML = new ErrorCode(606, "Invalid XML reply");
	public static final ErrorCode ERROR_PARSER_KEYVALUE = new ErrorCode(607, "Invalid key=value reply");

	private EErrorCodes() {
	}
}
