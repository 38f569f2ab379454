/*
 * Fetches release notes over HTTP and parses them into XOM documents, and opens firmware downloads
 * as raw streams. Every request goes through one lazily built OkHttp client with 30-second
 * timeouts and a pool of one idle connection. A proxy authenticator set before that client is
 * first built is included in it. Each release-notes request is tagged with a random id, and
 * ReleaseNotesFetchTask uses that id to find the request's call in the dispatcher and cancel it.
 */
package com.sellenia.ui.updatecheck;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import okhttp3.Authenticator;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.mutable.MutableInt;
import org.apache.http.client.ClientProtocolException;

public class ReleaseNotesFetcher {
  private static final long CONNECTION_TIMEOUT_IN_SECONDS = 30;
  private static final long READ_TIMEOUT_IN_SECONDS = 30;
  private static final long WRITE_TIMEOUT_IN_SECONDS = 30;
  private static final Random RANDOM = new Random(System.nanoTime());

  private static Authenticator proxyAuthenticator = null;
  private static OkHttpClient okHttpClient = null;

  /**
   * Synchronized so that concurrent first callers build only one client; later calls return the
   * cached instance.
   */
  static synchronized OkHttpClient getOkHttpClientInstance() throws IOException {
    if (okHttpClient == null) {
      OkHttpClient.Builder builder = new OkHttpClient.Builder();

      builder.connectTimeout(CONNECTION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
              .readTimeout(READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
              .writeTimeout(WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
              .connectionPool(new ConnectionPool(1, 30L, TimeUnit.SECONDS));

      // The authenticator is read only here, so setting it after the first request leaves the
      // cached client unchanged.
      if (proxyAuthenticator != null) {
        builder.proxyAuthenticator(proxyAuthenticator);
      }
      okHttpClient = builder.build();
    }
    return okHttpClient;
  }
  
  public static void setProxyAuthenticator(Authenticator proxyAuthenticator) {
    ReleaseNotesFetcher.proxyAuthenticator = proxyAuthenticator;
  }

  public static Document fetchReleaseNotes(String url)
          throws InterruptedException, ExecutionException {
    FutureTask<Document> task = fetchReleaseNotesLater(url);
    // Runs the task on the caller's thread, so get returns at once, wrapping any fetch or parse
    // failure in ExecutionException.
    task.run();
    return task.get();
  }

  public static FutureTask<Document> fetchReleaseNotesLater(String url) {
    // The tag that ReleaseNotesFetchTask.cancel compares against each dispatcher call's request
    // tag.
    final String requestId = Integer.toString(RANDOM.nextInt());
    final Request request = new Request.Builder()
            .url(url)
            .tag(requestId)
            .get()
            .build();


    final Callable<Document> callable = new Callable<Document>() {
      @Override
      public Document call() throws Exception {
        return getDocument(request);
      }
    };

    return new ReleaseNotesFetchTask(callable, requestId);
  }

  static Document getDocument(Request request)
          throws IOException, ClientProtocolException, ParsingException, ValidityException {
    // Try-with-resources closes the body stream after XOM has parsed it, which releases the
    // response.
    try (InputStream responseStream = getOkHttpClientInstance().newCall(request).execute().body().byteStream()) {
      return new Builder().build(responseStream);
    }
  }

  public static InputStream fetchFirmwarePackage( String url, MutableInt sizeInBytes ) throws IOException {
    final Request request = new Request.Builder().url(url).get().build();
    Response response = getOkHttpClientInstance().newCall(request).execute();
    // The response is closed before throwing, so its connection is released even though the body
    // is never read.
    if (response.code() != 200) {
      response.close();
      throw new IOException("Failed to fetch firmware from URL " + url + " with " + response.code() + ": " + response.message());
    }
    // OkHttp reports -1 here when the response carries no known length.
    sizeInBytes.setValue(response.body().contentLength());
    // The caller owns this stream and must close it to release the response.
    return response.body().byteStream();
  }

}
