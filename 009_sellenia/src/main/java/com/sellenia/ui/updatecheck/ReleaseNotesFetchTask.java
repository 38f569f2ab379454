/*
 * Wraps a release-notes fetch in a FutureTask that carries its HTTP request's tag, so cancelling
 * the task also cancels any running or queued OkHttp call with that tag.
 */
package com.sellenia.ui.updatecheck;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import nu.xom.Document;

import okhttp3.Call;

class ReleaseNotesFetchTask extends FutureTask<Document> {
  final String requestId;
  
  ReleaseNotesFetchTask(Callable callable, String requestId) {
    super(callable);
    this.requestId = requestId;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    try {
      ReleaseNotesFetcher.getOkHttpClientInstance().dispatcher().runningCalls().stream()
              .filter(call -> requestId.equals(call.request().tag()))
              .forEach(Call::cancel);
      ReleaseNotesFetcher.getOkHttpClientInstance().dispatcher().queuedCalls().stream()
              .filter(call -> requestId.equals(call.request().tag()))
              .forEach(Call::cancel);
    }
    catch (IOException e) {
      // ignore
    }
    // Passes false so the worker thread is not interrupted, because the tagged HTTP calls were
    // already cancelled above.
    return super.cancel(false);
  }
}
