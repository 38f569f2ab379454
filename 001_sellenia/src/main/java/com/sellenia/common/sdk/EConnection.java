package com.sellenia.common.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.xml.sax.SAXException;

/**
 * A class used for calling the Sellenia Connect Engine using HTTP
 */
public class EConnection {
	private String mHostPort;
	private HttpClient mClient;
	private boolean mIsXML = true;
	private int mRetryCount = -1;

	public EConnection(String pHost, int pPort) {
		mClient = new HttpClient(new MultiThreadedHttpConnectionManager());
		mHostPort = new StringBuffer().append("http://").append(pHost).append(":").append(pPort).toString();
	}

	/**
	 * Sets the amount of network retries EConnection performs before throwing an
	 * exception.
	 * @param pCount Retry count amount
	 */
	public void setRetryCount(int pCount) {
		mRetryCount = pCount;
	}

	/**
	 * Set the encoding (XML or EMSG)
	 * @param pXml To enable XML encoding
	 */
	public void setEncoding(boolean pXml) {
		mIsXML = pXml;
	}

	/**
	 * Sets the username and password for secured Connect.
	 */
	public void setUserCredentials(String pUserName, String pPassword) {
		mClient.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(pUserName, pPassword));
	}

	/**
	 * Calls function with the specified name on Connect Engine.
	 * @param pPath Path in Connect Engine
	 * @return EResponse comprising the data Connect Engine sent back
	 */
	public EResponse call(String pPath) throws EException {
		return call(pPath, new EMsg[0]);
	}

	/**
	 * Calls function with the specified name and single parameter on Connect Engine.
	 * @param pPath Path in Connect Engine
	 * @param pParam The single parameter to send to Connect Engine
	 * @return EResponse comprising the data Connect Engine sent back
	 * @throws EException
	 */
	public EResponse call(String pPath, EMsg pParam) throws EException {
		return call(pPath, new EMsg[] { pParam });
	}

	/**
	 * Calls function with the specified name and parameter array on Connect Engine.
	 * @param pPath Path in Connect Engine
	 * @param pParams The parameter array to send to Connect Engine
	 * @return EResponse comprising the data Connect Engine sent back
	 * @throws EException
	 */
	public EResponse call(String pPath, EMsg[] pParams) throws EException {
		return call(pPath, pParams, false);
	}

	/**
	 * Retries only on status 401, making at most three attempts in total. Any other EException is
	 * rethrown at once. The 100 ms pause also runs before the final throw.
	 */
	public EResponse call(String pPath, EMsg[] pParams, boolean pIsBinary) throws EException {
		int tries = 3;
		while (true) {
			try {
				return doCall(pPath, pParams, pIsBinary);
			} catch (EException ex) {
				if (ex.getErrorInt() != 401) {
					throw ex;
				}

				// on authentication failure retry after a short pause
				try {
					Thread.sleep(100);
				} catch (InterruptedException iex) {
					// Restores the interrupt flag rather than dropping it. The loop still goes on
					// to the next attempt.
					Thread.currentThread().interrupt();
				}

				if (--tries == 0) {
					throw ex;
				}
			}
		}
	}

	private final EResponse doCall(String pPath, EMsg[] pParams, boolean binaryResponse) throws EException {
		String url;
		// A path with or without a leading slash yields exactly one slash after the port.
		if (!pPath.startsWith("/")) {
			url = new StringBuffer().append(mHostPort).append("/").append(pPath).toString();
		} else {
			url = new StringBuffer().append(mHostPort).append(pPath).toString();
		}

		HttpMethod httpMethod;
		// With no parameters the request is a GET. Otherwise the parameters are POSTed as the
		// body.
		if (pParams.length == 0) {
			httpMethod = new GetMethod(url);
		} else {
			PostMethod postMethod = new PostMethod(url);
			String bodyText = encodeParams(pParams);

			String contentType = "text/xml; charset=UTF-8";
			if (!mIsXML) {
				contentType = "text/plain; charset=iso-8859-1";
			}

			RequestEntity bodyEntity;
			try {
				// A null charset lets the entity take the charset from the content type.
				bodyEntity = new StringRequestEntity(bodyText, contentType, null);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(new StringBuffer().append(contentType).append(" not supported").toString());
			}
			postMethod.setRequestEntity(bodyEntity);
			httpMethod = postMethod;
		}

		// The default of -1 leaves the library's retry policy unchanged. Passing false means a
		// request whose body was already sent is not resent.
		if (mRetryCount > -1) {
			httpMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(mRetryCount, false));
		}

		try {
			int statusCode = mClient.executeMethod(httpMethod);
			// Any non-200 status becomes an EException carrying that code. The 401 retry in call
			// depends on this.
			if (statusCode != 200) {
				throw new EException(new ErrorCode(statusCode, httpMethod.getStatusText()));
			}

			EMsg[] reply = parse(httpMethod, binaryResponse);
			return new EResponse(reply, httpMethod.getResponseHeaders());

		} catch (HttpException e) {
			throw new EException(EErrorCodes.ERROR_CONNECTION, e);
		} catch (UnknownHostException e) {
			throw new EException(EErrorCodes.ERROR_UNKNOWN_HOST, e);
		} catch (IOException e) {
			throw new EException(EErrorCodes.ERROR_CONNECTION, e);
		} finally {
			// Returns the connection to the pool. The body is fully parsed above, before this
			// runs.
			httpMethod.releaseConnection();
		}
	}

	private String encodeParams(EMsg[] pArray) {
		if (mIsXML) {
			String request = new StringBuffer().append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n").append("<request>\n").append(
					EMsgEncoder.encodeXML(pArray)).append("</request>\n").toString();
			return request;
		} else {
			try {
				// ISO-8859-1 maps every byte to one char. Re-encoding with the same charset in the
				// content type therefore sends the original bytes unchanged.
				return new String(EMsgEncoder.encode(pArray), "ISO-8859-1");
			} catch (UnsupportedEncodingException ex) {
				// This should not happen
				return "";
			}
		}
	}

	private EMsg[] parse(HttpMethod pMethod, boolean pBinary) throws EException {
		if (mIsXML) {
			try {
				if (pBinary) {
					return EMsgXmlParser.parseBinary(pMethod.getResponseBodyAsStream());
				} else {
					return EMsgXmlParser.parse(pMethod.getResponseBodyAsStream(), "response");
				}
			} catch (ParserConfigurationException e) {
				throw new EException(EErrorCodes.ERROR_PARSER_XML, e);
			} catch (SAXException e) {
				throw new EException(EErrorCodes.ERROR_PARSER_XML, e);
			} catch (IOException e) {
				throw new EException(EErrorCodes.ERROR_PARSER_XML, e);
			}
		} else {
			try {
				return EMsgKeyValueParser.parse(pMethod.getResponseBodyAsStream());
			} catch (IOException e) {
				throw new EException(EErrorCodes.ERROR_PARSER_KEYVALUE, e);
			}
		}
	}
}
