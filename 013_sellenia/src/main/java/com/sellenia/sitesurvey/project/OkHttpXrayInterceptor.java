/*
 * Adds an X-Ray trace header to outgoing OkHttp requests so the called service can attach its work
 * to the current trace. Requests pass through unchanged when no trace entity is active or when the
 * URL contains "xrayapi".
 */
package com.sellenia.sitesurvey.project;

import com.amazonaws.xray.AWSXRay;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.log4j.Logger;

public class OkHttpXrayInterceptor implements Interceptor {

    private static final Logger LOGGER = Logger.getLogger(OkHttpXrayInterceptor.class);

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();
        // The trace entity is read from the global recorder at each use, so the header carries
        // whatever entity is current when the request is sent.
        if (AWSXRay.getGlobalRecorder().getTraceEntity() != null && !request.url().toString().contains("xrayapi")) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("sending request with header - trace ID - " + AWSXRay.getGlobalRecorder().getTraceEntity().getTraceId()
                        + " for url - " + request.url().toString());
                LOGGER.debug("sending request with header - parent segment ID - " + AWSXRay.getGlobalRecorder().getTraceEntity().getId());

            }
            // The header value has the form Root=<trace id>; Parent=<entity id> and is set on a
            // new request built from the original, since OkHttp requests are immutable.
            return chain.proceed(request.newBuilder()
              .addHeader("X-Amzn-Trace-Id",
                  "Root=" + AWSXRay.getGlobalRecorder().getTraceEntity().getTraceId()
                      + ";" + " Parent=" + AWSXRay.getGlobalRecorder().getTraceEntity().getId())
                .build());
        } else {
            return chain.proceed(request);
        }
    }
}
