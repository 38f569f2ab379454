/*
 * Sends authenticated HTTP requests to the survey backend through one shared, lazily built OkHttp
 * client, and turns any unexpected status into a CloudStorageException. Each request method builds
 * a Request carrying the Authorization token, executes it synchronously through
 * getOkHttpClientInstance, and hands the response to failOnErrorCode with the status codes that
 * method accepts. Most methods close the body in a finally block, but getJson and
 * uploadImageWallDetection return the open Response. failOnErrorCode reads the error body, tries
 * to parse it as a structured cloud error, and maps the status (and, for 403, the first error's
 * known code) to an ErrorCode. setProxyAuthenticator only has an effect if it is called before the
 * client is first built.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.accesspoint.ErrorResponse;
import com.sellenia.accesspoint.ErrorEntry;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class CloudServiceHelper {

    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    static final Logger LOGGER = Logger.getLogger(CloudServiceHelper.class);
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * The read timeout is five times the connect and write timeouts, giving slow server responses
     * up to 300 seconds.
     */
    public static final long CONNECTION_TIMEOUT_IN_SECONDS = 60;
    public static final long READ_TIMEOUT_IN_SECONDS = 300;
    public static final long WRITE_TIMEOUT_IN_SECONDS = 60;
    public static final String HEADER_FOR_AUTHORIZATION = "Authorization";
    /**
     * These two header names are sent only by logOut.
     */
    private static final String HEADER_FOR_CLIENTID = "client_id";
    private static final String HEADER_FOR_DEVICEID = "devices_app_id";

    /**
     * Every base URL reads the "cloud.url" system property once, at class initialisation, and
     * appends its own API path. Setting the property later changes nothing. The fields are public
     * and non-final, so other code can reassign them.
     */
    public static String EKAPI_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/projectapi/v1/";
    public static String EKAAS_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/authapi/v1/";
    public static String EKAUSER_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/userapi/v1/";
    public static String EKA_SHARE_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/shareapi/v1/";
    public static String EKATRACE_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/xrayapi/v1/";
    public static String ACTIVATION_BASE_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/activationapi/v1/";

    /**
     * Unlike the other base URLs, this one has no trailing slash or version segment.
     */
    public static String EKAPI_WALL_DETECTION_URL = System.getProperty("cloud.url", "https://survey-backend.example") + "/wallsapi";
    /**
     * postText and putText test for this text anywhere in the URL to decide whether to add an
     * Accept header asking for JSON.
     */
    private static final String WALL_DETECTION_END_POINT = "wallsapi";

    /**
     * Both fields are shared by the whole class. The authenticator is read only at the moment the
     * client is built.
     */
    private static Authenticator proxyAuthenticator = null;
    private static OkHttpClient okHttpClient = null;

    /**
     * Builds the client on the first call and returns the same instance afterwards; synchronized
     * keeps two threads from each building one. Interceptors run in the order they are added:
     * gzip, then xray, then retry.
     */
    public static synchronized OkHttpClient getOkHttpClientInstance() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new GzipRequestInterceptor());
            builder.addInterceptor(new OkHttpXrayInterceptor());
            builder.addInterceptor(new RetryInterceptor());
            builder.connectTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            builder.readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            builder.writeTimeout(WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            // An authenticator set after the first build is never applied, because the client is
            // not rebuilt.
            if (proxyAuthenticator != null) {
                builder.proxyAuthenticator(proxyAuthenticator);
            }
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Cancels every running and queued call whose request tag equals the given tag; the tag-taking
     * putJson tags its requests with the project id. This reads the field directly, so the client
     * must already exist. With a null tag, the call throws only if there is at least one call to
     * test.
     */
    public static void cancelAllRequestByTag(String tag) {
        okHttpClient.dispatcher().runningCalls().stream()
                .filter(i -> tag.equals(i.request().tag()))
                .forEach(i -> i.cancel());
        okHttpClient.dispatcher().queuedCalls().stream()
                .filter(i -> tag.equals(i.request().tag()))
                .forEach(i -> i.cancel());
    }

    public static void setProxyAuthenticator(Authenticator proxyAuthenticator) {
        CloudServiceHelper.proxyAuthenticator = proxyAuthenticator;
    }

    /**
     * Issues a "get" to the given URL and fails unless the response code is 200.
     */
    public static Response getJson(String url, String token) throws CloudStorageException, IOException {
        LOGGER.debug("Getting (Get) json for " + url);
        Request request = new Request.Builder().url(url).addHeader(HEADER_FOR_AUTHORIZATION, token).build();
        // On success the body is left open, and the caller must close the returned Response. On
        // any code other than 200, failOnErrorCode closes the body and throws.
        Response response = getOkHttpClientInstance().newCall(request).execute();
        failOnErrorCode(response, url, token, 200);
        return response;
    }

    public static String postJson(String url, String json, String token) throws CloudStorageException, IOException {
        return postText(url, json, CloudServiceHelper.JSON, token);
    }

    /**
     * Accepts only 200 or 201. The JSON reply is re-serialised by getResponseAsString before the
     * finally block closes the body, so callers receive a string rather than a stream.
     */
    public static String postText(String url, String body, MediaType mediaType, String token)
            throws CloudStorageException, IOException {
        final RequestBody requestBody = RequestBody.create(mediaType, body);
        // Only the first 256 characters of the body are logged. StringUtils.substring also copes
        // with shorter strings.
        LOGGER.debug("Uploading (POST) text to " + url + " with data: " + StringUtils.substring(body, 0, 256));

        /*
         *  Wall detection requests additionally ask for a JSON response.
         */
        Request request;
        if (!url.contains(WALL_DETECTION_END_POINT))
            request = new Request.Builder()
                                 .url(url)
                                 .addHeader(HEADER_FOR_AUTHORIZATION, token)
                                 .post(requestBody)
                                 .build();
        else
            request = new Request.Builder()
                                 .url(url)
                                 .addHeader("Accept", "application/json")
                                 .addHeader(HEADER_FOR_AUTHORIZATION, token)
                                 .post(requestBody)
                                 .build();
        Response response = null;
        try {
            response = getOkHttpClientInstance().newCall(request).execute();
            failOnErrorCode(response, url, token, 200, 201);
            // The body must be read here, before the finally block closes it.
            return getResponseAsString(response);
        } finally {
            if (response != null)
                response.body().close();
        }
    }

    /**
     * Goes through putText, which accepts only 201 or 204. A 200 reply is therefore treated as an
     * error, unlike the streaming putJson overload.
     */
    public static void putJson(String url, String json, String token) throws CloudStorageException, IOException {
        CloudServiceHelper.putText(url, json, CloudServiceHelper.JSON, token);
    }

    private static void putText(String url, String text, MediaType mediaType, String token)
            throws CloudStorageException, IOException {
        RequestBody requestBody = RequestBody.create(mediaType, text);
        LOGGER.debug("Uploading (PUT) text to " + url + " with data: " + StringUtils.substring(text, 0, 256));
        Request request;

        /*
         *  Wall detection requests additionally ask for a JSON response.
         */
        if (!url.contains(WALL_DETECTION_END_POINT))
            request = new Request.Builder()
                                 .url(url)
                                 .addHeader(HEADER_FOR_AUTHORIZATION, token)
                                 .put(requestBody)
                                 .build();
        else
            request = new Request.Builder()
                                 .url(url)
                                 .addHeader("Accept", "application/json")
                                 .addHeader(HEADER_FOR_AUTHORIZATION, token)
                                 .put(requestBody)
                                 .build();
        Response response = null;
        try {
            response = getOkHttpClientInstance().newCall(request).execute();
            // No body is read on success, so the method returns nothing.
            failOnErrorCode(response, url, token, 201, 204);
        } finally {
            if (response != null)
                response.body().close();
        }
    }

    /**
     * Posts the bytes as one multipart form part named "data", with file name image.png. Like
     * getJson, it returns the open response on a 200, and the caller must close it.
     */
    public static Response uploadImageWallDetection(String url, String token, byte[] imageBytes) throws CloudStorageException, IOException {
        LOGGER.debug("Getting (Get) json for " + url);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("data", "image.png", RequestBody.create(MediaType.parse("image/png"), imageBytes));
        RequestBody multipartBody = builder.build();
        Request request = new Request.Builder().url(url).addHeader(HEADER_FOR_AUTHORIZATION, token).post(multipartBody).build();
        Response response = getOkHttpClientInstance().newCall(request).execute();
        failOnErrorCode(response, url, token, 200);
        return response;
    }

    /**
     * Tags the request with projectId so that cancelAllRequestByTag can cancel this upload. It
     * accepts 200, 201 or 204.
     */
    public static void putJson(String url, String json, String token, CancellationHandle cancellationHandle, String projectId)
            throws CloudStorageException, IOException {
        // writeTo builds a fresh stream from the JSON string on each call. If a retry writes the
        // body again, the full content is sent again, unlike the one-shot body in
        // uploadBinaryFile.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return CloudServiceHelper.JSON;
            }

            @Override
            public void writeTo(BufferedSink out) throws IOException {
                Source source = null;
                try {
                    InputStream stream = IOUtils.toInputStream(json, StandardCharsets.UTF_8);
                    source = Okio.source(stream);
                    out.writeAll(source);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
        LOGGER.info("Uploading (PUT) json incrementally to " + url);
        Request request = new Request.Builder().url(url)
                                               .tag(projectId)
                                               .put(requestBody)
                                               .addHeader(HEADER_FOR_AUTHORIZATION, token)
                                               .build();
        Response response = null;
        try {
            // Both readings are truncated to whole seconds separately. A call lasting 0.3 seconds
            // can therefore log 0 or 1.
            long start = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
            LOGGER.info("Starting batch upload..");
            response = getOkHttpClientInstance().newCall(request).execute();
            long end = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
            LOGGER.info("Time for batch put to go through - " + (end - start));
            failOnErrorCode(response, url, token, 200, 201, 204);
        } finally {
            if (response != null)
                response.body().close();
        }
    }

    public static void deleteJson(String url, String token) throws CloudStorageException, IOException {
        // In OkHttp 3, the later no-argument delete() replaces the PUT. The request goes out as
        // DELETE with an empty body, not the "{}" built here.
        RequestBody requestBody = RequestBody.create(CloudServiceHelper.JSON, "{}");
        Request request = new Request.Builder()
                .url(url)
                .addHeader(HEADER_FOR_AUTHORIZATION, token)
                .put(requestBody)
                .delete()
                .build();
        LOGGER.debug("Deleting project (DELETE) using " + url);
        Response response = null;
        try {
            response = getOkHttpClientInstance().newCall(request).execute();
            failOnErrorCode(response, url, token, 200, 201, 204);
        } finally {
            if (response != null)
                response.body().close();
        }
    }
    /**
     * Sends the same DELETE as deleteJson, with the client id and device id added as headers.
     */
    public static void logOut(String url, String token, String clientId, String deviceId) throws CloudStorageException, IOException {
        RequestBody requestBody = RequestBody.create(CloudServiceHelper.JSON, "{}");
        Request request = new Request.Builder()
                .url(url)
                .addHeader(HEADER_FOR_AUTHORIZATION, token)
                .addHeader(HEADER_FOR_CLIENTID, clientId)
                .addHeader(HEADER_FOR_DEVICEID, deviceId)
                .put(requestBody)
                .delete()
                .build();
        LOGGER.debug("Logging Out " + url);
        Response response = null;
        try {
            response = getOkHttpClientInstance().newCall(request).execute();
            failOnErrorCode(response, url, token, 200, 201, 204);
        } finally {
            if (response != null)
                response.body().close();
        }
    }

    /**
     * Posts the file as a single multipart part named "file", using the project file's name. Its
     * bytes are streamed through CloudUtils.copyStreamContentWithCancellationSupport, so
     * cancellation and progress reporting apply while the body is being written. Accepts 200 or
     * 201.
     */
    public static void uploadBinaryFile(String url, String mediaTypeString, String token,
                                        CancellationHandle cancellationHandle, ProjectFile projectFile,
                                        DoubleProgressReporter progressReporter, boolean reportProgress, AtomicLong reportedLength, long uploadSize, String projectId)
            throws CloudStorageException, IOException {
        OkHttpClient client = getOkHttpClientInstance();
        final MediaType mediaType = MediaType.parse(mediaTypeString);
        InputStream inputStream = projectFile.getData();
        // Keeps the sink's output stream so the finally block below can close it once the call
        // ends.
        AtomicReference<OutputStream> outputStream = new AtomicReference<>();
        // The file stream can be read only once, so a repeated write (a retried request) must fail
        // rather than send a partial file.
        AtomicBoolean bodyWritten = new AtomicBoolean(false);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", projectFile.getName(), new RequestBody() {

            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink out) throws IOException {
                // Only the first writeTo passes this check. Any later write fails with an
                // IOException, because the input stream has already been consumed.
                if (!bodyWritten.compareAndSet(false, true)) {
                    throw new IOException("File data can only be written once");
                }
                Source source = null;
                try {
                    outputStream.set(out.outputStream());
                    source = Okio.source(inputStream);
                    // A fresh error holder is passed, so only cancellation or end of stream stops
                    // the copy. A null progressReporter becomes an empty Optional, and then no
                    // progress is reported.
                    CloudUtils.copyStreamContentWithCancellationSupport(cancellationHandle, inputStream, outputStream.get(), new AtomicReference<>(),
                            Optional.ofNullable(progressReporter), reportedLength, uploadSize);
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        });
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).addHeader(HEADER_FOR_AUTHORIZATION, token).post(requestBody).build();
        LOGGER.debug(String.format(
                "Uploaded binary file incrementally {%s} to: {%s}, with media type: " + "{%s} (original content type: {%s})", projectFile.getName(),
                url, mediaType, mediaTypeString));

        Response response = null;
        try {
            response = client.newCall(request).execute();
            failOnErrorCode(response, url, token, 200, 201);
        } finally {
            // The input stream is closed even if writeTo never ran, for example when the call
            // fails before the body is sent.
            if (response != null)
                response.body().close();
            if (outputStream.get() != null)
                outputStream.get().close();
            if (inputStream != null)
                inputStream.close();
        }
    }

    /**
     * Parses the body into a JsonObject and serialises it again. When parsing yields null, the
     * caller gets an empty string.
     */
    private static String getResponseAsString(Response response) throws IOException {
        JsonObject object = JsonHelper.fromJson(response.body().charStream(), JsonObject.class);
        if (object == null)
            return "";
        return JsonHelper.toJson(object);
    }

    /**
     * Returns empty in three cases: the text parses to null, the parsed object has no
     * errorMessages list, or the text is not valid JSON. Other IOExceptions still propagate.
     */
    private static Optional<ErrorResponse> tryParseAsCloudError(String errorMessage) throws IOException {
        try {
            ErrorResponse errorResponse = JsonHelper.fromJson(errorMessage, ErrorResponse.class);
            if (errorResponse == null || errorResponse.getErrorMessages() == null)
                return Optional.empty();
            return Optional.of(errorResponse);
        } catch (JsonSyntaxException e) {
            // the error message is not a cloud error
            return Optional.empty();
        }
    }

    /**
     * For example, with maxSize 1024, a 1500-character body appends its first 1024 characters
     * followed by "...".
     */
    private static void appendWithMaxLength(StringBuilder errorMessage, String data, int maxSize) {
        if (data.length() > maxSize) {
            errorMessage.append(data.substring(0, maxSize));
            errorMessage.append("...");
        } else {
            errorMessage.append(data);
        }
    }

    /**
     * Does nothing when the status is among the expected codes; int-to-Integer boxing makes the
     * contains check compare by value. Otherwise it builds a message of the form: Error while
     * requesting - "url" - Response: (404) Not Found | errorMessage: (...). It then throws an
     * exception whose ErrorCode is chosen from the status, and closes the body first.
     */
    public static void failOnErrorCode(Response response, String url, String token, Integer... expectedHttpCodes)
            throws CloudStorageException, IOException {
        if (!Arrays.asList(expectedHttpCodes).contains(response.code())) {
            // error! collect all information
            int httpCode = response.code();
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Error while requesting - \"");
            errorMessage.append(url);
            errorMessage.append("\" - Response: (");
            errorMessage.append(httpCode);
            errorMessage.append(") ");
            errorMessage.append(response.message());
            // read content
            String rawErrorMessage = response.body().string();
            Optional<ErrorResponse> cloudError = tryParseAsCloudError(rawErrorMessage);
            // An unparsed body is truncated to 1024 characters. A parsed cloud error instead adds
            // one " | errorMessage: (code) description" segment per entry, so two entries give two
            // segments.
            if (cloudError.isEmpty()) {
                errorMessage.append(" | errorMessage: (");
                appendWithMaxLength(errorMessage, rawErrorMessage, 1024);
                errorMessage.append(")");
            } else {
                // tryParseAsCloudError only returns a value when its list is non-null, so this
                // Optional is always present here.
                Optional<List<ErrorEntry>> apiCallResult = cloudError.map(cl -> cl.getErrorMessages());
                if (apiCallResult.isPresent()) {
                    for (ErrorEntry err : apiCallResult.get()) {
                        errorMessage.append(" | errorMessage: (");
                        errorMessage.append(err.getErrorCode());
                        errorMessage.append(") ");
                        errorMessage.append(err.getErrorDescription());
                    }
                }
            }
            try {
                switch (httpCode) {
                    case 401:
                        // Only the 401 case attaches the token to the exception.
                        throw new CloudStorageException(ErrorCode.AUTH_ERROR, errorMessage.toString(), token);
                    case 404:
                        throw new CloudStorageException(ErrorCode.NOT_FOUND, errorMessage.toString());
                    case 423:
                        throw new CloudStorageException(ErrorCode.ORPHAN_TRANSACTION, errorMessage.toString());
                    case 412:
                        throw new CloudStorageException(ErrorCode.CLOUD_SUBSCRIPTION_EXPIRED, errorMessage.toString());
                    case 403:
                        // A 403 is classified by the structured error's first known code rather
                        // than by the status alone.
                        handleForbiddenError(cloudError, errorMessage.toString());
                        // unknown 403, just throw generic auth error
                        throw new CloudStorageException(ErrorCode.AUTH_ERROR, errorMessage.toString());
                    // The 5xx gateway and server statuses all map to SERVER_ERROR. Any status not
                    // listed, including a 200 the caller did not expect, falls to UNKNOWN_ERROR.
                    case 500:
                    case 502:
                    case 503:
                    case 504:
                        throw new CloudStorageException(ErrorCode.SERVER_ERROR, errorMessage.toString());
                    case 400:
                    case 422:
                        throw new CloudStorageException(ErrorCode.CLOUD_ERROR, errorMessage.toString());
                    default:
                        throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, errorMessage.toString());
                }
            } finally {
                // Closes the body before the exception leaves, so callers that do their own
                // closing in finally do not depend on it.
                if (response != null)
                    response.body().close();
            }
        }
    }

    /**
     * Throws on every path. Without a structured error it throws CLOUD_ERROR. Otherwise it maps
     * the first error's known code to an activation ErrorCode, and any other code also becomes
     * CLOUD_ERROR.
     */
    private static void handleForbiddenError(Optional<ErrorResponse> cloudError, String message) throws CloudStorageException {
        if (cloudError.isEmpty()) {
            // unrecognized cloud error, throw generic cloud error
            throw new CloudStorageException(ErrorCode.CLOUD_ERROR, message);
        }

        switch (cloudError.get().getFirstError().getKnownCode()) {
            case ACTIVATION_VERIFY:
                throw new CloudStorageException(ErrorCode.ACTIVATION_VALIDATION, message);
            case ACTIVATION_TOO_MANY_ACTIVATIONS:
                throw new CloudStorageException(ErrorCode.ACTIVATION_SIMULTANEOUS_DEVICES, message);
            case ACTIVATION_NOT_FOUND:
                throw new CloudStorageException(ErrorCode.ACTIVATION_NOT_FOUND, message);
            case ACTIVATION_CHANGES_EXCEEDED:
                throw new CloudStorageException(ErrorCode.ACTIVATION_EXCEEDED, message);
            case ACTIVATION_KEY_MISMATCH:
                throw new CloudStorageException(ErrorCode.ACTIVATION_KEY_MISMATCH, message);
            case ACTIVATION_LICENSE_SUSPENDED:
                throw new CloudStorageException(ErrorCode.ACTIVATION_SUSPENDED, message);
            default:
                throw new CloudStorageException(ErrorCode.CLOUD_ERROR, message);
        }
    }
}
