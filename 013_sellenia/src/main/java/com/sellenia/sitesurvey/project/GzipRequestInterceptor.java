/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies and marks them with
 * Content-Encoding: gzip. Requests are sent unchanged if they have no body, already carry an
 * encoding, or have a path containing any of the listed API names.
 */
package com.sellenia.sitesurvey.project;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.apache.log4j.Logger;

final class GzipRequestInterceptor implements Interceptor {

	private static final Logger LOGGER = Logger.getLogger(GzipRequestInterceptor.class);

	@Override
	public Response intercept(final Chain chain) throws IOException {
		final Request originalRequest = chain.request();
		// Matching uses contains on the encoded path, so a fragment anywhere in it skips
		// compression; a path such as /v2/userapi/me is sent as is.
		if (originalRequest.body() == null ||
				originalRequest.url().encodedPath().contains("authapi") ||
				originalRequest.url().encodedPath().contains("xrayapi") ||
				originalRequest.url().encodedPath().contains("binaryFiles") ||
				originalRequest.url().encodedPath().contains("imageFiles") ||
				originalRequest.url().encodedPath().contains("wallsapi") ||
				originalRequest.url().encodedPath().contains("userapi") ||
				originalRequest.url().encodedPath().contains("activationapi") ||
				originalRequest.header("Content-Encoding") != null) {
			return chain.proceed(originalRequest);
		} else {
			LOGGER.debug("Compressing request for - " + originalRequest.url().toString());
			final Request compressedRequest = originalRequest.newBuilder()
					.header("Content-Encoding", "gzip")
					.method(originalRequest.method(), gzip(originalRequest.body()))
					.build();
			return chain.proceed(compressedRequest);
		}
	}

	private RequestBody gzip(final RequestBody body) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() {
				// -1 tells OkHttp the length is unknown, so the body is streamed without a
				// Content-Length header.
				return -1; // We don't know the compressed length in advance!
			}

			@Override
			public void writeTo(final BufferedSink sink) throws IOException {
				// Closing the gzip sink at the end of the try writes the gzip trailer; without it
				// the compressed body would be incomplete.
				try (final BufferedSink gzipSink = Okio.buffer(new GzipSink(sink))) {
					body.writeTo(gzipSink);
				}
			}
		};
	}

}
