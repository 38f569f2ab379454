/*
 * Sends the application's REST calls to the cloud service over one shared OkHttp client: JSON GET,
 * POST, PUT and DELETE, logout, and streamed multipart file uploads. Every request carries the
 * caller's token in the Authorization header and runs synchronously with execute().
 * failOnErrorCode then checks the status against the codes each method accepts. Any other status
 * becomes a CloudStorageException whose ErrorCode depends on the HTTP code and, for 403, on the
 * error code parsed from the JSON body. The client is built lazily on first use, so a proxy
 * authenticator only takes effect if it is set before that first call.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.sitesurvey.cloud.event.AnalyticsDebugCode;
import com.sellenia.sitesurvey.project.json.JsonHelper;
import com.sellenia.sitesurvey.ui.project.ProjectFile;
import com.sellenia.support.CloudErrorDetail;
import com.sellenia.support.CloudErrorResponse;
import com.sellenia.support.ProductConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.brotli.BrotliInterceptor;

import okio.BufferedSink;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

public class CloudServiceHelper {

    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    static final Logger LOGGER = LoggerFactory.getLogger(CloudServiceHelper.class);
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Applied once when the shared client is built; changing them after the first
     * getOkHttpClientInstance call does not affect the existing client.
     */
    public static final long CONNECTION_TIMEOUT_IN_SECONDS = 60L;
    public static final long READ_TIMEOUT_IN_SECONDS = 300L;
    public static final long WRITE_TIMEOUT_IN_SECONDS = 60L;
    public static final String HEADER_FOR_AUTHORIZATION = "Authorization";
    /**
     * These two header names are sent only by logOut.
     */
    private static final String HEADER_FOR_CLIENTID = "client_id";
    private static final String HEADER_FOR_DEVICEID = "devices_app_id";
    /**
     * Computed once at class load from ProductConfig.CLOUD_URL and left non-final, so other code
     * can reassign them. The versioned API roots end with a slash so a relative path can be
     * appended, while EVENT_API_URL is a complete endpoint.
     */
    public static String EKAPI_BASE_URL = ProductConfig.CLOUD_URL + "/projectapi/v1/";
    public static String EKAAS_BASE_URL = ProductConfig.CLOUD_URL + "/authapi/v1/";
    public static String EKAUSER_BASE_URL = ProductConfig.CLOUD_URL + "/userapi/v1/";
    public static String EKA_SHARE_BASE_URL = ProductConfig.CLOUD_URL + "/shareapi/v1/";
    public static String EKAINSIGHT_BASE_URL = ProductConfig.CLOUD_URL + "/insightapi/v1/";
    public static String EKATRACE_BASE_URL = ProductConfig.CLOUD_URL + "/xrayapi/v1/";
    public static String ACTIVATION_BASE_URL = ProductConfig.CLOUD_URL + "/activationapi/v1/";
    public static String EVENT_API_URL = ProductConfig.CLOUD_URL + "/eventapi/v1/analytics/events";

    /**
     * Read only while the client is being built; stays null unless setProxyAuthenticator was
     * called.
     */
    private static Authenticator proxyAuthenticator = null;
    /**
     * Shared by every request method; null until getOkHttpClientInstance first runs.
     */
    private static OkHttpClient okHttpClient = null;

    /**
     * Builds the client on the first call and returns the same instance afterwards; synchronized
     * so concurrent first calls cannot create two clients. Application interceptors run in the
     * order added, so the Brotli interceptor is outermost, wrapping the gzip and retry
     * interceptors.
     */
    public synchronized static OkHttpClient getOkHttpClientInstance() {
        if (okHttpClient == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(BrotliInterceptor.INSTANCE);
            okHttpClientBuilder.addInterceptor(new GzipRequestInterceptor());
            okHttpClientBuilder.addInterceptor(new RetryInterceptor());
            okHttpClientBuilder.connectTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            okHttpClientBuilder.writeTimeout(WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            // The authenticator is copied into the builder only here, so setting it later leaves
            // an already built client unchanged.
            if (proxyAuthenticator != null) {
                okHttpClientBuilder.proxyAuthenticator(proxyAuthenticator);
            }
            okHttpClient = okHttpClientBuilder.build();
        }
        return okHttpClient;
    }

    /**
     * Cancels both running and queued calls whose tag equals the given one, such as the tagged
     * incremental putJson; calls built without a tag have a null tag and never match. The tag must
     * be non-null, and the shared client must already exist because the field is read directly.
     */
    public static void cancelAllRequestByTag(String tag) {
        okHttpClient.dispatcher().runningCalls().stream()
                .filter(call -> tag.equals(call.request().tag()))
                .forEach(Call::cancel);
        okHttpClient.dispatcher().queuedCalls().stream()
                .filter(call -> tag.equals(call.request().tag()))
                .forEach(Call::cancel);
    }

    /**
     * Only affects a client built after this call; see getOkHttpClientInstance.
     */
    public static void setProxyAuthenticator(Authenticator proxyAuthenticator) {
        CloudServiceHelper.proxyAuthenticator = proxyAuthenticator;
    }

    /**
     * Returns the response with its body still open when the status is 200, so the caller must
     * read and close it; any other status makes failOnErrorCode close the body and throw.
     */
    public static Response getJson(String url, String authToken) throws CloudStorageException, IOException {

        LOGGER.debug("Getting (Get) json for " + url);

        Request request = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken).build();

        OkHttpClient okHttpClient = CloudServiceHelper.getOkHttpClientInstance();
        Response response = okHttpClient.newCall(request).execute();
        failOnErrorCode(response, url, authToken, 200);
        return response;
    }

    public static String postJson(String url, String json, String authToken) throws CloudStorageException, IOException {
        // Delegates with the JSON media type, so the body is sent as application/json encoded in
        // UTF-8.
        return postText(url, json, CloudServiceHelper.JSON, authToken);
    }

    /**
     * Returns the JSON response as re-serialized by JsonHelper, or an empty string when the body
     * parses to null. The finally block closes the body whether parsing succeeds or throws.
     */
    public static String postText(String url, String content, MediaType mediaType, String authToken) throws CloudStorageException, IOException {

        Response response = null;
        try {
            response = postTextAndGetResponse(url, content, mediaType, authToken);
            return getResponseAsString(response);
        } finally {
            if (nonNull(response)) {
                response.body().close();
            }
        }
    }

    /**
     * Accepts 200 or 201 and returns the open response for the caller to read and close. The debug
     * log shows at most the first 256 characters; StringUtils.substring returns the whole text
     * when it is shorter, so a 100-character body is logged in full.
     */
    public static Response postTextAndGetResponse(String url, String content, MediaType mediaType, String authToken) throws CloudStorageException, IOException {

        RequestBody body = RequestBody.create(content, mediaType);
        AnalyticsDebugCode.logIfDetailsShown(() -> "Analytics POST body size: " + content.length() + ". Body: " + content);
        LOGGER.debug("Uploading (POST) text to " + url + " with data: " + StringUtils.substring(content, 0, 256));

        Request request = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .post(body)
            .build();

        OkHttpClient okHttpClient = getOkHttpClientInstance();
        Response response = okHttpClient.newCall(request).execute();
        failOnErrorCode(response, url, authToken, 200, 201);
        return response;
    }

    /**
     * Accepts 200, 201 or 204 and discards the response body.
     */
    public static void putJson(String url, String json, String authToken) throws CloudStorageException, IOException {
        putText(url, json, CloudServiceHelper.JSON, authToken);
    }

    /**
     * Same flow as postTextAndGetResponse but for PUT; since nothing is returned, the response
     * body is closed here once the status check ends.
     */
    private static void putText(String url, String text, MediaType mediaType, String authToken) throws CloudStorageException, IOException {

        RequestBody body = RequestBody.create(text, mediaType);

        LOGGER.debug("Uploading (PUT) text to " + url + " with data: " + StringUtils.substring(text, 0, 256));

        Request request = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .put(body)
            .build();

        Response response = null;
        try {
            OkHttpClient okHttpClient = getOkHttpClientInstance();
            response = okHttpClient.newCall(request).execute();
            failOnErrorCode(response, url, authToken, 200, 201, 204);
        } finally {
            if (nonNull(response)) {
                response.body().close();
            }
        }
    }

    /**
     * Streams the JSON as a PUT body through CloudUtils so the CancellationHandle can interrupt
     * the upload. The request is tagged with requestTag so cancelAllRequestByTag can also cancel
     * it. Accepts 200, 201 or 204.
     */
    public static void putJson(String url, String json, String authToken,
                               CancellationHandle handle, String requestTag)
        throws CloudStorageException, IOException {

        RequestBody body = new RequestBody() {

            @Override
            public MediaType contentType() {
                return CloudServiceHelper.JSON;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                // Each writeTo call encodes the string again, so a write does not depend on state
                // left by an earlier one.
                byte[] jsonAsBytes = json.getBytes(Charset.forName("UTF-8"));

                try (InputStream in = new ByteArrayInputStream(jsonAsBytes);
                     OutputStream out = sink.outputStream()) {
                    // For a ByteArrayInputStream, available() is the full unread byte count, so
                    // this logs the encoded size; for example "[1]" logs 3.
                    LOGGER.debug("Batch size - " + in.available());
                    CloudUtils.copyStreamContentWithCancellationSupport(handle, in, out, Optional.empty(),
                        new AtomicLong(1L), 1L);
                }
            }
        };

        LOGGER.info("Uploading (PUT) json incrementally to " + url);

        Request request = new Request.Builder()
            .url(url)
            .tag(requestTag)
            .put(body)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .build();

        OkHttpClient okHttpClient = getOkHttpClientInstance();
        Response response = null;
        try {
            // Both readings are truncated to whole seconds before subtracting, so the logged
            // duration can be off by up to one second: a start at 10.9 s and an end at 11.1 s logs
            // 1.
            long timeInSecondsStartServer = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
            LOGGER.info("Starting batch upload..");
            response = okHttpClient.newCall(request).execute();
            long timeInSecondsEndServer = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime());
            LOGGER.info("Time for batch put to go through - " + (timeInSecondsEndServer-timeInSecondsStartServer));
            failOnErrorCode(response, url, authToken, 200, 201, 204);
        } finally {
            if (nonNull(response)) {
                response.body().close();
            }
        }
    }

    /**
     * The later delete() call sets the method, so the request goes out as DELETE. Success is 200,
     * 201 or 204, and the body is closed in the finally block.
     */
    public static void deleteJson(String url, String authToken) throws CloudStorageException, IOException {
        RequestBody body = RequestBody.create("{}", JSON);

        Request request = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .put(body)
            .delete()
            .build();

        LOGGER.debug("Deleting project (DELETE) using " + url);

        Response response = null;

        try {
            OkHttpClient okHttpClient = CloudServiceHelper.getOkHttpClientInstance();
            response = okHttpClient.newCall(request).execute();
            failOnErrorCode(response, url, authToken, 200, 201, 204);
        } finally {
            if (nonNull(response)) {
                response.body().close();
            }
        }
    }

    /**
     * Builds the same DELETE request as deleteJson, plus the client and device IDs in the
     * client_id and devices_app_id headers.
     */
    public static void logOut(String url, String authToken, String clientId, String deviceId) throws CloudStorageException, IOException {
        RequestBody body = RequestBody.create("{}", JSON);

        Request request = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .header(HEADER_FOR_CLIENTID, clientId)
            .header(HEADER_FOR_DEVICEID, deviceId)
            .put(body)
            .delete()
            .build();
        LOGGER.debug("Logging Out " + url);
        Response response = null;

        try {
            OkHttpClient okHttpClient = CloudServiceHelper.getOkHttpClientInstance();
            response = okHttpClient.newCall(request).execute();
            failOnErrorCode(response, url, authToken, 200, 201, 204);
        } finally {
            if (nonNull(response)) {
                response.body().close();
            }
        }
    }

    /**
     * POSTs one file as the "file" part of a multipart form. The file is streamed from
     * ProjectFile.getData through CloudUtils, which gets the progress reporter and
     * CancellationHandle; fileAlreadyUploadedBytes and bytesToUpload are passed straight to that
     * copy. Accepts 200 or 201.
     */
    public static void uploadBinaryFile(String url, String originalContentType,
                                        String authToken, CancellationHandle handle,
                                        ProjectFile file, DoubleProgressReporter progressReporter, boolean resume,
                                        AtomicLong fileAlreadyUploadedBytes, long bytesToUpload,
                                        String requestTag)
        throws CloudStorageException, IOException {

        OkHttpClient okHttpClient = getOkHttpClientInstance();

        // MediaType.parse returns null for a string it cannot parse, and the part is then written
        // without a Content-Type header.
        MediaType mediaType = MediaType.parse(originalContentType);
        final InputStream stream = file.getData();
        // Holds the sink stream opened inside writeTo so the finally block can close it after the
        // call ends.
        AtomicReference<OutputStream> outputStream = new AtomicReference<>();
        // The file stream can be read only once, so a repeated write must fail rather than send a
        // partial file.
        AtomicBoolean bodyWritten = new AtomicBoolean(false);

        RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.getName(),
                new RequestBody() {

                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        // compareAndSet lets exactly one write through even if two threads call
                        // writeTo; any later write throws IOException, which fails the call.
                        if (!bodyWritten.compareAndSet(false, true)) {
                            throw new IOException("File data can only be written once");
                        }
                        outputStream.set(sink.outputStream());
                        CloudUtils.copyStreamContentWithCancellationSupport(handle, stream, outputStream.get(),
                            Optional.of(progressReporter),
                            fileAlreadyUploadedBytes, bytesToUpload);
                    }
                })
            .build();

        Request req = new Request.Builder()
            .url(url)
            .header(HEADER_FOR_AUTHORIZATION, authToken)
            .post(body)
            .build();

        LOGGER.debug(String.format("Uploaded binary file incrementally {%s} to: {%s}, with media type: {%s} (original content type: {%s})", file.getName(), url, mediaType, originalContentType));

        Response response = null;

        try {
            response = okHttpClient.newCall(req).execute();
            failOnErrorCode(response, url, authToken, 200, 201);
        } finally {
            // Closes the response body first, then the sink stream if writeTo ran, then the file
            // stream, which is closed even when the call throws.
            if (nonNull(response)) {
                response.body().close();
            }
            if (nonNull(outputStream.get())) {
                outputStream.get().close();
            }
            if (nonNull(stream)) {
                stream.close();
            }
        }
    }

    /**
     * The returned text is JsonHelper's serialization of the parsed object, not the raw bytes the
     * server sent.
     */
    private static String getResponseAsString(Response response) throws IOException {
        JsonObject jsonObject = JsonHelper.fromJson(response.body().charStream(), JsonObject.class);
        if (isNull(jsonObject)) {
            return "";
        }
        return JsonHelper.toJson(jsonObject);
    }

    /**
     * Returns a value only when the body parses and has a non-null errors list. Malformed JSON
     * yields empty instead of an exception, so failOnErrorCode can fall back to the raw text.
     */
    private static Optional<CloudErrorResponse> tryParseAsCloudError(String body) throws IOException {
        try {
            CloudErrorResponse errorAsJson = JsonHelper.fromJson(body, CloudErrorResponse.class);
            if (nonNull(errorAsJson) && nonNull(errorAsJson.getErrors())) {
                return Optional.of(errorAsJson);
            }
        } catch (JsonSyntaxException e) {
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * Caps text added to an error message: a 1500-character body with maxLength 1024 appends the
     * first 1024 characters plus "...", 1027 in all.
     */
    private static void appendWithMaxLength(StringBuilder sb, String originalString, int maxLength) {
        if (originalString.length() > maxLength) {
            sb.append(originalString.substring(0, maxLength));
            sb.append("...");
        } else {
            sb.append(originalString);
        }
    }

    /**
     * Returns quietly when the status is in normalReturnCodes, leaving the body open. Otherwise it
     * reads the body, builds a message and throws a CloudStorageException chosen by the status
     * code. For example, a PUT answered 204 with accepted codes 200, 201 and 204 passes, while a
     * 409 reaches the default case and throws UNKNOWN_ERROR.
     */
    public static void failOnErrorCode(Response response,
                                       String url,
                                       String authToken,
                                       Integer... normalReturnCodes)
        throws CloudStorageException, IOException {
        // The int status is boxed to Integer, and List.contains compares with equals, so codes
        // match by value.
        if (!Arrays.asList(normalReturnCodes).contains(response.code())) {
            int code = response.code();
            StringBuilder message = new StringBuilder();
            message.append("Error while requesting - ")
                .append("\"").append(url).append("\"")
                .append(" - Response: (").append(code).append(")")
                .append(" ").append(response.message());
            // string() reads the whole body, so it is consumed here; the finally below closes it.
            String bodyText = response.body().string();
            Optional<CloudErrorResponse> cloudError = tryParseAsCloudError(bodyText);
            // Without a parsed error list, the raw body, capped at 1024 characters, goes into the
            // message; otherwise each error's code and message is appended as its own segment.
            if (cloudError.isEmpty()) {
                message.append(" | errorMessage: (");
                appendWithMaxLength(message, bodyText, 1024);
                message.append(")");
            } else {
                Optional<List<CloudErrorDetail>> cloudErrors = cloudError.map(CloudErrorResponse::getErrors);
                if (cloudErrors.isPresent()) {
                    for (CloudErrorDetail errorDetail : cloudErrors.get()) {
                        message
                            .append(" | errorMessage: (")
                            .append(errorDetail.getCode())
                            .append(") ")
                            .append(errorDetail.getMessage());
                    }
                }
            }
            try {
                switch (code) {
                    case 401:
                        // Only the 401 exception carries the auth token along with the message.
                        throw new CloudStorageException(ErrorCode.AUTH_ERROR, message.toString(), authToken);
                    case 403:
                        // handleForbiddenError throws in every branch, picking an
                        // activation-specific ErrorCode when the body supplied one.
                        handleForbiddenError(cloudError, message.toString());
                        throw new CloudStorageException(ErrorCode.AUTH_ERROR, message.toString());
                    case 404:
                        throw new CloudStorageException(ErrorCode.NOT_FOUND, message.toString());
                    case 412:
                        throw new CloudStorageException(ErrorCode.CLOUD_SUBSCRIPTION_EXPIRED, message.toString());
                    case 400:
                    case 422:
                        throw new CloudStorageException(ErrorCode.CLOUD_ERROR, message.toString());
                    case 423:
                        throw new CloudStorageException(ErrorCode.ORPHAN_TRANSACTION, message.toString());
                    // Only these four map to SERVER_ERROR; other 5xx codes, such as 501, fall to
                    // UNKNOWN_ERROR.
                    case 500:
                    case 502:
                    case 503:
                    case 504:
                        throw new CloudStorageException(ErrorCode.SERVER_ERROR, message.toString());
                    default:
                        throw new CloudStorageException(ErrorCode.UNKNOWN_ERROR, message.toString());
                }
            } finally {
                // Runs as the exception leaves the switch, so the body is closed before the
                // exception leaves this method.
                if (nonNull(response)) {
                    response.body().close();
                }
            }
        }
    }

    /**
     * Throws CLOUD_ERROR when no error list was parsed. Otherwise the code from getError() selects
     * a matching activation ErrorCode, and any unlisted code gives CLOUD_ERROR; no branch returns
     * normally.
     */
    private static void handleForbiddenError(Optional<CloudErrorResponse> cloudError, String message) throws CloudStorageException {
        if (cloudError.isEmpty()) {
            throw new CloudStorageException(ErrorCode.CLOUD_ERROR, message);
        }
        switch (cloudError.get().getError().getCode()) {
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
