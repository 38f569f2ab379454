package com.sellenia.common.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.xml.sax.SAXException;

/**
 * Stream connection that delivers parsed responses from the Positioning
 * Engine to registered listeners.
 */
public class EStreamConnection
{

   /**
    * Vector keeps add and remove synchronized with the clones taken while events are dispatched
    * from the transfer thread.
    */
   private final Vector mListeners = new Vector();
   private static final String DEFAULT_PATH = "/epe/pos/tagstream";
   private final EMsg mRequest;
   private TransferThread mTransferThread;
   /**
    * Package visible. TransferThread reads it to choose the parser.
    */
   boolean mXmlFormat;
   private Credentials mUserCredentials;
   

   static
   {
      NegotiateScheme.registerNegotiateAuth();
   }
   
   /**
    * Constructor for creating the connection to an Sellenia Positioning Engine.
    * Default is to return data in XML format.
    */
   public EStreamConnection()
   {
      this(true);
   }
   
   /**
    * Constructor for creating the connection to an Sellenia Positioning Engine.
    * Calling this constructor with pXmlFormat parameter value 'false' requests
    * data in ascii key=value format instead of XML.
    *
    * @param pXmlFormat determines whether or not XML formatting is enforced
    */
   public EStreamConnection(boolean pXmlFormat)
   {
      mXmlFormat = pXmlFormat;
      mRequest = new EMsg("REQUEST");
      // The request always holds a format entry, so its size is at least 1. connect relies on this
      // to choose GET or POST.
      if ( mXmlFormat )
         mRequest.add("format", "xml");
      else
         mRequest.add("format", "ascii");
   }
   
   public void addListener(IStreamListener l)
   {
      mListeners.addElement(l);
   }
   
   public void removeListener(IStreamListener l)
   {
      mListeners.removeElement(l);
   }
   
   /**
    * Adds a request parameter. This method should be called before calling
    * the connect method.
    *
    * @param pKey the key
    * @param pValue the value as string
    */
   public void addRequestParameter(String pKey, String pValue)
   {
      // Parameters added after connect only take effect on the next connect.
      mRequest.add(pKey, pValue);
   }   
   
   /** 
    * Returns true, if the connection is open.
    */
   public boolean isOpen()
   {
      // False before the first connect and after the stream ends, even if close was never called.
      return mTransferThread != null && mTransferThread.isOpen();
   }
   
   /**
    * Sets the user credentials for HTTP connection. A null user name
    * clears the credentials.
    *
    * @param pUserName the user name
    * @param pPassword the password
    */
   public void setUserCredentials(String pUserName, String pPassword)
   {
      // Read only by connect, so a change applies from the next connect.
      if (pUserName == null)
         mUserCredentials = null;
      else
         mUserCredentials = new UsernamePasswordCredentials(pUserName, pPassword);
   }
   
   /**
    * Calls the servlet residing in the default path and streams
    * data from the Sellenia Positioning Engine.
    * @param pHost The host name or IP address of the Positioning Engine.
    * @param pPort The port number.
    * @exception java.io.IOException unable to connect.
    */
   public void connect(String pHost, int pPort)
      throws IOException
   {
      connect(pHost, pPort, DEFAULT_PATH);
   }
   
   /**
    * Calls the servlet residing in the specified path and streams
    * data from the Sellenia Positioning Engine.
    * @param pHost The host name or IP address of the Positioning Engine.
    * @param pPort The port number.
    * @param pPath The path.
    * @exception java.io.IOException unable to connect.
    */
   public void connect(String pHost, int pPort, String pPath)
      throws IOException
   {
      // A new stream may be opened once the previous transfer thread has ended, even without
      // close. While it is still open, IllegalThreadStateException is thrown.
      if (mTransferThread == null || mTransferThread.isOpen() == false)
      {
         final int status;
         
         // Set before executeMethod so the negotiate callback sees these credentials, or null.
         NegotiateCallbackHandler.callbackCredentials.set(mUserCredentials);        
         // A new client per stream, so the open connection belongs to this stream alone.
         HttpClient client = new HttpClient();         
         if (mUserCredentials != null)
            client.getState().setCredentials(AuthScope.ANY, mUserCredentials);
         String uri = new StringBuffer().append("http://").append(pHost).append(":").append(pPort).append(pPath).toString();
         HttpMethod method;
         // With only the format entry present it is sent as a query string, e.g. "?format=xml".
         // Any added parameter switches to a POST whose body is always XML, whatever mXmlFormat
         // says. The format entry travels inside that body.
         if (mRequest.size() < 2) { // Add parameters to the GET method.
            uri += encodeQueryString(mRequest);
            method = new GetMethod(uri);
         } else { // Add parameters to the POST method.
            PostMethod postMethod = new PostMethod(uri);
            String pTmpPOST = EConnection.encodePostBody(new EMsg[] { mRequest });
            String ctype = "text/xml; charset=UTF-8"; // XML is the default.
            RequestEntity body;
            try
            {
               body =  new StringRequestEntity(pTmpPOST, ctype, null);
            }
            catch (UnsupportedEncodingException e)
            {
               throw new RuntimeException(new StringBuffer().append(ctype).append(" not supported").toString());
            }
            postMethod.setRequestEntity(body);
            method = postMethod;
         }             
         
         // On failure the connection is released here. On success it stays open and TransferThread
         // owns it until it aborts it.
         try {
            status = client.executeMethod(method);
            if (status != HttpURLConnection.HTTP_OK )
               throw new IOException(
                  new StringBuffer().append("HTTP status: ").append(status).toString());
         } catch (IOException ex) {
            method.releaseConnection();
            throw ex;
         }
         
         mTransferThread = new TransferThread(method);
         mTransferThread.start();
      } else {
         throw new IllegalThreadStateException("Already started");
      }
      
   }
   
   public void close()
   {
      if (mTransferThread != null)
      {
         // Flag first, then interrupt, since the read loop checks both between messages; the flag
         // also aborts the method, which ends a read that waits for the server. join waits for the
         // loop to end. An interrupted join is ignored and the reference is dropped
         // anyway.
         mTransferThread.setFinished();
         mTransferThread.interrupt();
         try
         {
            mTransferThread.join();
         }
         catch (InterruptedException pE)
         {
            /*
             * Ignoring the interrupt.
             */
         }
         mTransferThread = null;
      }
   }
   
   
   /**
    * Builds "?k=v&k2=v2" with keys and values URL-encoded as UTF-8. A String[] value repeats the
    * key, e.g. k with {"a","b"} gives "k=a&k=b". An empty array adds nothing. Any other value type
    * throws IllegalArgumentException.
    */
   private static String encodeQueryString(EMsg request)
   {
      StringBuffer ret = new StringBuffer();
      boolean first = true;
      Iterator it = request.iterator();
      while (it.hasNext())
      {
         EMsgProperty param = (EMsgProperty)it.next();
         
         // Keys and values are encoded as UTF-8.
         try
         {
            String key = param.getKey();
            Object value = param.getValue();
            if (value instanceof String)
            {
               String strValue = (String)value;
               if (first)
               {
                  ret.append("?");
                  first = false;
               }
               else
                  ret.append("&");
               ret.append(URLEncoder.encode(key, "UTF-8"));
               ret.append("=");
               ret.append(URLEncoder.encode(strValue, "UTF-8"));
            }
            else if (value instanceof String[])
            {  // If there are several values then it is desugared as
               // param1=value1&param1=value2&doneEtc.
               String[] arr = (String[])value;
               for (int i=0; i<arr.length; i++)
               {
                  if (first)
                  {
                     ret.append("?");
                     first = false;
                  }
                  else
                     ret.append("&");
                  ret.append(URLEncoder.encode(key, "UTF-8"));
                  ret.append("=");
                  ret.append(URLEncoder.encode(arr[i], "UTF-8"));
               }
            }
            else
               throw new IllegalArgumentException(
                  new StringBuffer().append(key).append(" value as type ").append(value.getClass().getName()).toString());
         }
         catch (UnsupportedEncodingException e)
         {
            throw new RuntimeException("UTF-8 not supported");
         }
      }
      return ret.toString();
   }   


   /**
    * Owns the HTTP method after connect. Reads messages until the stream ends or close is
    * requested, dispatching each one to listeners on this thread.
    */
   private class TransferThread extends Thread
   {
      private final HttpMethod mMethod;
      private boolean mIsOpen;
      private boolean mFinished;
      
      TransferThread(HttpMethod pMethod)
      {
         super("Stream transfer thread");
         mMethod = pMethod;
         // Open from construction, so isOpen is true even before start runs. Only the finally in
         // readChunkedStream clears it.
         mIsOpen = true;
         mFinished = false;
      }
      
      /**
       * @return true, if the transfer thread has not yet been terminated
       */      
      boolean isOpen()
      {
         return mIsOpen;
      }
      
      /**
       * Terminates the thread.
       */
      void setFinished()
      {
         mFinished = true;
         mMethod.abort();
      }

      /**
       * The thread's run method.
       */
      public void run()
      {
         mFinished = false;
         // Read until server closes connection.
         Exception ex = readChunkedStream();
         // A read that close aborted ends with an IOException; it is reported as the close.
         if (ex != null && mFinished)
            ex = new Exception("client called close");
         // Process appropriate events based on the reason for closing.
         if (ex != null)
            processConnectionClosedEvent(ex);
      }
      
      /**
       * Buffers bytes from the stream until a complete response element
       * has arrived and then parses it.
       */
      private class EMsgXmlStreamReader {
         private final InputStream mStream;
         private final ByteArrayOutputStream mBuf;
         
         EMsgXmlStreamReader(InputStream pStream) {
            mStream = pStream;
            mBuf = new ByteArrayOutputStream();
         }
         
         /**
          * True once the buffered bytes contain a closing response tag, false if the stream ends
          * first. The whole buffer is decoded on each pass, so a multi-byte character split at the
          * end of a read cannot hide the ASCII end tag.
          */
         private boolean ensureEnoughBytes() throws IOException {
            String bufStr;
            while (true) {
               bufStr = mBuf.toString("UTF-8");
               if (bufStr.indexOf("</response>")>-1) return true;

               // Didn't complete response yet, need to receive more bytes.
               byte[] buf = new byte[1024];
               int len = mStream.read(buf);
               if (len == -1) return false;
               mBuf.write(buf, 0, len);
            }
         }
         
         EMsg[] getNextMessage() throws IOException, EException {
            // null means end of stream, which readChunkedStream reports as the server closing.
            if (!ensureEnoughBytes()) {
               return null;
            }
            byte[] all = mBuf.toByteArray();
            int end = new String(all, "ISO-8859-1").indexOf("</response>") + "</response>".length();
            // Whitespace left over from the previous response is skipped, as nothing may stand
            // before an XML declaration.
            int start = 0;
            while (start < end && Character.isWhitespace((char) all[start]))
               start++;
            InputStream parseBuf = new ByteArrayInputStream(
               all, start, end - start);
            // Bytes up to the first closing response tag go to one parse, and the rest stay
            // buffered for the next message.
            mBuf.reset();
            mBuf.write(all, end, all.length - end);
            return processXmlChunk(parseBuf);
         }
         
         private EMsg[] processXmlChunk(InputStream pStream)
            throws EException
         {
            try
            {
               EMsg[] responseArray = EMsgXmlParser.parse(pStream, "response");
               return responseArray;
            }
            catch (ParserConfigurationException ex)
            {
               throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
            }
            catch (SAXException ex)
            {
               throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
            }
            catch (IOException ex)
            {
               throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
            }            
         }
      }
      
      /**
       * Reads a chunked stream. In case of any known failure reason
       * the method returns descriptive object.
       *
       * @return an Exception describing why the stream ended
       */      
      private Exception readChunkedStream()
      {
         try
         {
            // Exits: a null or empty message gives "server closed stream", and the flag or an
            // interrupt seen between messages gives "client called close". An IOException or
            // EException is returned as is. No path returns null.
            InputStream in = mMethod.getResponseBodyAsStream();
            if (mXmlFormat)
            {
               EMsgXmlStreamReader rdr = new EMsgXmlStreamReader(in);
               while (Thread.currentThread().isInterrupted() == false &&
                  mFinished == false)
               {
                  EMsg[] resp = rdr.getNextMessage();
                  if (resp == null || resp.length == 0)                       
                     return new Exception("server closed stream");
                  EResponse response = new EResponse(resp);
                  processPositionQueryEvent(response);
               }
            }
            else
            {
               while (Thread.currentThread().isInterrupted() == false &&
                  mFinished == false)
               {
                  // In key=value mode an empty array from the parser means the stream ended.
                  EMsg[] resp = EMsgKeyValueParser.parse(in);
                  if (resp.length == 0)
                     return new Exception("server closed stream");
                  EResponse response = new EResponse(resp);
                  processPositionQueryEvent(response);
               }
            }
            return new Exception("client called close");
         }
         catch (IOException ex)
         {
            return ex;
         }
         catch (EException ex)
         {
            // Positioning engine stopped, IO exception or other reason.
            return ex;
         }
         finally
         {
            // Runs on every exit. It marks the stream closed so connect may open a new one, and
            // aborts the method rather than releasing it, since the response may be only partly
            // read.
            mIsOpen = false;
            mMethod.abort();
         }
      }
   }
   
   protected void processPositionQueryEvent(EResponse response)
   {
      // Listeners get a snapshot, so they may add or remove listeners inside the callback.
      // Callbacks run on the transfer thread.
      Vector v = (Vector)mListeners.clone();
      for (int i=0; i<v.size(); i++)
      {
         IStreamListener l = (IStreamListener)v.get(i);
         l.newResponse(response);
      }
   }
   
   protected void processConnectionClosedEvent(Exception reason)
   {
      // Same snapshot rule as for responses, and this too runs on the transfer thread.
      Vector v = (Vector)mListeners.clone();
      for (int i=0; i<v.size(); i++)
      {
         IStreamListener l = (IStreamListener)v.get(i);
         l.connectionClosed(reason);
      }
   }   
}
