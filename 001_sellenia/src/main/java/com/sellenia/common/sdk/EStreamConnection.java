/*
 * Holds a long-lived HTTP GET open against a streaming endpoint and delivers each received chunk
 * to registered listeners as parsed messages. connect writes the request line and headers by hand
 * on a raw connection and encodes the request message's parameters into the query string. When
 * credentials are set, it adds a Digest Authorization header computed from a probe request's
 * challenge. A background thread then owns the connection: it skips the response headers, reads
 * chunked data, parses each chunk as XML or key/value messages according to the chosen format, and
 * reports the end of the stream with a reason. close interrupts that thread and waits for it.
 */
package com.sellenia.common.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.methods.GetMethod;
import org.xml.sax.SAXException;

/**
 * A class used for listening Sellenia Connect Engine tagstream using HTTP
 */
public class EStreamConnection {
	private static final String DEFAULT_PATH = "/epe/pos/tagstream";
	/**
	 * A Vector keeps add and remove synchronized across threads; notification iterates over a
	 * clone.
	 */
	private Vector mListeners = new Vector();
	private final EMsg mRequest;
	/**
	 * Null before connect and after close; a thread whose connection has closed stays here until
	 * it is replaced.
	 */
	private TransferThread mTransferThread;
	/**
	 * Package-private so the inner thread can pick the parser; it is fixed at construction.
	 */
	boolean mXmlFormat;
	private Credentials mUserCredentials;

	/**
	 * 
	 * @param pXmlFormat If true the xml is used
	 */
	public EStreamConnection(boolean pXmlFormat) {
		mXmlFormat = pXmlFormat;
		// The format parameter asks the server for the encoding that matches the parser the
		// transfer thread uses.
		mRequest = new EMsg("REQUEST");
		if (mXmlFormat) {
			mRequest.add("format", "xml");
		} else {
			mRequest.add("format", "ascii");
		}
	}

	/**
	 * XML enabled by default
	 */
	public EStreamConnection() {
		this(true);
	}

	public void addListener(IStreamListener l) {
		mListeners.addElement(l);
	}

	public void removeListener(IStreamListener l) {
		mListeners.removeElement(l);
	}

	/**
	 * Adds a request parameter
	 * @param pKey Name of parameter
	 * @param pValue value of parameter
	 */
	public void addRequestParameter(String pKey, String pValue) {
		// Values are encoded into the query string at connect time, so they take effect on the
		// next connect.
		mRequest.add(pKey, pValue);
	}

	/**
	 * Checks if connection is open (not closed).
	 */
	public boolean isOpen() {
		return mTransferThread != null && mTransferThread.isOpen();
	}

	/**
	 * Sets the username and password for secured Connect.
	 */
	public void setUserCredentials(String pUserName, String pPassword) {
		if (pUserName == null) {
			// A null user name clears the credentials, so the next connect skips the
			// authentication probe.
			mUserCredentials = null;
		} else {
			mUserCredentials = new UsernamePasswordCredentials(pUserName, pPassword);
		}
	}

	/**
	 * Connect to Sellenia Connect location stream using the default query path
	 * @param pHost host name
	 * @param pPort port number
	 */
	public void connect(String pHost, int pPort) throws IOException {
		connect(pHost, pPort, DEFAULT_PATH);
	}

	/**
	 * Connects to a location stream
	 * @param pHost host name
	 * @param pPort port number
	 * @param pPath path of the location stream (if differs from default)
	 * @throws IOException
	 */
	public void connect(String pHost, int pPort, String pPath) throws IOException {
		// Only a thread with an open connection blocks reconnecting; a stream ended by the server
		// can be replaced without calling close.
		if (mTransferThread != null && mTransferThread.isOpen()) {
			throw new IllegalThreadStateException("Already started");
		}
		HttpConnection connection = new HttpConnection(pHost, pPort);
		connection.open();
		try {
			String authStr = null;
			if (mUserCredentials != null) {
				// A probe GET without the query runs on the same connection to obtain the server's
				// WWW-Authenticate challenge.
				GetMethod method = new GetMethod(pPath);
				method.execute(new HttpState(), connection);
				// The query is set after the probe has run, so the method handed to authenticate
				// carries the same path and query as the stream request.
				method.setQueryString(encodeQueryString(mRequest));
				AuthScheme authScheme = AuthPolicy.getAuthScheme(AuthPolicy.DIGEST);
				Header authHeader = method.getResponseHeader("WWW-Authenticate");
				// Without a challenge, no Authorization header is sent.
				if (authHeader != null) {
					authScheme.processChallenge(authHeader.getValue());
					authStr = authScheme.authenticate(mUserCredentials, method);
				}
			}

			// For example, the default path with only format=xml gives
			// /epe/pos/tagstream?format=xml.
			String cmd = new StringBuffer().append(pPath).append(encodeQueryString(mRequest)).toString();
			connection.printLine(new StringBuffer().append("GET ").append(cmd).append(" HTTP/1.1").toString(), "UTF-8");
			connection.printLine(new StringBuffer().append("Host: ").append(pHost).append(":").append(pPort).toString(), "UTF-8");
			if (authStr != null) {
				connection.printLine(new StringBuffer().append("Authorization: ").append(authStr).toString(), "UTF-8");
			}
			// The empty line ends the headers; the transfer thread then reads the response and
			// expects chunked encoding.
			connection.printLine();
			connection.flushRequestOutputStream();
		} catch (IOException ex) {
			// On a failed write the connection is closed and no thread is started.
			connection.close();
			throw ex;
		}

		// From here on, the transfer thread owns the connection and closes it on end of stream, on
		// interrupt, or on an I/O or parse error.
		mTransferThread = new TransferThread(connection);
		mTransferThread.start();
	}

	/**
	 * Disconnect and end the stream
	 */
	public void close() {
		if (mTransferThread != null) {
			// The interrupt flag is checked only before each chunk size is read, and join waits
			// until run has finished and notified listeners.
			mTransferThread.interrupt();
			try {
				mTransferThread.join();
			} catch (InterruptedException ex) {
				// Ignore
			}
			mTransferThread = null;
		}
	}

	/**
	 * Transfers the connection and listens to new locations
	 * 
	 */
	private class TransferThread extends Thread {
		private HttpConnection mConnection;

		TransferThread(HttpConnection pConnection) {
			super("Stream transfer thread");
			mConnection = pConnection;
		}

		boolean isOpen() {
			return mConnection.isOpen();
		}

		public void run() {
			try {
				String line;
				// Skips the status line and headers up to the blank line. The status code is not
				// examined; an HTML error body is detected in parseChunkSize instead.
				while (((line = mConnection.readLine("UTF-8")) != null) && !line.equals("")) {
				}
				InputStream is = mConnection.getResponseInputStream();
				while (!Thread.currentThread().isInterrupted()) {
					int size = parseChunkSize();
					// A zero size is the terminating chunk of chunked encoding.
					if (size == 0) {
						// zero sized chunk. server closed stream
						mConnection.close();
						processConnectionClosedEvent(new Exception("server closed stream"));
						return;
					}
					final int MAXSIZE = 20000;
					int skip = size - MAXSIZE;
					// Chunks are capped at MAXSIZE bytes. For a size of 25000, 20000 bytes are
					// read and parsed and skip is 5000; for smaller chunks skip is zero or
					// negative and nothing is skipped.
					size = Math.min(size, MAXSIZE);
					int len = 0;
					byte[] buf = new byte[size];
					// read may return fewer bytes than requested, so the loop runs until the
					// buffer is full.
					while (len < size) {
						int n = is.read(buf, len, size - len);
						if (n == -1) {
							// We should not have end of stream here.
							throw new IOException("Unexpected end of stream");
						}
						len += n;
					}
					processChunk(new ByteArrayInputStream(buf, 0, len));
					// Any data past MAXSIZE is skipped so the next read starts at the CRLF.
					while (skip > 0) {
						long n = is.skip(skip);
						// skip can return 0 before end of stream, so reading one byte tells end of
						// stream apart and still makes progress.
						if (n <= 0) {
							if (is.read() == -1) {
								throw new IOException("Unexpected end of stream");
							}
							n = 1;
						}
						skip -= n;
					}
					// These two reads consume the CRLF that follows each chunk's data.
					is.read();
					is.read();
				}
				// Reached only when the thread was interrupted between chunks.
				mConnection.close();
				processConnectionClosedEvent(new Exception("client called close"));
			} catch (IOException e) {
				// I/O and parse failures both end the stream and pass their cause to listeners.
				mConnection.close();
				processConnectionClosedEvent(e);
			} catch (EException e) {
				mConnection.close();
				processConnectionClosedEvent(e);
			}
		}

		private int parseChunkSize() throws IOException {
			String line = mConnection.readLine("UTF-8");
			if (line == null) {
				throw new IOException("End of stream");
			}
			// An HTML page in place of a size line means the server answered with an error.
			if (line.startsWith("<html>")) {
				throw new IOException("Received an error page from server. Possible authentication problem.");
			}
			int sep = line.indexOf(';');
			// Chunk extensions after ';' are dropped, so "1f4;x" becomes "1f4", which parses in
			// hex as 500.
			if (sep > 0) {
				line = line.substring(0, sep);
			}
			int size = 0;
			try {
				size = Integer.parseInt(line.trim(), 16);
			} catch (NumberFormatException e) {
				throw new IOException(new StringBuffer().append("Bad chunk size: ").append(line).toString());
			}
			return size;
		}

		/**
		 * Each chunk is parsed on its own, so it must hold complete messages; XML chunks need a
		 * response root element.
		 */
		private void processChunk(InputStream pStream) throws EException {
			EMsg[] reply;
			if (mXmlFormat) {
				try {
					reply = EMsgXmlParser.parse(pStream, "response");
				} catch (ParserConfigurationException ex) {
					throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
				} catch (SAXException ex) {
					throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
				} catch (IOException ex) {
					throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
				}
			} else {
				reply = EMsgKeyValueParser.parse(pStream);
			}
			// Stream responses carry no HTTP headers.
			EResponse response = new EResponse(reply);
			processPositionQueryEvent(response);
		}
	}

	protected void processPositionQueryEvent(EResponse response) {
		// Listeners run on the transfer thread; iterating over a copy lets a listener add or
		// remove listeners during the callback.
		Vector v = (Vector) mListeners.clone();
		for (int i = 0; i < v.size(); i++) {
			IStreamListener l = (IStreamListener) v.get(i);
			l.newResponse(response);
		}
	}

	protected void processConnectionClosedEvent(Exception reason) {
		// Uses the same copy-and-notify pattern, called from each exit of the transfer thread's
		// run.
		Vector v = (Vector) mListeners.clone();
		for (int i = 0; i < v.size(); i++) {
			IStreamListener l = (IStreamListener) v.get(i);
			l.connectionClosed(reason);
		}
	}

	/**
	 * Builds "?k=v&..." from the request's properties with URL form encoding, and a String[]
	 * repeats the key for each element: format=xml plus ids {a,b} gives ?format=xml&ids=a&ids=b.
	 * Any other value type raises IllegalArgumentException, and a message with no properties
	 * yields an empty string.
	 */
	private static String encodeQueryString(EMsg request) {
		StringBuffer ret = new StringBuffer();
		boolean first = true;
		for (Iterator it = request.iterator(); it.hasNext(); ) {
			EMsgProperty param = (EMsgProperty)it.next();
			try {
				String key = param.getKey();
				Object value = param.getValue();
					
				if (value instanceof String) {
					String strValue = (String)value;
					if (first) {
						ret.append("?");
						first = false;
					} else {
						ret.append("&");
					}
					ret.append(URLEncoder.encode(key, "UTF-8"));
					ret.append("=");
					ret.append(URLEncoder.encode(strValue, "UTF-8"));
					
				} else if (value instanceof String[]) {
					String[] arr = (String[])value;
					for (int i = 0; i < arr.length; i++) {
						if (first) {
							ret.append("?");
							first = false;
						} else {
							ret.append("&");
						}			
						ret.append(URLEncoder.encode(key, "UTF-8"));
						ret.append("=");
						ret.append(URLEncoder.encode(arr[i], "UTF-8"));
					}
						
				} else {
					throw new IllegalArgumentException(key + " value as type " + value.getClass().getName());
				}
					
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("UTF-8 not supported");
			}
		}
		return ret.toString();
	}
}
