/*
 * OkHttp interceptor that gzips outgoing request bodies. It skips requests without a body,
 * requests that already have a Content-Encoding header, and requests whose path contains any
 * listed API or file segment. Compressed requests keep their method and content type, gain a gzip
 * Content-Encoding header, and are streamed with unknown length.
 */
package com.sellenia.sitesurvey.project;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Interceptor.Chain;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This interceptor compresses the HTTP request body.
 */
final class GzipRequestInterceptor implements Interceptor {
  private static final Logger LOGGER = LoggerFactory.getLogger(GzipRequestInterceptor.class);
  @Override public Response intercept(Chain chain) throws IOException {
    Request originalRequest = chain.request();
    // Matching is by substring of the encoded path, so a listed word anywhere in it skips
    // compression; the header check stops a body from being compressed twice.
    if (originalRequest.body() == null || originalRequest.url().encodedPath().contains("authapi")
        || originalRequest.url().encodedPath().contains("xrayapi")
        || originalRequest.url().encodedPath().contains("binaryFiles")
        || originalRequest.url().encodedPath().contains("imageFiles")
        || originalRequest.url().encodedPath().contains("wallsapi")
        || originalRequest.url().encodedPath().contains("userapi")
        || originalRequest.url().encodedPath().contains("activationapi")
        || originalRequest.url().encodedPath().contains("eventapi")
        || originalRequest.url().encodedPath().contains("shareapi")
        || originalRequest.url().encodedPath().contains("insightapi")
        || originalRequest.header("Content-Encoding") != null) {
      return chain.proceed(originalRequest);
    }

    LOGGER.debug("Compressing request for - " + originalRequest.url().toString());
    
    // Replaces any existing Content-Encoding value and wraps the body so it is compressed while
    // being written.
    Request compressedRequest = originalRequest.newBuilder()
        .header("Content-Encoding", "gzip")
        .method(originalRequest.method(), gzip(originalRequest.body()))
        .build();
    return chain.proceed(compressedRequest);
  }

  private RequestBody gzip(final RequestBody body) {
    return new RequestBody() {
      @Override public MediaType contentType() {
        return body.contentType();
      }

      @Override public long contentLength() {
        // A length of -1 makes OkHttp send the body with chunked transfer encoding.
        return -1; // We don't know the compressed length in advance!
      }

      @Override public void writeTo(BufferedSink sink) throws IOException {
        // Closing the gzip sink writes the gzip trailer, so try-with-resources is needed for a
        // complete stream.
        try (BufferedSink gzipSink = Okio.buffer(new GzipSink(sink))) {
          body.writeTo(gzipSink);
        }
      }
    };
  }
}
