package com.sellenia.common.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.ietf.jgss.GSSException;
import org.xml.sax.SAXException;

/**
 * Client for request/response calls to the Positioning Engine over HTTP. A call with no parameters
 * is a GET and any other call is a POST. The encoding flag picks both the request body format and
 * the parser for the reply. The multi-threaded connection manager lets one instance serve calls
 * from several threads.
 */
public class EConnection
{
   private final HttpClient mClient;
   private final String mHostPort;
   private boolean mIsXML = true; // Default encoding is XML.
   private int mRetryCount = -1;
   private UsernamePasswordCredentials mCredentials = null;

   /**
    * Runs once when the class loads. EStreamConnection makes the same call.
    */
   static
   {
      NegotiateScheme.registerNegotiateAuth();
   }

   /**
    * Constructor for creating the connection to an Sellenia Positioning Engine.
    *
    * @param pHost the host name or IP address of the Positioning Engine
    * @param pPort the port number
    */
   public EConnection(String pHost, int pPort)
   {
      // Create the connection manager.
      mClient = new HttpClient(new MultiThreadedHttpConnectionManager());     
      mHostPort = new StringBuffer().append("http://").append(pHost).append(":").append(pPort).toString();
   }   
   
   /**
    * Sets number of retries
    *
    * @param pCount retry count, -1 to keep the default retry handler.
    */
   public void setRetryCount(int pCount)
   {
      // -1 leaves HttpClient's own retry handler in place. 0 or more installs a
      // DefaultHttpMethodRetryHandler on each request, see doCall.
      mRetryCount = pCount;
   }

   /**
    * Sets the encoding used for returning results from the Positioning Engine.
    *
    * @param pXml true for XML, false for key=value
    */
   public void setEncoding(boolean pXml)
   {
      mIsXML = pXml;
   }
   
   /**
    * Sets the user credentials for HTTP connection.
    *
    * @param pUserName the user name
    * @param pPassword the password
    */
   public void setUserCredentials(String pUserName, String pPassword)
   {
      mCredentials = new UsernamePasswordCredentials(pUserName, pPassword);
      // Also kept in mCredentials so each call can hand them to the negotiate callback.
      mClient.getState().setCredentials(AuthScope.ANY, mCredentials);
   }

   /**
    * Call the Positioning Engine with no parameters.
    *
    * @param pPath the path
    * @return EResponse object
    * @exception EException the exception with error message
    */
   public EResponse call(String pPath)
      throws EException
   {
      return call(pPath, new EMsg[]{});
   }

   /**
    * Call the Positioning Engine with one parameters.
    *
    * @param pPath the pPath
    * @param pParam the single parameter
    * @return EResponse object
    * @exception EException the exception with error message
    */
   public EResponse call(String pPath, EMsg pParam)
      throws EException
   {
      return call(pPath, new EMsg[]{pParam});
   }

   /**
    * Call the Positioning Engine with parameters.
    *
    * @param pPath the path
    * @param pParams the array of parameters
    * @return EResponse object
    * @exception EException the exception with error message
    */
   public EResponse call(String pPath, EMsg[] pParams)
      throws EException
   {
      return call(pPath, pParams, false);
   }
   
   public EResponse call(final String pPath, final EMsg[] pParams, 
      final boolean pIsBinary)
      throws EException
   {
      // Set on every call so the negotiate callback sees this connection's credentials, or null if
      // none were set.
      NegotiateCallbackHandler.callbackCredentials.set(mCredentials);
      // Retry a few times on unauthorized responses before giving up.
      int tries = 3;
      // At most 3 attempts. Only an EException whose error int is 401 is retried, and any other is
      // thrown at once. A 100 ms pause follows every 401, including the third, which is then
      // thrown.
      while (true)
      {
         try
         {
            return doCall(pPath, pParams, pIsBinary);
         }
         catch (EException ex)
         {
            if (ex.getErrorInt() != HttpURLConnection.HTTP_UNAUTHORIZED)
               throw ex;
            // Restores the interrupt flag instead of dropping it, and the retry loop still
            // continues.
            try { Thread.sleep(100); } 
            catch (InterruptedException iex) { Thread.currentThread().interrupt(); }
            if (--tries == 0)
               throw ex;
         }
      }
   }

   private final EResponse doCall(final String pPath, final EMsg[] pParams, 
      final boolean pIsBinary)
      throws EException
   {
      final String url;
      // A path with or without its leading slash gives the same URL: "epe/x" and "/epe/x" both
      // become base + "/epe/x".
      if (!pPath.startsWith("/"))
         url = new StringBuffer().append(mHostPort).append("/").append(pPath).toString();
      else
         url = new StringBuffer().append(mHostPort).append(pPath).toString();

      final HttpMethod method;
      if (pParams.length == 0) // No parameters, use the GET method.
         method = new GetMethod(url);
      else
      { // Add parameters to the POST method.
         PostMethod postMethod = new PostMethod(url);
         final String pTmpPOST = encodeParams(pParams);
         String ctype = "text/xml; charset=UTF-8"; // XML is the default.
         if (mIsXML == false)
            ctype = "text/plain; charset=iso-8859-1";
         RequestEntity body;
         try
         {
            // With a null charset, StringRequestEntity takes the charset from ctype, so the body
            // bytes match the declared encoding.
            body =  new StringRequestEntity(pTmpPOST, ctype, null);
         }
         catch (UnsupportedEncodingException e)
         {
            throw new RuntimeException(new StringBuffer().append(ctype).append(" not supported").toString());
         }
         postMethod.setRequestEntity(body);
         method = postMethod;
      }

      // The whole request runs under the factory's lock, not just token creation, so calls sharing
      // one factory are serialized. Each call creates its own token.
      if (endpointTokenFactory != null) {
        synchronized (endpointTokenFactory) {
          try {
            byte[] token = endpointTokenFactory.create();
            token = Base64.encodeBase64(token);
            // The Base64 token is sent up front, before any 401 challenge.
            method.addRequestHeader (
                "Authorization",
                "Negotiate " + new String (token));
          } catch (GSSException e) {
            throw new EException(EErrorCodes.ERROR_CONNECTION, e);    
          }
          return doCall (method, pIsBinary);
        }
      } else {
        return doCall (method, pIsBinary);
      }
   }


   private EResponse doCall(final HttpMethod method, final boolean pIsBinary) 
      throws EException {
      
      // false: requests whose body was already sent are not retried.
      if (mRetryCount > -1)
      {
         final DefaultHttpMethodRetryHandler retryHandler = 
            new DefaultHttpMethodRetryHandler(mRetryCount, false);
         method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, 
            retryHandler);
      }
      // UnknownHostException and HttpException are IOException subclasses, so their catches must
      // stay ahead of the IOException one.
      try
      {
         int statusCode = mClient.executeMethod(method);
         // Any status other than 200 becomes an EException carrying the status code and text.
         // call() retries only when its error int is 401.
         if (statusCode != HttpStatus.SC_OK)
            throw new EException(new ErrorCode(statusCode, method.getStatusText()));
         EMsg[] reply = parse(method, pIsBinary);
         return new EResponse(reply, method.getResponseHeaders());
      }
      catch (HttpException ex)
      {
         throw new EException(EErrorCodes.ERROR_CONNECTION, ex);
      }
      catch (UnknownHostException ex)
      {
         throw new EException(EErrorCodes.ERROR_UNKNOWN_HOST, ex);
      }
      catch (IOException ex)
      {
         throw new EException(EErrorCodes.ERROR_CONNECTION, ex);
      }
      finally
      {
         // Runs after parse has read the body, on success and on failure alike.
         method.releaseConnection();
      }
   }
   
   /**
    * Shared with EStreamConnection. Always yields an XML document with the encoded messages inside
    * one request element.
    */
   static String encodePostBody(final EMsg[] pArray)
   {
      return new StringBuffer().append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<request>\n") 
         .append(EMsgEncoder.encodeXML(pArray))
         .append("</request>\n")
         .toString();
   }

   /**
    * Must agree with the content type chosen in doCall: XML sent as UTF-8 text, otherwise
    * key=value bytes read as ISO-8859-1.
    */
   private String encodeParams(final EMsg[] pArray)
   {
      if (mIsXML == true)
         return encodePostBody(pArray);
      try {
         return new String(EMsgEncoder.encode(pArray), "ISO-8859-1");
      } catch (UnsupportedEncodingException ex){
         return "";
      }
   }
   
   /**
    * pIsBinary only affects the XML path. Key=value replies are parsed the same either way.
    */
   private EMsg[] parse(final HttpMethod pMethod, final boolean pIsBinary) 
      throws EException {
      if (mIsXML == true) {
         try {
            if (pIsBinary == true)
               return EMsgXmlParser.parseBinary(pMethod.getResponseBodyAsStream());
            return EMsgXmlParser.parse(pMethod.getResponseBodyAsStream(), "response");
         } catch (ParserConfigurationException ex) {
            throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
         } catch (SAXException ex) {
            throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
         } catch (IOException ex){
            throw new EException(EErrorCodes.ERROR_PARSER_XML, ex);
         }
      } else {
         try {
            return EMsgKeyValueParser.parse(pMethod.getResponseBodyAsStream());
         } catch (IOException ex){
            throw new EException(EErrorCodes.ERROR_PARSER_KEYVALUE, ex);
         }
      }
   }

   /**
    * When set, every call carries a freshly created token. Null means plain requests.
    */
   private EndpointTokenFactory endpointTokenFactory;

   public void setTokenForEndpointFactory(EndpointTokenFactory factory) {
     this.endpointTokenFactory = factory;
   }

}
