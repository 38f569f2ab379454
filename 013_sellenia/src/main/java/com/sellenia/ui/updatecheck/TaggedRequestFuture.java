/*
 * A FutureTask that produces an XOM Document and whose cancel also aborts the matching HTTP calls:
 * each running or queued call on the shared OkHttp client whose request tag equals requestId is
 * cancelled before the task itself is cancelled.
 */
package com.sellenia.ui.updatecheck;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import nu.xom.Document;

class TaggedRequestFuture extends FutureTask<Document>
{
    final String requestId;

    TaggedRequestFuture(Callable<Document> callable, String requestId)
    {
        super(callable);
        this.requestId = requestId;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // If the client cannot be obtained, the IOException is ignored and only the task is
        // cancelled.
        try
        {
            ReleaseNotesFetcher.getOkHttpClientInstance().dispatcher().runningCalls().stream().filter(
                    call -> requestId.equals(call.request().tag())
            ).forEach(call -> call.cancel());

            // Queued calls are cancelled as well, so a tagged request that has not started yet
            // never runs.
            ReleaseNotesFetcher.getOkHttpClientInstance().dispatcher().queuedCalls().stream().filter(
                    call -> requestId.equals(call.request().tag())
            ).forEach(call -> call.cancel());

        }
        catch (IOException ioException)
        {
            // ignore
        }

        // Passes false, so the worker thread is not interrupted whatever the caller asked;
        // interruption is left to the HTTP cancellation above.
        return super.cancel(false);
    }
}
