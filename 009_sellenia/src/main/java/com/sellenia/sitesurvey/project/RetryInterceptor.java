/*
 * OkHttp interceptor that resends a request while the server answers 500, 502, 503 or 504. It
 * waits five seconds before each resend and makes at most five resends.
 */
package com.sellenia.sitesurvey.project;

import java.io.IOException;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryInterceptor implements Interceptor {

    private static final Set<Integer> SERVER_ERROR_CODES_FOR_REQUEST_RETRY = Set.of(HttpsURLConnection.HTTP_INTERNAL_ERROR,
            HttpsURLConnection.HTTP_BAD_GATEWAY,
            HttpsURLConnection.HTTP_UNAVAILABLE,
            HttpsURLConnection.HTTP_GATEWAY_TIMEOUT);
    private static final int MAX_RETRIES = 5;
    private static final int RETRY_INTERVAL_IN_MS = 5000; // 5 seconds
    private static final Logger LOGGER = LoggerFactory.getLogger(RetryInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(chain.request());

        int retryCount = 0;

        // In the worst case this makes six calls and sleeps about 25 seconds on the calling
        // thread. The last response is returned whatever its code.
        while (SERVER_ERROR_CODES_FOR_REQUEST_RETRY.contains(response.code()) && retryCount < MAX_RETRIES) {
            try {
                Thread.sleep(RETRY_INTERVAL_IN_MS);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The retry still goes ahead after a shortened wait.
                LOGGER.warn("Interrupted Exception occurred while waiting for request retry");
            }
            LOGGER.info("Retrying request to " + request.url() + " on error code " + response.code());
            // The failed response is closed before the next attempt so that its connection is
            // released.
            response.close();
            response = chain.proceed(request);
            retryCount++;
        }
        return response;
    }
}
