/*
 * Fetches a license from an HTTP license generator and returns the response body as a stream.
 * getLicense checks the arguments, builds a GET URL from the configured protocol, host, port and
 * path plus URL-encoded query parameters, applies any system proxy to the client, and executes the
 * request once. The no-argument constructor takes host, port and path from a generator.properties
 * resource next to this class, with "http" as the protocol. The internal flag is read while the
 * URL is built, so it must be set before getLicense is called.
 */
package com.sellenia.license.reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class LicenseGeneratorClient {

    private final String host;
    private final String port;
    private final String path;
    private final String protocol;
    /**
     * The only mutable field; when true, each later URL gets an extra internal=true parameter.
     */
    private boolean internal;

    public LicenseGeneratorClient() {
        this(readProperties());
    }

    private LicenseGeneratorClient(Properties generatorProps) {
        this(generatorProps.getProperty("generator.host"), generatorProps.getProperty("generator.port"), generatorProps.getProperty("generator.path"));
    }

    public LicenseGeneratorClient(String host, String port, String path) {
        this(host, port, path, "http");
    }

    public LicenseGeneratorClient(String host, String port, String path, String protocol) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.protocol = protocol;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public InputStream getLicense(String key, String endUser, String company, String identifier) throws IOException, LicenseException {
        validateParameters(key, endUser, company);
        HttpClient client = new HttpClient();
        String url = getUrl(key, endUser, company, identifier);
        ProxyConfigurator.configureSystemProxyFor(client, url);
        HttpMethod method = new GetMethod(url);
        // A retry count of zero means a failed request is not sent again.
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
        InputStream license = null;
        int statusCode = client.executeMethod(method);
        // Any status other than 200 becomes a LicenseException carrying the server's status text,
        // so a stream is returned only for a successful response.
        if (statusCode != HttpStatus.SC_OK) {
            throw new LicenseException(method.getStatusText());
        } else {
            license = method.getResponseBodyAsStream();
        }
        return license;
    }

    private void validateParameters(String key, String endUser, String company) {
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }
        if (endUser == null) {
            throw new IllegalArgumentException("endUser cannot be null");
        }
        if (company == null) {
            throw new IllegalArgumentException("company cannot be null");
        }
    }

    private String getUrl(String key, String endUser, String company, String identifier) {
        return buildUrlString(key, endUser, company, identifier, this.host, this.port, this.path);
    }

    private String buildUrlString(String key, String endUser, String company, String identifier, String host, String port, String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(protocol).append("://");
        sb.append(host).append(":");
        sb.append(port).append(path);
        sb.append("?");
        appendParameter(sb, "Key", key);
        appendParameterSeparator(sb);
        appendParameter(sb, "EndUser", endUser);
        appendParameterSeparator(sb);
        appendParameter(sb, "Company", company);
        // A null identifier leaves the parameter out entirely, because encode must not receive
        // null.
        if (identifier != null) {
            appendParameterSeparator(sb);
            appendParameter(sb, "Identifier", identifier);
        }
        if (internal) {
            appendParameterSeparator(sb);
            appendParameter(sb, "internal", "true");
        }
        return sb.toString();
    }

    private void appendParameter(StringBuilder sb, String key, String value) {
        sb.append(key);
        sb.append("=");
        sb.append(encode(value));
    }

    private String encode(String value) {
        try {
            // Every Java platform must support UTF-8, so the catch branch cannot be reached in
            // practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // should not happen
            throw new RuntimeException(e);
        }
    }

    private void appendParameterSeparator(StringBuilder sb) {
        sb.append("&");
    }

    /**
     * If loading fails, the trace is printed and an empty Properties is returned, so host, port
     * and path come back as null.
     */
    private static Properties readProperties() {
        Properties result = new Properties();
        try {
            result.load(LicenseGeneratorClient.class.getResourceAsStream("generator.properties"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

}
